/*
 * A union's splash ad, given its source, a container view and a listener in one showSplash call,
 * with no separate load step.
 */
package com.quavitra.ads.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.quavitra.ads.listeners.SplashListener;
import com.quavitra.ads.models.AdSrc;

public interface SplashAdapter extends BaseAdapter {
    void showSplash(Activity activity, AdSrc src, ViewGroup container, SplashListener listener);

    void destroySplash();
}
