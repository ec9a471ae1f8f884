/*
 * Each request runs on its own new thread, so callers never block; query and init share fetch,
 * which falls back to a cache file per request, while report sends and forgets. The parsed reply
 * rides in the message as its object.
 */
package com.quavitra.ads.api;

import android.net.Uri;
import android.os.Handler;

import com.quavitra.ads.core.Constants;
import com.quavitra.ads.core.GAD;
import com.quavitra.ads.models.AdSrcResp;
import com.quavitra.ads.models.BaseResp;
import com.quavitra.ads.models.InitRequestResp;
import com.quavitra.ads.models.ReportType;
import com.quavitra.ads.utils.FileUtil;
import com.quavitra.ads.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls to the ad server (Constants.serverUrl). Replies reach the request's handler as
 * message 200 (ret 200), 400 (any other reply) or 499 (no reply); when the server cannot be
 * reached, the last good reply is delivered instead, with arg1 1.
 */
public class ServerApi {

    public static void query(Handler handler, String unitId) {
        // Each unit has its own cache file, so one unit's fallback never holds another unit's
        // sources.
        fetch(handler, "query?unitid=" + Uri.encode(unitId), "gad_src_" + unitId, false);
    }

    public static void init(Handler handler) {
        fetch(handler, "init", "gad_init", true);
    }

    /**
     * Fire and forget: the reply body is read and dropped, and a failure is only logged, never
     * retried.
     */
    public static void report(final String srcId, final String customId, final ReportType type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    get(Constants.serverUrl + "report?srcid=" + Uri.encode(srcId) + "&customid=" + Uri.encode(customId) + "&type=" + type.name()
                            + "&uid=" + Uri.encode(GAD.userId));
                } catch (Exception e) {
                    Log.e("report " + type + " failed: " + e);
                }
            }
        }).start();
    }

    public static void fetch(final Handler handler, final String path, final String cacheName, final boolean init) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Before GAD.init sets the application there is no cache directory, and the path
                // is empty.
                String cache = GAD.application == null ? "" : new File(GAD.application.getCacheDir(), cacheName).getPath();
                String data;
                int fromCache = 0;
                try {
                    data = get(Constants.serverUrl + path);
                } catch (Exception e) {
                    Log.e("ServerApi " + path + ": " + e);
                    data = FileUtil.readText(cache);
                    fromCache = 1;
                }
                BaseResp resp = init ? InitRequestResp.parseModel(data) : AdSrcResp.parseModel(data);
                // Only a fresh 200 reply is written, so the file keeps the last good reply and a
                // reply read from the cache is never written back.
                if (resp.ret == 200 && fromCache == 0) FileUtil.writeText(cache, data);
                // Example: server down and the cached text parses to ret 200 gives 200 with arg1
                // 1; cached text without ret 200 gives 499; a reachable server answering ret 300
                // gives 400 with arg1 0.
                int what = resp.ret == 200 ? 200 : fromCache == 1 ? 499 : 400;
                handler.obtainMessage(what, fromCache, 0, resp).sendToTarget();
            }
        }).start();
    }

    public static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        // An HTTP error status does not throw: its body is read from the error stream, which can
        // be null, and the loop then returns an empty string; only an unreachable server throws
        // here.
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
