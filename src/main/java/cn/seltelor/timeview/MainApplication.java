package cn.seltelor.timeview;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.speech.tts.TextToSpeech;

import androidx.core.content.res.ResourcesCompat;

import com.quavitra.ads.core.GAD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Locale;

import app.ads.AdSlotManager;
import config.AppConstants;
import util.PreferenceUtil;

/**
 * The application: holds the app-wide state that the screens and the floating window share.
 */
public class MainApplication extends Application {
    public static MainApplication instance;

    /** The clock's typeface as last chosen; null until read again from the "ledfontIsChecked" switch. */
    public Typeface ledTypeface;

    public String timeFormat;

    public int fontSize;

    public TextToSpeech textToSpeech;

    /** Ad lists by unit key, also kept in files so the next start has them before any reply. */
    public final HashMap<String, Object> cache = new HashMap<>();

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        timeFormat = PreferenceUtil.getString(this, "TimeViewFormat", "HH:mm:ss.S");
        fontSize = Integer.parseInt(PreferenceUtil.getString(this, "timeViewFontSize", "26"));
        // On a limited channel the ads wait for consent (onPrivacyAgreed).
        if (isAdEnabled()) {
            GAD.init(this);
            AdSlotManager.initAds(this);
        }
    }

    /** The LED font while "ledfontIsChecked" is on (default on), else the default one; reload reads the switch again. */
    public Typeface getTypeface(boolean reload) {
        if (reload || ledTypeface == null) {
            ledTypeface = PreferenceUtil.getBoolean(this, "ledfontIsChecked", true)
                    ? ResourcesCompat.getFont(this, R.font.led) : Typeface.DEFAULT;
        }
        return ledTypeface;
    }

    public void setLedTypeface(Typeface typeface) {
        ledTypeface = typeface;
    }

    public void setTimeFormat(String format) {
        timeFormat = format;
    }

    public void setFontSize(int size) {
        fontSize = size;
    }

    /** Speaks the hour, e.g. "现在是8点整"; the speech engine starts on the first call. */
    public void announceHour(int hour) {
        final String text = "现在是" + hour + "点整";
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        textToSpeech.setLanguage(Locale.CHINA);
                        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "hour");
                    }
                }
            });
        } else {
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "hour");
        }
    }

    public Object getCache(String key) {
        if (!cache.containsKey(key)) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cacheFile(key)))) {
                cache.put(key, in.readObject());
            } catch (Exception e) {
                return null;
            }
        }
        return cache.get(key);
    }

    public void setCache(Object value, String key) {
        cache.put(key, value);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object readCache(String key) {
        return getCache(key);
    }

    public void saveCache(Object value, String key) {
        setCache(value, key);
    }

    public File cacheFile(String key) {
        return new File(getFilesDir(), "cache_" + key);
    }

    /** A debuggable build logs the ad SDKs and loads pages without the web cache. */
    public static boolean isDebug() {
        return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isCacheDisabled() {
        return isDebug();
    }

    /** Ads are on, and on a limited channel the user has agreed to the privacy policy. */
    public boolean isAdEnabled() {
        return AppConstants.showAd && (!AppConstants.isLimitADChannel() || PreferenceUtil.getBoolean(this, "key_agreed", false));
    }

    /** Called once the privacy policy is confirmed: starts the ads that waited, and the first start is over. */
    public void onPrivacyAgreed() {
        if (AppConstants.showAd && AppConstants.isLimitADChannel()) {
            GAD.init(this);
            AdSlotManager.initAds(this);
        }
        PreferenceUtil.putBoolean(this, "isFirst", false);
    }
}
