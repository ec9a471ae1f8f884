package com.quavitra.ads.listeners;

import android.view.View;

public interface BannerListener extends BaseListener {
    /**
     * The rendered banner view, before it goes into the container; only some unions report it.
     */
    default void onLoad(View view) {
    }

    void onShow();

    void onClick();

    void onClose();
}
