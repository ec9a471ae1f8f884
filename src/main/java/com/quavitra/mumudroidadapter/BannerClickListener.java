/*
 * Handles taps on a rendered banner. It opens the ad URL with an ACTION_VIEW intent, notifies the
 * listener and reports a click for the ad ID. All of this goes through the BannerRenderTask's
 * fields and its BannerLoadCallback.
 */
package com.quavitra.mumudroidadapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quavitra.ads.models.ReportType;
import com.quavitra.ads.utils.Log;

public final class BannerClickListener implements View.OnClickListener {
    public final BannerRenderTask renderTask;

    public BannerClickListener(BannerRenderTask renderTask) {
        this.renderTask = renderTask;
    }

    @Override
    public final void onClick(View view) {
        try {
            Uri uri = Uri.parse(this.renderTask.url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from an application
            // context rather than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A bad URL, or no activity that can handle it, ends in the catch, which only logs.
            this.renderTask.loadCallback.context.startActivity(intent);
        } catch (Exception e) {
            Log.e("广告跳转异常:" + e.getMessage());
        }

        // The listener callback and the click report still run when opening the URL failed.
        if (this.renderTask.loadCallback.listener != null) {
            this.renderTask.loadCallback.listener.onClick();
        }

        this.renderTask.loadCallback.banner.unionApi.report(this.renderTask.loadCallback.context, this.renderTask.loadCallback.src, this.renderTask.id, ReportType.click, null);
    }

}
