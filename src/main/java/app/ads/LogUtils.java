package app.ads;

import util.DebugLog;

/**
 * The debug log under its older name.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        DebugLog.log(tag, msg);
    }
}
