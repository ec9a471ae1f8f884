/*
 * InterstitialManager forwards each event, requesting reports on onShow and onClick.
 */
package com.quavitra.ads.listeners;

public interface InterstitialListener extends BaseListener {
    void onLoad();

    void onShow();

    void onClick();

    void onClose();
}
