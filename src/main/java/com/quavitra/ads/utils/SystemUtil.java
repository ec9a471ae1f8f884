package com.quavitra.ads.utils;

import android.content.Context;

import java.util.Locale;

public class SystemUtil {
    /**
     * True when the device language is Chinese.
     */
    public static boolean isChina() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getLocalVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
