/*
 * Builds a GET path for each server call, with query values encoded, and hands it to call().
 * call() fetches host plus path on a new thread and parses the body as an AdResp. The result, or
 * the exception's text, is posted to the main looper, where it is dropped if destroy() has run or
 * no callback was given.
 */
package com.quavitra.mumudroidadapter.api;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.quavitra.ads.api.ServerApi;
import com.quavitra.ads.core.GAD;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.ReportType;
import com.quavitra.ads.models.Union;
import com.quavitra.mumudroidadapter.models.AdResp;
import com.quavitra.mumudroidadapter.utils.InstallAppUtil;

/**
 * Calls to the union's own ad server (host). Replies reach the callback on the main thread,
 * unless destroy() came first.
 */
public class UnionApi {
    public static String host = "https://union.quavitra.example/";

    public Handler handler = new Handler(Looper.getMainLooper());
    public boolean destroyed = false;

    public void init(Application application, Union union, Callback callback) {
        call("init?appid=" + Uri.encode(union.getStr("appid")) + "&pkg=" + application.getPackageName(), callback);
    }

    public void appads(Context context, AdSrc src, Callback callback) {
        call("appads?appid=" + Uri.encode(src.getStr("appid")) + "&unitid=" + Uri.encode(src.getStr("unitid"))
                + "&uid=" + Uri.encode(GAD.userId) + "&apps=" + Uri.encode(InstallAppUtil.getInstallApp(context)), callback);
    }

    public void report(Context context, AdSrc src, String adId, ReportType type, Callback callback) {
        // type.name() puts the enum constant's own name in the query, such as click or display.
        call("report?appid=" + Uri.encode(src.getStr("appid")) + "&unitid=" + Uri.encode(src.getStr("unitid"))
                + "&id=" + Uri.encode(adId) + "&type=" + type.name() + "&uid=" + Uri.encode(GAD.userId), callback);
    }

    public void destroy() {
        // Only stops delivery: requests already started still run, and their replies are discarded
        // on the main thread.
        destroyed = true;
    }

    public void call(final String path, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdResp resp = null;
                String error = null;
                try {
                    // Every reply, init and report included, is parsed as an AdResp; callbacks
                    // receive it as a BaseResp.
                    resp = AdResp.parseModel(ServerApi.get(host + path));
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final AdResp reply = resp;
                final String failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread when the reply arrives, not when the request
                        // starts, so a destroy() before that point suppresses it.
                        if (destroyed || callback == null) return;
                        if (reply != null) callback.onResponse(reply);
                        else callback.onError(failure);
                    }
                });
            }
        }).start();
    }
}
