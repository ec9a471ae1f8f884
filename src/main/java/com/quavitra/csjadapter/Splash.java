/*
 * Loads a full-screen splash ad through the CSJ SDK and puts its view into a container supplied by
 * the caller. Show, click, close and failure events go to a SplashListener. showSplash only starts
 * an asynchronous load. The SDK callbacks then store the returned CSJSplashAd in the splashAd
 * field. destroySplash tears down that stored ad's mediation manager, so it has an effect only
 * after a load or render callback has run.
 */
package com.quavitra.csjadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.quavitra.ads.adapter.BaseAdapter;
import com.quavitra.ads.adapter.SplashAdapter;
import com.quavitra.ads.listeners.SplashListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.Union;
import com.quavitra.ads.models.UnionID;
import com.quavitra.ads.utils.DisplayUtils;
import com.quavitra.ads.utils.Log;

public class Splash implements SplashAdapter {
    /**
     * Shared instance. createAdapter hands out separate objects, and each one keeps its own
     * splashAd.
     */
    public static final Splash instance = new Splash();
    /**
     * Set by the SDK callbacks on load success, render success and render failure, and read by
     * destroySplash. It stays null until one of those callbacks runs.
     */
    public CSJSplashAd splashAd;


    @Override
    public Union getUnion() {
        return new Union(UnionID.csjplatform);
    }

    @Override
    public <T extends BaseAdapter> T createAdapter() {
        // Unchecked cast: the caller's T decides the static type, so asking for a type that Splash
        // does not implement fails with a ClassCastException at the caller's assignment.
        return (T) new Splash();
    }

    @Override
    public void showSplash(Activity activity, AdSrc adSrc, ViewGroup container, final SplashListener splashListener) {
        try {
            TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
            String unitId = adSrc.getStr("UnitId");
            // Falls back to 4000 when the source has no timeout. The value is passed as the last
            // argument of loadSplashAd.
            int timeout = adSrc.getInt("timeout",4000);
            // The full screen size in pixels is requested as the accepted image size, so the
            // creative is sized for the whole display rather than for the container.
            int width = DisplayUtils.getScreenWidthPixels(activity);
            int height = DisplayUtils.getScreenHeightPixels(activity);
            ttAdNative.loadSplashAd(new AdSlot.Builder().setCodeId(unitId).setImageAcceptedSize(width, height).build(), new TTAdNative.CSJSplashAdListener() {
                @Override
                public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                    // Loading alone displays nothing; the view is attached only once rendering
                    // succeeds.
                    splashAd = csjSplashAd;

                }

                @Override
                public void onSplashLoadFail(CSJAdError csjAdError) {
                    if(splashListener != null){
                        // Load and render failures are both reported as code 400 with the SDK's
                        // message. The SDK's own error code is not passed on.
                        splashListener.onFailure(400,csjAdError.getMsg());
                    }
                }

                @Override
                public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                    splashAd = csjSplashAd;
                    // The event listener is attached only after render success, so show, click and
                    // close events are relayed only for ads that rendered.
                    csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                        @Override
                        public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                            if(splashListener != null){
                                splashListener.onShow();
                            }
                        }

                        @Override
                        public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                            if(splashListener != null){
                                splashListener.onClick();
                            }
                        }

                        @Override
                        public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                            if(splashListener != null){
                                splashListener.onClose();
                            }
                        }
                    });
                    View splashView = csjSplashAd.getSplashView();
                    // Clearing the container first leaves the splash view as its only child, even
                    // when the container is reused.
                    container.removeAllViews();
                    container.addView(splashView);
                }

                @Override
                public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                    splashAd = csjSplashAd;
                    if(splashListener != null){
                        splashListener.onFailure(400,csjAdError.getMsg());
                    }
                }
            }, timeout);
        } catch (Exception e) {
            // Only exceptions thrown while building the request or starting the load land here.
            // Callbacks that run after showSplash returns are outside this block.
            Log.e(getUnion()+" showSplash Exception: "+e.getClass().getSimpleName());
            if(splashListener != null){
                splashListener.onFailure(400,getUnion()+" showSplash Exception: "+e.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void destroySplash() {
        // Both checks avoid a NullPointerException when no ad was stored or the stored ad has no
        // mediation manager.
        if(splashAd != null && splashAd.getMediationManager() != null){
            splashAd.getMediationManager().destroy();
        }
    }
}
