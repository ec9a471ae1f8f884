/*
 * Handles the close button: clears the banner's container, then calls onClose. No report is sent.
 */
package com.quavitra.mumudroidadapter;

import android.view.View;

public final class BannerCloseListener implements View.OnClickListener {
    public final BannerRenderTask renderTask;

    public BannerCloseListener(BannerRenderTask renderTask) {
        this.renderTask = renderTask;
    }

    @Override
    public final void onClick(View view) {
        this.renderTask.loadCallback.group.removeAllViews();
        if (this.renderTask.loadCallback.listener != null) {
            this.renderTask.loadCallback.listener.onClose();
        }

    }


}
