package cn.seltelor.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * AdMob's app-open ad: each time the app comes to the front (an activity starts while none was
 * started), an ad is asked for and shown over that activity once it has loaded.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    public static final String AD_UNIT_ID = "YOUR_ADMOB_APP_OPEN_UNIT_ID";
    public int startedActivities = 0;

    public AppOpenManager(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        if (startedActivities++ > 0) return;
        AppOpenAd.load(activity, AD_UNIT_ID, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                ad.show(activity);
            }
        });
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
