/*
 * Checks `MainApplication` singleton behaviour: the cache surviving the loss of its in-memory map,
 * typeface selection, starting the ad SDK at launch depending on channel, and hourly speech once
 * the TTS engine is ready.
 */
package cn.seltelor.timeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import com.quavitra.ads.core.GAD;

import config.AppConstants;
import util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void cacheSavedUnderOneNameIsReadUnderTheOtherAfterARestart() {
        MainApplication app = MainApplication.getInstance();
        app.saveCache(new ArrayList<>(Arrays.asList("a", "b")), "UNIT1");
        // Clearing the in-memory map leaves only the stored copy, so `getCache` must read the list
        // back as it would after a restart; a key never saved reads as null.
        app.cache.clear();
        assertEquals(Arrays.asList("a", "b"), app.getCache("UNIT1"));
        assertEquals(null, app.readCache("UNIT2"));
    }

    @Test
    public void typefaceFollowsTheLedSwitchOnceCleared() {
        MainApplication app = MainApplication.getInstance();
        Typeface led = app.getTypeface(false);
        assertNotSame(Typeface.DEFAULT, led);
        PreferenceUtil.putBoolean(app, "ledfontIsChecked", false);
        // The loaded LED face stays in use after the switch is turned off. Only
        // `setLedTypeface(null)` makes `getTypeface(false)` fall back to `Typeface.DEFAULT`.
        assertSame(led, app.getTypeface(false));
        app.setLedTypeface(null);
        assertSame(Typeface.DEFAULT, app.getTypeface(false));
    }

    @Test
    public void adsStartAtLaunchOnlyWhereNoConsentIsAwaited() {
        MainApplication app = MainApplication.getInstance();
        // With the default channel, `onCreate` leaves `GAD.application` null; channel yingyongbao
        // sets it. The static channel is restored in `finally` so later tests see the original.
        GAD.application = null;
        app.onCreate();
        assertNull(GAD.application);
        String limited = AppConstants.channel;
        AppConstants.channel = "yingyongbao";
        try {
            app.onCreate();
            assertSame(app, GAD.application);
        } finally {
            AppConstants.channel = limited;
        }
    }

    @Test
    public void announceHourSpeaksTheHour() {
        MainApplication app = MainApplication.getInstance();
        app.announceHour(0);
        // The engine reports ready later, as Android's does.
        shadowOf(app.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("现在是0点整", shadowOf(app.textToSpeech).getLastSpokenText());
        app.announceHour(13);
        assertEquals("现在是13点整", shadowOf(app.textToSpeech).getLastSpokenText());
    }
}
