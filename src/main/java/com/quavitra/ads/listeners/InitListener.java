/*
 * A union SDK's start result; GAD.init only logs either outcome.
 */
package com.quavitra.ads.listeners;

public interface InitListener extends BaseListener {
    void onSuccess();
}
