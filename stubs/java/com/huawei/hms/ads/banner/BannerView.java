// Stand-in for Huawei ads (com.huawei.hms.ads), which no registry serves: never filled.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

/**
 * The banner slot: a load never fills it and tells the listener so on the main thread.
 */
public class BannerView extends FrameLayout {
    public AdListener listener = new AdListener();

    public BannerView(Context context) {
        super(context);
    }

    public void setAdId(String adId) {
    }

    public void setBannerAdSize(BannerAdSize size) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdParam param) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed(AdParam.NO_AD));
    }

    public void destroy() {
    }
}
