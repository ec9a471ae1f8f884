/*
 * Receives the ad response for a banner request. It takes the first row, stores it on the Banner,
 * picks one image material, posts a BannerRenderTask to the activity's UI thread, and then reports
 * a display. Its fields are read later by the render task and by the click and close listeners.
 */
package com.quavitra.mumudroidadapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.quavitra.ads.listeners.BannerListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.ReportType;
import com.quavitra.ads.utils.Log;
import com.quavitra.mumudroidadapter.api.Callback;
import com.quavitra.mumudroidadapter.models.Ad;
import com.quavitra.mumudroidadapter.models.AdMaterial;
import com.quavitra.mumudroidadapter.models.AdResp;
import com.quavitra.mumudroidadapter.models.BaseResp;

public final class BannerLoadCallback implements Callback {
    public final ViewGroup group;
    public final BannerListener listener;
    public final AdSrc src;
    public final Banner banner;
    public final Activity activity;
    public final Context context;

    public BannerLoadCallback(Banner banner, Activity activity, Context context, BannerListener listener, AdSrc src, ViewGroup group) {
        this.banner = banner;
        this.activity = activity;
        this.context = context;
        this.listener = listener;
        this.src = src;
        this.group = group;
    }

    @Override
    public final void onResponse(BaseResp resp) {
        try {
            // Assumes an AdResp. Any other response type throws ClassCastException, which the
            // catch below reports as code 500.
            AdResp adResp = (AdResp) resp;
            if (adResp.rows != null && adResp.rows.size() > 0) {
                // Only the first row is used; any further rows are ignored.
                this.banner.ad = adResp.rows.get(0);
                Ad ad = this.banner.ad;
                String adId = ad.id;
                String title = ad.title;
                String subtitle = ad.subtitle;
                String url = ad.url;
                String picUrl = null;
                if (this.banner.ad.materials != null && this.banner.ad.materials.size() > 0) {
                    // 选取宽高比最接近1.5的素材
                    float minDistance = Integer.MAX_VALUE;

                    // The first material is kept as a fallback, so a list in which no material has
                    // a positive height still yields a picture.
                    AdMaterial bestMaterial = null;
                    for (AdMaterial adMaterial : this.banner.ad.materials) {
                        if(bestMaterial == null){
                            bestMaterial = adMaterial;
                        }
                        // Non-positive heights are skipped so they never win with an infinite or
                        // negative ratio.
                        if(adMaterial.height > 0){
                            // Signed offset from 1.5. For example, 300x200 gives 0.0 and wins,
                            // while 640x100 gives 4.9. Ties keep the earlier material because the
                            // comparison is strict.
                            float distance = 1.0F * adMaterial.width / adMaterial.height - 1.5f;
                            if(Math.abs(distance) < minDistance){
                                minDistance = Math.abs(distance);
                                bestMaterial = adMaterial;
                            }
                        }

                    }
                    if(bestMaterial != null){
                        picUrl = bestMaterial.url;
                    }
                }
                // Rendering touches views, so it is posted to the UI thread. The display report is
                // sent right after posting, before the view is actually added.
                this.activity.runOnUiThread(new BannerRenderTask(this, picUrl, title, subtitle, url, adId));
                this.banner.unionApi.report(this.context, this.src, adId, ReportType.display, null);
            } else if (this.listener != null) {
                // A null or empty row list is reported as 400.
                this.listener.onFailure(400, "ad rows empty");
            }
        } catch (Exception e) {
            Log.e("Banner onResponse: " + e.getMessage());
            if (this.listener != null) {
                // Any exception is reported as 500, with only the exception's class name.
                this.listener.onFailure(500, "Exception: " + e.getClass().getSimpleName());
            }
        }

    }

    @Override
    public final void onError(String s) {
        // Request errors are reported as 400 with the API's message.
        Log.e("Banner onError: " + s);
        if (this.listener != null) {
            this.listener.onFailure(400, s);
        }

    }
}
