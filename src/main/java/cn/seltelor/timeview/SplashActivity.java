/*
 * Shows a full-screen splash ad and then opens TabActivity. onCreate schedules the ad request one
 * second later and a ten-second timeout; jumpToTab runs when the ad fails, when it closes, or when
 * the timeout fires. When ads are off, or the channel is ad-limited without stored agreement, it
 * goes straight to TabActivity.
 */
package cn.seltelor.timeview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import config.AppConstants;

import cn.seltelor.timeview.activitysv2.TabActivity;

import com.quavitra.ads.core.GAD;
import com.quavitra.ads.core.managers.SplashManager;
import com.quavitra.ads.listeners.SplashListener;
import com.quavitra.ads.utils.Log;

import util.PreferenceUtil;

public class SplashActivity extends AppCompatActivity {

    /**
     * Created while the activity is built on the main thread, so both posted runnables run on that
     * thread.
     */
    public Handler handler = new Handler();

    public ViewGroup splashContainer;

    public SplashManager splashManager;

    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            jumpToTab();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSplashAd();
            }
        }, 1000);

        // Counted from onCreate, so the ad has about nine seconds after its one-second delay
        // before the timeout opens TabActivity anyway.
        handler.postDelayed(timeoutRunnable, 10000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(splashManager!=null)
            splashManager.destroySplash();
        // Removed so neither the ad start nor the timeout can open TabActivity after this screen
        // is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Calling finish() keeps the splash out of the back stack, so returning from TabActivity does
     * not show it again.
     */
    public final void jumpToTab() {
        Intent intent = new Intent(SplashActivity.this, TabActivity.class);
        startActivity(intent);
        finish();
    }

    public final void showSplashAd(){
        if(!AppConstants.showAd){
            Log.e("showAd is false");
            jumpToTab();
            return;
        }
        if (AppConstants.isLimitADChannel() && !PreferenceUtil.getBoolean(this.getApplicationContext(), "key_agreed", false)) {
            jumpToTab();
            return;
        }
        splashContainer = findViewById(R.id.SplashContainer);
        splashManager = GAD.createSplashManager();
        splashManager.showSplash(this, splashContainer, "UNIT220226VLSZFSTFUQ", new SplashListener() {
            @Override
            public void onFailure(int code, String msg) {
                jumpToTab();
            }

            @Override
            public void onClick() {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onClose() {
                jumpToTab();
            }
        });
    }

    /**
     * Consuming these keys keeps the user on the splash until one of the routes to TabActivity
     * runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 开屏页面禁用back键和home键
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
