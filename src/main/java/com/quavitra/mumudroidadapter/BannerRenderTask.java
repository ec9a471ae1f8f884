/*
 * Builds and attaches the banner view on the UI thread. It inflates the 320x60 layout, fills the
 * image, title and intro by view tag, and attaches click and close listeners that read this task's
 * data. It then swaps the view into the container and calls onShow. Any exception, such as a
 * missing tag leaving a null view, becomes onFailure 400.
 */
package com.quavitra.mumudroidadapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavitra.ads.utils.Log;

public final class BannerRenderTask implements Runnable {
    public final BannerLoadCallback loadCallback;
    public final String materialUrl;
    public final String title;
    public final String subtitle;
    public final String url;
    public final String id;

    public BannerRenderTask(BannerLoadCallback loadCallback, String materialUrl, String title, String subtitle, String url, String id) {
        this.loadCallback = loadCallback;
        this.materialUrl = materialUrl;
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
        this.id = id;
    }

    @Override
    public final void run() {
        try {
            View adLayout = LayoutInflater.from(this.loadCallback.context).inflate(R.layout.layout_quavitra_banner_320x60, null);
            // Views are looked up by tag, so the layout must keep the tags adView, adpic, title,
            // intro and close.
            View adView = adLayout.findViewWithTag("adView");

            ImageView adPic = adView.findViewWithTag("adpic");
            TextView headline = adView.findViewWithTag("title");
            TextView body = adView.findViewWithTag("intro");
            ImageView closeButton = adView.findViewWithTag("close");

            // With no material URL, the image view keeps whatever the layout gives it.
            if (!TextUtils.isEmpty(this.materialUrl)) {
                Glide.with(this.loadCallback.context).load(this.materialUrl).into(adPic);
            }

            headline.setText(this.title);
            body.setText(this.subtitle);
            adView.setOnClickListener(new BannerClickListener(this));
            closeButton.setOnClickListener(new BannerCloseListener(this));
            this.loadCallback.group.removeAllViews();
            // adView is still a child of the inflated layout, so it is detached first. Otherwise
            // addView would throw IllegalStateException.
            if(adView.getParent()!= null) {
                ((ViewGroup)adView.getParent()).removeView(adView);
            }
            this.loadCallback.group.addView(adView);
            if (this.loadCallback.listener != null) {
                this.loadCallback.listener.onShow();
            }
        } catch (Exception e) {
            Log.e("Banner UI展示异常：" + e.getMessage());
            if (this.loadCallback.listener != null) {
                this.loadCallback.listener.onFailure(400, "Banner UI展示异常");
            }
        }

    }
}
