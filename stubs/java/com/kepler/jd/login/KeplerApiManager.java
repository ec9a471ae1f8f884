// Stand-in for the JD Kepler SDK (com.kepler), which no registry serves: it never starts, so no page opens in it.
package com.kepler.jd.login;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

/**
 * The SDK's entry: its start fails, and asking it to open a page answers OPEN_FAILED with the
 * url, on the main thread, so the caller opens the page itself.
 */
public class KeplerApiManager {
    public static final int OPEN_FAILED = 3;

    public static void asyncInitSdk(Application application, String appKey, String appSecret, Object deviceId,
                                    Object extra, final AsyncInitListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onFailure);
    }

    public static KeplerApiManager getWebViewService() {
        return new KeplerApiManager();
    }

    public void openAppWebViewPage(Context context, final String url, KeplerAttachParameter parameter, final OpenAppAction action) {
        new Handler(Looper.getMainLooper()).post(() -> action.onStatus(OPEN_FAILED, url));
    }
}
