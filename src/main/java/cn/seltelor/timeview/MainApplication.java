package cn.seltelor.timeview;

import android.app.Application;

/**
 * The application: holds the app-wide state that the screens and the floating window share.
 */
public class MainApplication extends Application {
    public static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
