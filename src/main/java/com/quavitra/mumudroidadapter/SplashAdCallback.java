/*
 * Handles the ad server's reply for a splash. It takes the first ad, picks the picture whose
 * aspect ratio best matches the screen, and has Glide download it to a disk file, passing the ad's
 * id and link on to SplashPicListener. A request error, empty rows, no picture URL or an exception
 * each report onFailure, with code 500 only for exceptions and 400 otherwise. The activity
 * supplies the screen size and the UI thread, while the application context drives Glide.
 */
package com.quavitra.mumudroidadapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quavitra.ads.listeners.SplashListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.utils.DisplayUtils;
import com.quavitra.ads.utils.Log;
import com.quavitra.mumudroidadapter.api.Callback;
import com.quavitra.mumudroidadapter.models.Ad;
import com.quavitra.mumudroidadapter.models.AdMaterial;
import com.quavitra.mumudroidadapter.models.AdResp;
import com.quavitra.mumudroidadapter.models.BaseResp;

import java.util.List;

public final class SplashAdCallback implements Callback {

    public final Splash splash;
    public final Activity activity;
    public final SplashListener listener;
    public final Context context;
    public final ViewGroup container;
    public final AdSrc src;

    public SplashAdCallback(Splash splash, Activity activity, SplashListener listener, Context context, ViewGroup container, AdSrc src) {
        this.splash = splash;
        this.activity = activity;
        this.listener = listener;
        this.context = context;
        this.container = container;
        this.src = src;
    }

    @Override
    public void onError(String error) {
        Log.e("Splash onError: " + error);
        if (listener != null) {
            listener.onFailure(400, error);
        }
    }

    @Override
    public void onResponse(BaseResp base) {
        try {
            AdResp resp = (AdResp) base;
            List<Ad> rows = resp.rows;
            if (rows != null && rows.size() > 0) {
                // Only the first row is used. It is stored on the Splash, and its id and link are
                // captured before the picture download starts.
                splash.ad = resp.rows.get(0);
                String adid = splash.ad.id, url = splash.ad.url;

                List<AdMaterial> materials = splash.ad.materials;
                AdMaterial bestMaterial = null;
                if (materials != null && materials.size() > 0) {
                    // pick the material whose aspect ratio is closest to the screen's
                    float screenR = 1.0f * DisplayUtils.getScreenWidthPixels(activity) / DisplayUtils.getScreenHeightPixels(activity);
                    float difference = Integer.MAX_VALUE;
                    for (AdMaterial material : splash.ad.materials) {
                        if (bestMaterial == null) {
                            // The first material is a fallback, so a list in which no entry has a
                            // positive height still yields a picture URL.
                            bestMaterial = material;
                        }
                        if (material.height > 0) {
                            float r = 1.0f * material.width / material.height - screenR;
                            // Because the comparison is strict, materials with equal gaps keep the
                            // earliest one in the list.
                            if (Math.abs(r) < difference) {
                                bestMaterial = material;
                                difference = Math.abs(r);
                            }
                        }
                    }
                }

                String picUrl = bestMaterial != null ? bestMaterial.url : null;
                if (TextUtils.isEmpty(picUrl)) {
                    Log.e("Splash onResponse pic is null");
                    if (listener != null) {
                        listener.onFailure(400, "Splash onResponse pic is null");
                    }
                } else {
                    // downloadOnly with the DATA disk strategy writes the original bytes to a
                    // cached file and skips the memory cache, so SplashPicListener receives a
                    // File.
                    Glide.with(context).downloadOnly()
                            .load(picUrl)
                            .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA))
                            .listener(new SplashPicListener(this, url, adid))
                            .preload();
                }
            } else {
                if (listener != null) {
                    listener.onFailure(400, "ad rows empty");
                }
            }
        } catch (Exception ex) {
            Log.e("Banner onResponse: " + ex.getMessage());
            if (listener != null) {
                String msg = "Exception: " + ex.getClass().getSimpleName();
                listener.onFailure(500, msg);
            }
        }
    }

}
