/*
 * The union list reply; GAD.init starts each listed union and ignores isCache.
 */
package com.quavitra.ads.requests.callbacks;

import com.quavitra.ads.models.Union;

import java.util.List;

public interface InitRequestCallback {
    void onSuccess(List<Union> rows, boolean isCache);

    void onFail(int code, String msg);
}
