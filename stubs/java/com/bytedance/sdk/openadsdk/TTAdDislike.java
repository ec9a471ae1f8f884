// Stand-in for the CSJ ads SDK (com.bytedance.sdk.openadsdk), which no registry serves: never filled.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
