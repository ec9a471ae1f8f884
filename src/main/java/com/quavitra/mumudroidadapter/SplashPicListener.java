/*
 * Receives the outcome of the splash picture download, along with the ad link and id captured by
 * SplashAdCallback. When the downloaded file exists, it hands the file and this listener to a
 * SplashShowTask run on the activity's UI thread. A failed download or a missing file reports
 * onFailure with code 400.
 */
package com.quavitra.mumudroidadapter;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quavitra.ads.utils.Log;

import java.io.File;

public final class SplashPicListener implements RequestListener {

    public final SplashAdCallback adCallback;

    public final String url;
    public final String id;

    public SplashPicListener(SplashAdCallback adCallback, String url, String id) {
        this.adCallback = adCallback;
        this.url = url;
        this.id = id;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        Log.e("Splash pic onLoadFailed: " + (e != null ? e.getMessage() : ""));
        if (adCallback.listener != null) {
            adCallback.listener.onFailure(400, "Splash pic onLoadFailed");
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        File resFile = (File) resource;

        if (resFile != null && resFile.exists()) {
            // Posting through the activity keeps the display step on the UI thread, where views
            // must be changed, whichever thread this callback arrives on.
            adCallback.activity.runOnUiThread(new SplashShowTask(this, resFile));
        } else {
            Log.e("Splash resource is null");
            if (adCallback.listener != null) {
                adCallback.listener.onFailure(400, "Splash resource is null");
            }
        }

        return false;
    }
}
