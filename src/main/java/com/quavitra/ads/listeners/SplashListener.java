/*
 * Splash events; splash has no load callback, only show, click and close.
 */
package com.quavitra.ads.listeners;

public interface SplashListener extends BaseListener {
    void onShow();

    void onClick();

    void onClose();
}
