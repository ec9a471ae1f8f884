/*
 * A union's banner, driven by BannerManager, which calls destroyBanner before trying another
 * source or when asked.
 */
package com.quavitra.ads.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.quavitra.ads.listeners.BannerListener;
import com.quavitra.ads.models.AdSrc;

public interface BannerAdapter extends BaseAdapter {
    void showBanner(Activity activity, AdSrc src, ViewGroup container, BannerListener listener);

    void destroyBanner();
}
