/*
 * Shows a splash ad inside a caller's container. showSplash stores the activity, container and
 * listener, then asks UnionApi for ads with a SplashAdCallback, which downloads the chosen picture
 * and schedules the display. countdownTask reads countdown, skipView, activity and listener from
 * this object and reposts itself on handler each second. destroySplash empties the container,
 * cancels any pending tick and releases the request.
 */
package com.quavitra.mumudroidadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitra.ads.adapter.BaseAdapter;
import com.quavitra.ads.adapter.SplashAdapter;
import com.quavitra.ads.listeners.SplashListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.Union;
import com.quavitra.ads.models.UnionID;
import com.quavitra.mumudroidadapter.api.UnionApi;
import com.quavitra.mumudroidadapter.models.Ad;

public class Splash implements SplashAdapter {

    public static final Splash instance = new Splash();

    /**
     * Handler() binds to the looper of the thread that constructs the Splash, so the countdown
     * ticks run on that thread.
     */
    public Handler handler = new Handler();

    public Activity activity;
    public ViewGroup container;
    public TextView skipView;

    public UnionApi unionApi;
    public Ad ad;

    /**
     * Seconds left in the countdown. CountdownTask decrements it and sets it back to 6 once it
     * reaches zero.
     */
    public int countdown = 6;
    public SplashListener listener;

    public CountdownTask countdownTask = new CountdownTask(this);

    public Splash() {
        unionApi = new UnionApi();
    }

    @Override
    public Union getUnion() {
        return new Union(UnionID.quavitra);
    }

    @Override
    public <T extends BaseAdapter> T createAdapter() {
        return (T) new Splash();
    }

    @Override
    public void destroySplash() {
        try {
            if (container != null) {
                container.removeAllViews();
            }
            // Removing the pending tick stops the countdown from changing the label or calling
            // onClose after the splash is gone.
            handler.removeCallbacks(countdownTask);
            unionApi.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showSplash(Activity activity, AdSrc src, ViewGroup container, SplashListener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;

        Context context = activity.getApplicationContext();
        unionApi.appads(context, src, new SplashAdCallback(this, activity, listener, context, container, src));
    }

}
