package app.ad.util;

import com.quavitra.ads.utils.Log;

/**
 * The ad log under its older name.
 */
public class Logger {

    public static void log(String msg) {
        Log.i(msg);
    }
}
