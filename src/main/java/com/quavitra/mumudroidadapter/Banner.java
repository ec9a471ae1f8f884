/*
 * Requests an ad from UnionApi and hands the response to a BannerLoadCallback. That callback picks
 * an image, posts a BannerRenderTask to the UI thread and reports a display. The click and close
 * listeners reach back through the callback to this object. The container and the chosen Ad are
 * stored here so destroyBanner can clear the view and destroy this object's API client.
 */
package com.quavitra.mumudroidadapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.quavitra.ads.adapter.BannerAdapter;
import com.quavitra.ads.adapter.BaseAdapter;
import com.quavitra.ads.listeners.BannerListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.Union;
import com.quavitra.ads.models.UnionID;
import com.quavitra.mumudroidadapter.api.UnionApi;
import com.quavitra.mumudroidadapter.models.Ad;

public class Banner implements BannerAdapter {

    public static final Banner instance = new Banner();
    /**
     * One client per Banner, created in the constructor, so destroyBanner's destroy call affects
     * only this adapter's client.
     */
    public UnionApi unionApi;
    /**
     * Written by BannerLoadCallback from the first row of the response.
     */
    public Ad ad;

    public ViewGroup container;

    public Banner() {
        this.unionApi = new UnionApi();
    }

    @Override
    public Union getUnion() {
        return new Union(UnionID.quavitra);
    }

    @Override
    public <T extends BaseAdapter> T createAdapter() {
        return (T) new Banner();
    }

    @Override
    public void showBanner(Activity activity, AdSrc adSrc, ViewGroup container, final BannerListener bannerListener) {

        this.container = container;
        // The application context is used for the API call, for inflation, for image loading and
        // for starting the click intent. The activity is kept only for runOnUiThread.
        Context applicationContext = activity.getApplicationContext();
        unionApi.appads(applicationContext, adSrc, new BannerLoadCallback(this,activity, applicationContext, bannerListener, adSrc, container));

    }

    @Override
    public void destroyBanner() {
        if(container != null){
            container.removeAllViews();
        }
        unionApi.destroy();
    }

}
