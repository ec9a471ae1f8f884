package util;

import android.util.Log;

/**
 * Debug log lines under a tag.
 */
public class DebugLog {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
