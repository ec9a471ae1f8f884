/*
 * A union's interstitial: loadInterstitial takes the source and a listener, InterstitialManager
 * calls showInterstitial only while isReady returns true, and destroyInterstitial comes before the
 * next source.
 */
package com.quavitra.ads.adapter;

import android.app.Activity;

import com.quavitra.ads.listeners.InterstitialListener;
import com.quavitra.ads.models.AdSrc;

public interface InterstitialAdapter extends BaseAdapter {
    boolean isReady();

    void loadInterstitial(Activity activity, AdSrc src, InterstitialListener listener);

    void showInterstitial(Activity activity);

    void destroyInterstitial();
}
