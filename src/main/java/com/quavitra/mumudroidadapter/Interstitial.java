/*
 * Loads an interstitial ad and shows it full screen. loadInterstitial asks UnionApi for ads and
 * hands it an InterstitialAdCallback, which fills in ad and, through its picture listener,
 * picFile. showInterstitial acts only once that file exists: it reports onShow and starts
 * InterstitialActivity with the ad's ids, texts, link and local picture path. destroyInterstitial
 * clears picFile, so the adapter reads as not ready again.
 */
package com.quavitra.mumudroidadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quavitra.ads.adapter.BaseAdapter;
import com.quavitra.ads.adapter.InterstitialAdapter;
import com.quavitra.ads.listeners.InterstitialListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.Union;
import com.quavitra.ads.models.UnionID;
import com.quavitra.mumudroidadapter.activitys.InterstitialActivity;
import com.quavitra.mumudroidadapter.api.UnionApi;
import com.quavitra.mumudroidadapter.models.Ad;

import java.io.File;

public class Interstitial implements InterstitialAdapter {

    /**
     * A shared instance, but createAdapter still returns a fresh object on each call, each with
     * its own UnionApi and ad state.
     */
    public static final Interstitial instance = new Interstitial();

    public UnionApi unionApi;

    public File picFile;
    public Ad ad;
    public AdSrc adSrc;
    public InterstitialListener listener;

    public Interstitial() {
        unionApi = new UnionApi();
    }

    @Override
    public Union getUnion() {
        return new Union(UnionID.quavitra);
    }

    @Override
    public <T extends BaseAdapter> T createAdapter() {
        return (T) new Interstitial();
    }

    @Override
    public void destroyInterstitial() {
        picFile = null;
        unionApi.destroy();
    }

    @Override
    public boolean isReady() {
        // Ready means the picture was downloaded and its file still exists on disk. If the file is
        // removed from the cache, this turns false again.
        return picFile != null && picFile.exists();
    }

    @Override
    public void loadInterstitial(Activity activity, AdSrc adSrc, InterstitialListener listener) {
        this.adSrc = adSrc;
        this.listener = listener;

        // Only the application context is passed on, so the request and the later picture download
        // hold no reference to the calling activity.
        Context context = activity.getApplicationContext();
        unionApi.appads(context, adSrc, new InterstitialAdCallback(this, listener, context));
    }

    @Override
    public void showInterstitial(Activity activity) {
        if (isReady()) {
            // Missing appid or unitid entries become the empty string rather than null.
            String appid = adSrc.getStr("appid", "");
            String unitid = adSrc.getStr("unitid", "");
            String id = ad.id, title = ad.title, intro = ad.subtitle, url = ad.url, pic = picFile.getAbsolutePath();

            if (listener != null) {
                listener.onShow();
            }

            Intent intent = new Intent(activity, InterstitialActivity.class);
            intent.putExtra("appid", appid);
            intent.putExtra("unitid", unitid);
            intent.putExtra("id", id);
            intent.putExtra("title", title);
            intent.putExtra("intro", intro);
            intent.putExtra("url", url);
            intent.putExtra("pic", pic);
            activity.startActivity(intent);
        }
    }

}
