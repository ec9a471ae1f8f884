// Stand-in for the CSJ ads SDK (com.bytedance.sdk.openadsdk), which no registry serves: never filled.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdManager;

/**
 * Unlike the SDK's interface, this declares no setDownloadListener or getInteractionType.
 */
public interface TTRewardVideoAd {
    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean valid, int amount, String name, int code, String msg);

        void onSkippedVideo();

        void onRewardArrived(boolean valid, int type, Bundle extra);
    }

    MediationAdManager getMediationManager();

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);
}
