/*
 * Handles the ad server's reply for an interstitial. It takes the first ad, picks its most nearly
 * square picture, and has Glide download that picture to a disk file, with InterstitialPicListener
 * finishing the load. A request error, no rows, no picture URL or an exception each report
 * onFailure to the listener. Exceptions use code 500 and every other case uses 400.
 */
package com.quavitra.mumudroidadapter;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quavitra.ads.listeners.InterstitialListener;
import com.quavitra.ads.utils.Log;
import com.quavitra.mumudroidadapter.api.Callback;
import com.quavitra.mumudroidadapter.models.Ad;
import com.quavitra.mumudroidadapter.models.AdMaterial;
import com.quavitra.mumudroidadapter.models.AdResp;
import com.quavitra.mumudroidadapter.models.BaseResp;

import java.util.List;

public final class InterstitialAdCallback implements Callback {

    public final Interstitial interstitial;
    public final InterstitialListener listener;
    public final Context context;

    public InterstitialAdCallback(Interstitial interstitial, InterstitialListener listener, Context context) {
        this.interstitial = interstitial;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onError(String error) {
        Log.e("Banner onError: " + error);
        if (listener != null) {
            listener.onFailure(400, error);
        }
    }

    @Override
    public void onResponse(BaseResp base) {
        try {
            // The cast assumes the response is an AdResp. Any other type throws
            // ClassCastException, which is reported below as code 500.
            AdResp resp = (AdResp) base;
            List<Ad> rows = resp.rows;
            if (rows != null && rows.size() > 0) {
                // Only the first row is used. It is stored on the Interstitial before the picture
                // loads, so showInterstitial can later read its id, title, subtitle and link.
                interstitial.ad = resp.rows.get(0);

                List<AdMaterial> materials = interstitial.ad.materials;
                AdMaterial bestMaterial = null;
                if (materials != null && materials.size() > 0) {
                    // pick the material whose aspect ratio is closest to square
                    float difference = Integer.MAX_VALUE;
                    for (AdMaterial material : interstitial.ad.materials) {
                        if (bestMaterial == null) {
                            // The first material is kept as a fallback, so a list in which no
                            // entry has a positive height still yields a picture URL.
                            bestMaterial = material;
                        }
                        if (material.height > 0) {
                            // For example, 600x500 gives 1.2 - 1 = 0.2 and 500x600 gives about
                            // -0.167, so the second wins with a gap of 0.167. Because the test is
                            // strict, a tie keeps the earlier material.
                            float r = 1.0f * material.width / material.height - 1.0f;
                            if (Math.abs(r) < difference) {
                                bestMaterial = material;
                                difference = Math.abs(r);
                            }
                        }
                    }
                }

                String picUrl = bestMaterial != null ? bestMaterial.url : null;
                if (TextUtils.isEmpty(picUrl)) {
                    Log.e("Interstitial onResponse pic is null");
                    if (listener != null) {
                        listener.onFailure(400, "Interstitial onResponse pic is null");
                    }
                } else {
                    // downloadOnly with the DATA disk strategy stores the original bytes on disk
                    // and skips the memory cache. The result is therefore a File, which
                    // InterstitialPicListener casts to.
                    Glide.with(context).downloadOnly()
                            .load(picUrl)
                            .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA))
                            .listener(new InterstitialPicListener(this))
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
