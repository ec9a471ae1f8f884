/*
 * Completes the init request. It clears Init.initializing, then on code 200 passes resp.arg1 to
 * GAD.setUserId and calls onSuccess. Otherwise it reports onFailure with the server's code.
 */
package com.quavitra.mumudroidadapter;

import com.quavitra.ads.core.GAD;
import com.quavitra.ads.listeners.InitListener;
import com.quavitra.mumudroidadapter.api.Callback;
import com.quavitra.mumudroidadapter.models.BaseResp;

public final class InitCallback implements Callback {
    public final InitListener listener;

    public InitCallback(InitListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(BaseResp resp) {
        // Cleared before anything else, so a later init call can proceed whatever the outcome.
        Init.initializing = false;
        if (resp.code == 200) {
            GAD.setUserId(resp.arg1);
            if (this.listener != null) {
                this.listener.onSuccess();
            }
        } else if (this.listener != null) {
            this.listener.onFailure(resp.code, "初始化失败");
        }

    }

    @Override
    public final void onError(String s) {
        // Request errors also clear the flag, then report 400 with the API's message.
        Init.initializing = false;
        if (this.listener != null) {
            this.listener.onFailure(400, s);
        }

    }


}
