package app.lib.ad.util;

import java.util.Locale;

public class DeviceInfo {

    /** The device language, e.g. "zh" or "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
