/*
 * Shows a Huawei banner ad in a container. showBanner builds a BannerView with the configured unit
 * ID and size, attaches it before loading, and maps the SDK's AdListener events onto the caller's
 * BannerListener. The view is kept in bannerView so destroyBanner can release it, and each
 * showBanner call replaces that field with a new view. Init.preInit registers the shared instance
 * with GAD.
 */
package com.quavitra.huaweiadapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.banner.BannerView;
import com.quavitra.ads.adapter.BannerAdapter;
import com.quavitra.ads.adapter.BaseAdapter;
import com.quavitra.ads.listeners.BannerListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.Union;
import com.quavitra.ads.models.UnionID;
import com.quavitra.ads.utils.Log;

public class Banner implements BannerAdapter {

    public static final Banner instance = new Banner();
    /**
     * Holds the view most recently created by showBanner; null until showBanner has run.
     */
    public BannerView bannerView;

    @Override
    public Union getUnion() {
        return new Union(UnionID.huawei);
    }

    @Override
    public <T extends BaseAdapter> T createAdapter() {
        // Unchecked cast. Returning a new Banner gives each caller its own bannerView, separate
        // from the shared instance.
        return (T) new Banner();
    }

    @Override
    public void showBanner(Activity activity, AdSrc adSrc, ViewGroup container, final BannerListener bannerListener) {
        bannerView = new BannerView(activity);
        String unitId = adSrc.getStr("UnitId");
        bannerView.setAdId(unitId);
        // 根据配置选择横幅尺寸，默认BANNER_SIZE_360_57
        String bannerSize = adSrc.getStr("AdSize","");
        // Matching is exact and case-sensitive. For example, "BANNER_SIZE_300_250" selects
        // 300x250, while "banner_size_300_250" or a missing key falls through to the final else.
        if(bannerSize.equals("BANNER_SIZE_360_144")){
            bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_144);
        }else if(bannerSize.equals("BANNER_SIZE_320_50")){
            bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_320_50);
        }else if(bannerSize.equals("BANNER_SIZE_300_250")){
            bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_300_250);
        }else if(bannerSize.equals("BANNER_SIZE_SMART")){
            bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_SMART);
        }else if(bannerSize.equals("BANNER_SIZE_ADVANCED")){
            bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_ADVANCED);
        }else{
            bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_57);
        }

        // Clearing first leaves the banner as the container's only child. Adding it before loadAd
        // is what lets onAdLoaded treat a load as a show.
        container.removeAllViews();
        container.addView(bannerView);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The view is already in the container, so a loaded banner is a shown one.
                Log.i(getUnion() + " onAdLoaded");
                if (bannerListener != null) {
                    bannerListener.onShow();
                }
            }
            @Override
            public void onAdFailed(int errorCode) {
                Log.e(getUnion() + " onAdFailed errorCode=" + errorCode);
                if (bannerListener != null) {
                    // The SDK's numeric error code is passed through as the failure code, together
                    // with a fixed message.
                    bannerListener.onFailure(errorCode,"onAdFailed");
                }
            }
            @Override
            public void onAdOpened() {
                // Opened and leave events are only logged; the BannerListener is not told about
                // them.
                Log.i(getUnion() + " onAdOpened");
            }
            @Override
            public void onAdClicked() {
                Log.i(getUnion() + " onAdClicked");
                if (bannerListener != null) {
                    bannerListener.onClick();
                }
            }
            @Override
            public void onAdLeave() {
                Log.i(getUnion() + " onAdLeave");
            }
            @Override
            public void onAdClosed() {
                Log.i(getUnion() + " onAdClosed");
                if (bannerListener != null) {
                    // A close reported by the SDK becomes onClose. The view is not removed from
                    // the container here.
                    bannerListener.onClose();
                }
            }
        });
        // A default request with no extra parameters.
        AdParam adParam = new AdParam.Builder().build();
        bannerView.loadAd(adParam);
    }



    @Override
    public void destroyBanner() {
        // bannerView is null only when showBanner never ran on this object.
        if(bannerView != null){
            bannerView.destroy();
        }
    }
}
