// Stand-in for the CSJ ads SDK (com.bytedance.sdk.openadsdk), which no registry serves: never filled.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's entry. It never becomes ready: start and init report failure, and every load fails
 * with a no-fill error, on the main thread as the SDK would.
 */
public class TTAdSdk {
    public static final int NO_FILL = 20001;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        post(() -> callback.fail(NO_FILL, "stand-in SDK: not available"));
    }

    public static void start(Callback callback) {
        post(() -> callback.fail(NO_FILL, "stand-in SDK: not available"));
    }

    public static boolean isSdkReady() {
        return false;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
