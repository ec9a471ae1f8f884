/*
 * Loads and shows a full-screen video ad as an interstitial through the open ad SDK.
 * loadInterstitial requests the ad and stores it in fullScreenAd when it loads or is cached, and
 * only the load callback tells the listener onLoad. showInterstitial then attaches show, click and
 * close forwarding and plays the stored ad. isReady and destroyInterstitial both work through the
 * ad's mediation manager, so until an ad has arrived they return false or do nothing.
 */
package com.quavitra.csjadapter;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.quavitra.ads.adapter.BaseAdapter;
import com.quavitra.ads.adapter.InterstitialAdapter;
import com.quavitra.ads.listeners.InterstitialListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.Union;
import com.quavitra.ads.models.UnionID;
import com.quavitra.ads.utils.Log;

public class Interstitial implements InterstitialAdapter {
    /**
     * Shared instance that Init.preInit registers with GAD.
     */
    public static final Interstitial instance = new Interstitial();
    /**
     * Listener of the latest load; the show callbacks read it, so a load on this object has to
     * come before show.
     */
    public InterstitialListener listener;
    public TTFullScreenVideoAd fullScreenAd;

    @Override
    public Union getUnion() {
        return new Union(UnionID.csjplatform);
    }

    @Override
    public <T extends BaseAdapter> T createAdapter() {
        return (T) new Interstitial();
    }

    @Override
    public boolean isReady() {
        // True only when an ad is stored, it has a mediation manager, and that manager reports
        // ready.
        return (fullScreenAd !=null && fullScreenAd.getMediationManager()!=null) ? fullScreenAd.getMediationManager().isReady() : false;
    }

    @Override
    public void destroyInterstitial() {
        if (fullScreenAd !=null && fullScreenAd.getMediationManager()!=null){
            fullScreenAd.getMediationManager().destroy();
        }
    }

    @Override
    public void loadInterstitial(Activity activity, AdSrc src, InterstitialListener listener) {
        this.listener = listener;
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        String slotId = src.getStr("UnitId");
        // orientation defaults to TTAdConstant.VERTICAL, and any other configured value, not just
        // the horizontal constant, yields HORIZONTAL.
        int orientation = src.getInt("orientation", TTAdConstant.VERTICAL);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setOrientation(orientation == TTAdConstant.VERTICAL ? TTAdConstant.VERTICAL : TTAdConstant.HORIZONTAL)
                .setMediationAdSlot(new MediationAdSlot
                        .Builder()
                        .setMuted(true)
                        .setVolume(0.7f)
                        .setBidNotify(false)
                        .build())
                .build();

        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(getUnion() + " onError code=" + code + ",message=" + message);

                if (listener != null){
                    // Every SDK error is passed on as code 400, with the SDK's own code and
                    // message folded into the text.
                    listener.onFailure(400, "csj onError: code=" + code + ",message"+message);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.i(getUnion() + " onFullScreenVideoAdLoad");
                // The ad is stored before onLoad fires, so a listener may call showInterstitial
                // from inside onLoad.
                fullScreenAd = ad;

                if (listener!=null){
                    listener.onLoad();
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.i(getUnion() + " onFullScreenVideoCached");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                Log.i(getUnion() + " onFullScreenVideoCached");
                // The cached callback swaps in the ad it carries but does not notify the listener.
                fullScreenAd = ad;
            }
        });
    }

    @Override
    public void showInterstitial(Activity activity) {
        fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.i(getUnion() + "");

                if (listener !=null){
                    listener.onShow();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                Log.i(getUnion() + " onAdVideoBarClick");

                if (listener!=null){
                    listener.onClick();
                }
            }

            @Override
            public void onAdClose() {
                Log.i(getUnion() + "");
                if (listener !=null){
                    listener.onClose();
                }
            }

            // Completion and skips are only logged; the listener hears only of show, click and
            // close.
            @Override
            public void onVideoComplete() {
                Log.i(getUnion() + " onVideoComplete");
            }

            @Override
            public void onSkippedVideo() {
                Log.i(getUnion() + " onSkippedVideo");
            }
        });

        fullScreenAd.showFullScreenVideoAd(activity);
    }

}
