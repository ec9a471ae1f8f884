/*
 * Adapts the SDK's start callback to an InitListener, passing success and the failure code and
 * message through unchanged and dropping both when the listener is null.
 */
package com.quavitra.csjadapter;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.quavitra.ads.listeners.InitListener;

public final class InitCallback implements TTAdSdk.Callback{
    public final InitListener listener;

    public InitCallback(InitListener initListener){
        this.listener = initListener;
    }

    @Override
    public final void success() {
        if (listener!=null){
            listener.onSuccess();
        }
    }

    @Override
    public final void fail(int code, String msg) {
        if (listener!=null){
            listener.onFailure(code, msg);
        }
    }
}
