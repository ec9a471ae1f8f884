package config;

import java.util.Arrays;

/**
 * Build-wide switches: whether ads show at all, the store channel of this build and its tag.
 */
public class AppConstants {
    public static boolean showAd = true;

    /** The store channel this build is made for. */
    public static String channel = "huawei";

    /** Stores that allow no ad request before the user has agreed to the privacy policy. */
    public static final String[] LIMIT_AD_CHANNELS = {"huawei", "xiaomi", "oppo", "vivo"};

    /** Shown beside the version name and sent with the upgrade check. */
    public static String versionTag = channel;

    public static boolean isLimitADChannel() {
        return Arrays.asList(LIMIT_AD_CHANNELS).contains(channel);
    }
}
