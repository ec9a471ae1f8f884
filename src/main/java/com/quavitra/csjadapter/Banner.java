/*
 * Loads one express banner through the com.bytedance open ad SDK and, once it renders, puts its
 * view into a container the caller passes in, forwarding load, show, click and failure events to a
 * BannerListener. showBanner builds the ad slot from AdSrc values. The load callback keeps the
 * first returned ad in expressAd and attaches interaction, dislike and download listeners before
 * calling render. Only a successful render fills the container, and destroyBanner releases
 * whatever ad the last load stored.
 */
package com.quavitra.csjadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.quavitra.ads.adapter.BannerAdapter;
import com.quavitra.ads.adapter.BaseAdapter;
import com.quavitra.ads.core.Constants;
import com.quavitra.ads.listeners.BannerListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.Union;
import com.quavitra.ads.models.UnionID;
import com.quavitra.ads.utils.DisplayUtils;
import com.quavitra.ads.utils.Log;

import java.util.List;

public class Banner implements BannerAdapter {
    /**
     * Shared instance that Init.preInit registers with GAD.
     */
    public static final Banner instance = new Banner();
    /**
     * Listener from the most recent showBanner call; the load callbacks mostly use the captured
     * method parameter, and only the null-ad branch reads this field.
     */
    public BannerListener listener;
    /**
     * First ad from the last successful load, later released by destroyBanner.
     */
    public TTNativeExpressAd expressAd;
    public boolean loaded = false;

    /**
     * Shows a long toast only when Constants.isDev is set; any exception from the toast is printed
     * and ignored, so this debug aid never breaks its caller.
     */
    public static void showToast(Activity activity, String msg){
        if (Constants.isDev){
            try{
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public Union getUnion() {
        return new Union(UnionID.csjplatform);
    }

    @Override
    public <T extends BaseAdapter> T createAdapter() {
        return (T) new Banner();
    }

    @Override
    public void showBanner(final Activity activity, AdSrc src, final ViewGroup container, BannerListener listener) {
        this.listener = listener;

        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // UnitId names the ad slot; width and height are in dp, default to 300 by 150, and are
        // converted to pixels for the requested image size.
        String slotId = src.getStr("UnitId");
        int width = src.getInt("width", 300);
        int height = src.getInt("height", 150);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(DisplayUtils.dp2px(activity, width), DisplayUtils.dp2px(activity, height))
                //广告数量
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        // The load is asynchronous, so showBanner returns at once and every outcome arrives
        // through this listener, with all failures reported as code 400.
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(getUnion() + " onError code=" + code + ",message=" + message);

                if (listener!=null){
                    // Appending "" turns a null message into the text "null" rather than passing
                    // null on.
                    listener.onFailure(400, message + "");
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                Log.i(getUnion()+" onNativeExpressAdLoad");

                // Only the first ad is used even if several come back; setAdCount(1) above asks
                // for one.
                if (list!=null && list.size()>0){
                    expressAd = list.get(0);
                    if (expressAd != null) {
                        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                Log.i(getUnion() + " onAdClicked");
                                if (listener != null) {
                                    listener.onClick();
                                }
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                Log.i(getUnion() + " onAdShow()");
                                if (listener != null) {
                                    listener.onShow();
                                }
                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                                Log.e(getUnion() + " onRenderFail code=" + code + ", message=" + msg);

                                if (listener != null) {
                                    listener.onFailure(400, "csj render fail: code=" + code + ",message=" + msg);
                                }
                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                Log.i(getUnion() + " onRenderSuccess");
                                if (listener != null) {
                                    // onLoad receives the rendered view before it is attached; the
                                    // container is then cleared, so a repeated render leaves just
                                    // one banner in it.
                                    listener.onLoad(view);
                                }

                                container.removeAllViews();
                                container.addView(view);
                            }
                        });

                        expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                            @Override
                            public void onShow() {}

                            @Override
                            public void onSelected(int position, String value, boolean enforce) {
                                Log.i(getUnion() + " " + position + "," + value + "," + enforce);
                                container.setVisibility(View.GONE);
                            }

                            @Override
                            public void onCancel() {}
                        });

                        //调用render方法后sdk才会开始展示广告
                        expressAd.render();

                        // The download listener is attached only for ads whose interaction
                        // downloads an app, and each of its callbacks only logs.
                        if (expressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                            expressAd.setDownloadListener(new TTAppDownloadListener() {
                                @Override
                                public void onIdle() {
                                    Log.i(getUnion() + " onIdle");
                                }

                                @Override
                                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                    Log.i(getUnion() + " " + totalBytes + "," +currBytes+"," +fileName+","+appName);
                                }

                                @Override
                                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                    Log.i(getUnion() + " " + totalBytes + "," +currBytes+"," +fileName+","+appName);
                                }

                                @Override
                                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                    Log.i(getUnion() + " " + totalBytes + "," +currBytes+"," +fileName+","+appName);
                                }

                                @Override
                                public void onInstalled(String fileName, String appName) {
                                    Log.i(getUnion() + " " + fileName + "," + appName);
                                }

                                @Override
                                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                    Log.i(getUnion() + " " +totalBytes + "," + fileName + "," + appName);
                                }
                            });
                        }
                    } else {
                        if (Banner.this.listener != null) {
                            Banner.this.listener.onFailure(400, "csj mBannerAd is null");
                        }
                    }
                }else{
                    // A null or empty ad list is reported as code 400 with no message.
                    if (listener!=null){
                        listener.onFailure(400, "");
                    }
                }
            }
        });
    }

    @Override
    public void destroyBanner() {
        if (expressAd !=null){
            expressAd.destroy();
        }
    }
}
