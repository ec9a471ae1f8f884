/*
 * A unit's ad sources, in order; the managers try them head first.
 */
package com.quavitra.ads.requests.callbacks;

import com.quavitra.ads.models.AdSrc;

import java.util.List;

public interface RequestCallback {
    void onSuccess(List<AdSrc> rows, boolean isCache);

    void onFail(int code, String msg);
}
