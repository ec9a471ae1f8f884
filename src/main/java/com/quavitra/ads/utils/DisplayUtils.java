/*
 * Screen-size helpers read from the context's display metrics.
 */
package com.quavitra.ads.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
    public static int dp2px(Context context, float dp) {
        // Adds 0.5 before truncating so positive values round to nearest: 10dp at density 2.625
        // gives 26.25 + 0.5 = 26.75, so 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidthPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
