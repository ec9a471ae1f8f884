// Stand-in for the CSJ ads SDK (com.bytedance.sdk.openadsdk), which no registry serves: never filled.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
