package com.quavitra.ads.utils;

/**
 * The ad library's log, under one tag.
 */
public class Log {
    public static final String TAG = "GAD";

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }
}
