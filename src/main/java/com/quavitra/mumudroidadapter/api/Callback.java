package com.quavitra.mumudroidadapter.api;

import com.quavitra.mumudroidadapter.models.BaseResp;

/**
 * A union server reply, on the main thread.
 */
public interface Callback {
    void onResponse(BaseResp resp);

    void onError(String error);
}
