/*
 * Loads and shows a rewarded video through the open ad SDK, reporting load, show, click, close and
 * reward to a RewardVideoListener. loadRewardVideo stores the delivered ad in rewardVideoAd from
 * either the load or the cached callback, and only the load callback fires onLoad. showRewardVideo
 * attaches the interaction listener and plays that stored ad. isReady and destroyRewardVideo go
 * through the ad's mediation manager and return false or do nothing before any ad arrives.
 */
package com.quavitra.csjadapter;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.quavitra.ads.adapter.BaseAdapter;
import com.quavitra.ads.adapter.RewardVideoAdapter;
import com.quavitra.ads.listeners.RewardVideoListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.Union;
import com.quavitra.ads.models.UnionID;
import com.quavitra.ads.utils.Log;

public class RewardVideo implements RewardVideoAdapter {
    /**
     * Shared instance that Init.preInit registers with GAD.
     */
    public static final RewardVideo instance = new RewardVideo();
    /**
     * Listener of the latest load, which the show-phase callbacks also report to.
     */
    public RewardVideoListener listener;
    public TTRewardVideoAd rewardVideoAd;

    @Override
    public <T extends BaseAdapter> T createAdapter() {
        return (T) new RewardVideo();
    }

    @Override
    public Union getUnion() {
        return new Union(UnionID.csjplatform);
    }

    @Override
    public boolean isReady() {
        // True only when an ad is stored, it has a mediation manager, and that manager says it is
        // ready.
        return (rewardVideoAd !=null && rewardVideoAd.getMediationManager()!=null) ? rewardVideoAd.getMediationManager().isReady() : false;
    }

    @Override
    public void destroyRewardVideo() {
        if (rewardVideoAd !=null && rewardVideoAd.getMediationManager()!=null){
            rewardVideoAd.getMediationManager().destroy();
        }
    }

    @Override
    public void loadRewardVideo(Activity activity, AdSrc src, RewardVideoListener listener) {
        this.listener = listener;

        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        String slotId = src.getStr("UnitId");
        int orientation = src.getInt("orientation", 0);

        // a configured orientation of 0 means vertical, anything else horizontal
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setOrientation(orientation == 0 ? TTAdConstant.VERTICAL : TTAdConstant.HORIZONTAL)
                .setMediationAdSlot(new MediationAdSlot
                        .Builder()
                        .build())
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(getUnion() + " onError code=" + code + ",message=" + message);

                // SDK errors reach the listener as code 400, with the SDK code and message placed
                // in the text.
                if (listener != null){
                    listener.onFailure(400, "csj onError: code=" + code + ",message"+message);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.i(getUnion() + " onRewardVideoAdLoad");
                // Stored before onLoad fires, so the listener can show the video from within
                // onLoad.
                rewardVideoAd = ad;

                if (listener!=null){
                    listener.onLoad();
                }
            }

            @Override
            public void onRewardVideoCached() {
                Log.i(getUnion() + " onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.i(getUnion() + " onRewardVideoCached");
                // The cached callback replaces the stored ad without notifying the listener.
                rewardVideoAd = ad;
            }
        });
    }

    @Override
    public void showRewardVideo(Activity activity) {
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.i(getUnion() + "");

                if (listener!=null){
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

                if (listener!=null){
                    listener.onClose();
                }
            }

            @Override
            public void onVideoComplete() {
                Log.i(getUnion() + " onVideoComplete");
            }

            @Override
            public void onVideoError() {
                Log.i(getUnion() + " onVideoError");
            }

            @Override
            public void onRewardVerify(boolean valid, int amount, String name, int code, String msg) {
                Log.i(getUnion() + " onRewardVerify " + valid + "," + +amount + "," +name + "," + code+"," +msg);
            }

            @Override
            public void onSkippedVideo() {
                Log.i(getUnion() + " onSkippedVideo");
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                Log.i(getUnion() + " onRewardArrived " + isRewardValid + "," + +rewardType + "," + extraInfo.toString());

                if (listener!=null){
                    listener.onReward(isRewardValid, String.valueOf(rewardType), -1);
                }
            }
        });

        rewardVideoAd.showRewardVideoAd(activity);
    }
}
