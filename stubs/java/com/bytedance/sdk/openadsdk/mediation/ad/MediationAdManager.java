// Stand-in for the CSJ ads SDK (com.bytedance.sdk.openadsdk), which no registry serves: never filled.
package com.bytedance.sdk.openadsdk.mediation.ad;

/**
 * What getMediationManager() of a loaded ad hands out.
 */
public interface MediationAdManager {
    boolean isReady();

    void destroy();
}
