/*
 * Fetches the init list of unions. request() hands its own initHandler to ServerApi.init, and that
 * handler routes replies to the InitRequestCallback instead of the inherited RequestCallback.
 */
package com.quavitra.ads.requests;

import android.os.Handler;
import android.os.Message;

import com.quavitra.ads.api.ServerApi;
import com.quavitra.ads.models.InitRequestResp;
import com.quavitra.ads.requests.callbacks.InitRequestCallback;

public class InitRequest extends BaseRequest {
    public InitRequestCallback initCallback;
    public Handler initHandler;

    public InitRequest() {
        super();
        // Uses the same 200, 400 and 499 message codes as the base handler but casts to
        // InitRequestResp, so rows arrive as unions.
        initHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 200:
                            if (null != initCallback) {
                                initCallback.onSuccess(((InitRequestResp) msg.obj).rows, msg.arg1 == 1);
                            }
                            break;
                        case 400:
                            if (null != initCallback) {
                                InitRequestResp resp = (InitRequestResp) msg.obj;
                                initCallback.onFail(resp.ret, resp.msg);
                            }
                            break;
                        case 499:
                            if (null != initCallback) {
                                initCallback.onFail(499, "fail unknown");
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
    }

    public InitRequest setInitRequestCallback(InitRequestCallback callback) {
        this.initCallback = callback;
        return this;
    }

    @Override
    public InitRequest request() {
        // No unit id is sent, and a callback given through setCallback is not reached by this
        // request.
        ServerApi.init(initHandler);
        return this;
    }

}
