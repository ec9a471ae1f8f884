package app.lib.common;

import android.content.Context;

import com.quavitra.ads.api.ServerApi;
import com.quavitra.ads.utils.Log;

import org.json.JSONObject;

import util.PreferenceUtil;

/**
 * The remote config: fetch(context, url, key).enqueue(callback) asks the url on a background
 * thread and hands a good reply (code 200) to the callback, on that thread; none on a failure.
 * ConfigStore keeps a result in the settings under its key.
 */
public class ConfigLoader {
    public final String url;
    public final String key;

    public interface ConfigCallback {
        void onResult(ConfigResult result);
    }

    public static class ConfigResult {
        public String key;
        public String json;
    }

    public static class ConfigStore {
        public final Context context;

        public ConfigStore(Context context) {
            this.context = context;
        }

        public void save(ConfigResult result) {
            PreferenceUtil.putString(context, result.key, result.json);
        }
    }

    public ConfigLoader(String url, String key) {
        this.url = url;
        this.key = key;
    }

    public static ConfigLoader fetch(Context context, String url, String key) {
        return new ConfigLoader(url, key);
    }

    public void enqueue(final ConfigCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ConfigResult result = new ConfigResult();
                    result.key = key;
                    result.json = ServerApi.get(url);
                    if (new JSONObject(result.json).optInt("code") == 200) callback.onResult(result);
                } catch (Exception e) {
                    Log.e("config " + url + ": " + e);
                }
            }
        }).start();
    }
}
