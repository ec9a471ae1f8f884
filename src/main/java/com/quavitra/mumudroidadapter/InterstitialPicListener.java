/*
 * Receives the outcome of the interstitial picture download. On success it stores the downloaded
 * file on the Interstitial, which makes isReady true, and reports onLoad. On failure it reports
 * onFailure with code 400.
 */
package com.quavitra.mumudroidadapter;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quavitra.ads.utils.Log;

import java.io.File;

public final class InterstitialPicListener implements RequestListener {

    public final InterstitialAdCallback adCallback;

    public InterstitialPicListener(InterstitialAdCallback adCallback) {
        this.adCallback = adCallback;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        Log.e("Interstitial onLoadFailed: " + (e != null ? e.getMessage() : ""));
        if (adCallback.listener != null) {
            adCallback.listener.onFailure(400, "Interstitial pic onLoadFailed");
        }
        // Returning false in both methods lets Glide carry on with its usual handling of the
        // request's target.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // The cast relies on the downloadOnly request, which delivers a File.
        File picFile = (File) resource;
        Interstitial interstitial = adCallback.interstitial;
        interstitial.picFile = picFile;

        if (adCallback.listener != null) {
            adCallback.listener.onLoad();
        }
        return false;
    }

}
