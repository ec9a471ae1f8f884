/*
 * Builds the splash screen: a picture decoded from picFile fills a FrameLayout, with a dark skip
 * label in its top end corner, and the layout replaces the container's contents. Then the listener
 * hears onShow, a display is reported for the ad id, and the splash's countdownTask is posted. The
 * skipView and countdown fields on the Splash object are shared with that countdown, and the skip
 * tap cancels the same posted task.
 */
package com.quavitra.mumudroidadapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitra.ads.models.ReportType;
import com.quavitra.ads.utils.DisplayUtils;
import com.quavitra.ads.utils.Log;

import java.io.File;

/**
 * Shows the downloaded splash picture in the container with the skip view that CountdownTask
 * counts down, then starts the countdown. A tap on the picture opens the ad's url; skip closes.
 */
public final class SplashShowTask implements Runnable {
    public final SplashPicListener picListener;
    public final File picFile;

    public SplashShowTask(SplashPicListener picListener, File picFile) {
        this.picListener = picListener;
        this.picFile = picFile;
    }

    @Override
    public void run() {
        final SplashAdCallback adCallback = picListener.adCallback;
        final Splash splash = adCallback.splash;
        try {
            FrameLayout layout = new FrameLayout(adCallback.activity);
            ImageView pic = new ImageView(adCallback.activity);
            pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // createFromPath gives null for a file it cannot decode, which leaves the picture
            // empty rather than throwing, so the show still goes on.
            pic.setImageDrawable(Drawable.createFromPath(picFile.getPath()));
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(picListener.url));
                        // The context may not be an Activity, and starting an activity from any
                        // other context needs a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        adCallback.context.startActivity(intent);
                    } catch (Exception e) {
                        Log.e("Splash click: " + e.getMessage());
                    }
                    // The listener and the click report still run when opening the url failed,
                    // since both come after the catch.
                    if (adCallback.listener != null) adCallback.listener.onClick();
                    splash.unionApi.report(adCallback.context, adCallback.src, picListener.id, ReportType.click, null);
                }
            });
            layout.addView(pic, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView skip = new TextView(adCallback.activity);
            int pad = DisplayUtils.dp2px(adCallback.activity, 8);
            skip.setPadding(2 * pad, pad, 2 * pad, pad);
            skip.setTextColor(Color.WHITE);
            skip.setBackgroundColor(0x99000000);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the queued countdownTask first stops any further tick from firing
                    // after the close.
                    splash.handler.removeCallbacks(splash.countdownTask);
                    splash.countdown = 6;
                    if (adCallback.listener != null) adCallback.listener.onClose();
                }
            });
            FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            skipParams.setMargins(pad, 3 * pad, pad, pad);
            layout.addView(skip, skipParams);
            // Stored on the splash before the countdown is posted, so the task finds the label it
            // updates.
            splash.skipView = skip;

            adCallback.container.removeAllViews();
            adCallback.container.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (adCallback.listener != null) adCallback.listener.onShow();
            splash.unionApi.report(adCallback.context, adCallback.src, picListener.id, ReportType.display, null);
            // Posted rather than run here, so the first tick comes on a later pass of the
            // handler's loop, after this method returns.
            splash.handler.post(splash.countdownTask);
        } catch (Exception e) {
            Log.e("Splash show: " + e.getMessage());
            // A failure anywhere above reports code 400 with only the exception's class name in
            // the message.
            if (adCallback.listener != null) adCallback.listener.onFailure(400, "Splash show: " + e.getClass().getSimpleName());
        }
    }
}
