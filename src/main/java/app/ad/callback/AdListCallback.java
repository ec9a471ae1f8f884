/*
 * Receives ad items and their cache flag, or a failure.
 */
package app.ad.callback;

import java.util.List;

import app.ad.model.AdItem;

public interface AdListCallback {
    void onSuccess(List<AdItem> list, boolean fromCache);

    void onFail(int code, String msg);
}
