/*
 * Sends a unit query through ServerApi and turns the reply messages posted to its Handler into
 * calls on the RequestCallback. Set the unit id and callback before calling request(), since the
 * query reads unitId at call time.
 */
package com.quavitra.ads.requests;

import android.os.Handler;
import android.os.Message;

import com.quavitra.ads.api.ServerApi;
import com.quavitra.ads.models.AdSrcResp;
import com.quavitra.ads.requests.callbacks.RequestCallback;

public class BaseRequest {

    public RequestCallback callback;
    public Handler handler;
    public String unitId = null;

    public BaseRequest() {
        // The Handler binds to the constructing thread's Looper, so the request must be built on a
        // thread that has one, and the callbacks run on that thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    // Message codes: 200 carries an AdSrcResp whose rows go to onSuccess, with
                    // arg1 of 1 meaning cached. 400 carries a response whose ret and msg go to
                    // onFail, and 499 fails with a fixed message. Any other code is ignored.
                    switch (msg.what) {
                        case 200:
                            if (null != callback) {
                                callback.onSuccess(((AdSrcResp) msg.obj).rows, msg.arg1 == 1);
                            }
                            break;
                        case 400:
                            if (null != callback) {
                                AdSrcResp resp = (AdSrcResp) msg.obj;
                                callback.onFail(resp.ret, resp.msg);
                            }
                            break;
                        case 499:
                            if (null != callback) {
                                callback.onFail(499, "fail unknown");
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    public BaseRequest setUnitid(String unitid) {
        this.unitId = unitid;
        return this;
    }

    public String getUnitid() {
        return unitId;
    }

    public BaseRequest setCallback(RequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public BaseRequest request() {
        ServerApi.query(handler, unitId);
        return this;
    }
}
