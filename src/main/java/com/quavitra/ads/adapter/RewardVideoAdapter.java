/*
 * A union's reward video, with the same load, ready, show and destroy steps as the interstitial
 * adapter, reporting through a RewardVideoListener.
 */
package com.quavitra.ads.adapter;

import android.app.Activity;

import com.quavitra.ads.listeners.RewardVideoListener;
import com.quavitra.ads.models.AdSrc;

public interface RewardVideoAdapter extends BaseAdapter {
    boolean isReady();

    void loadRewardVideo(Activity activity, AdSrc src, RewardVideoListener listener);

    void showRewardVideo(Activity activity);

    void destroyRewardVideo();
}
