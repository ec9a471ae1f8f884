/*
 * Reads the installed versionCode through the package manager of the application instance.
 */
package app.lib.common;

import cn.seltelor.timeview.MainApplication;

public class AppVersion {

    /** The app's versionCode, 0 when it cannot be read. */
    public static int getVersion() {
        try {
            MainApplication app = MainApplication.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including no application instance yet, gives 0.
            return 0;
        }
    }
}
