package app.config;

import config.AppConstants;

/**
 * The build switches under their older name: AppConstants' showAd and channel, and its limited
 * channel, where no ad shows on the first start before the privacy policy is agreed.
 */
public class AppInfo extends AppConstants {
    /** The settings key the remote config is kept under. */
    public static final String configKey = "remote_config";

    public static boolean isRestrictedMode() {
        return isLimitADChannel();
    }

    public static boolean isFirstInstall() {
        return isLimitADChannel();
    }
}
