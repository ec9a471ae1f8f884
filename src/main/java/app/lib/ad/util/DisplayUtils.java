/*
 * Adds screen-size aliases over the ad library's helpers, and a px-to-dp conversion.
 */
package app.lib.ad.util;

import android.content.Context;

/**
 * The ad library's DisplayUtils under its older names.
 */
public class DisplayUtils extends com.quavitra.ads.utils.DisplayUtils {

    public static int getScreenWidth(Context context) {
        return getScreenWidthPixels(context);
    }

    public static int getScreenHeight(Context context) {
        return getScreenHeightPixels(context);
    }

    /**
     * Divides by the display density, e.g. 300 px at density 2.0 is 150 dp.
     */
    public static float pxToDp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
