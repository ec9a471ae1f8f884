/*
 * Loads an ad configuration list through AdSdk, starts the ad SDKs it names, and shows banner and
 * full-screen "chaye" ads from an ordered list of AdItem entries. Each entry is tagged by unionId
 * as csjplatform, admob or custom. initAds records each SDK it starts in the static
 * initializedPlatforms set. showBanner and showChaye keep the list they were given and try its
 * first item. When that item's platform is unknown, its load fails, or a custom item lacks
 * required fields, showNextBannerAd or showNextChaye retries with the rest of the list. Request,
 * display and click events for present items go through ReportBuilder with the item's id.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ad.AdSdk;
import app.ad.callback.AdListCallback;
import app.ad.callback.ReportBuilder;
import app.ad.util.Logger;
import app.ad.model.AdItem;
import com.quavitra.ads.models.ReportType;

import app.config.AppInfo;

import cn.seltelor.adv2.R;
import cn.seltelor.timeview.MainApplication;
import cn.seltelor.timeview.WebActivity;
import cn.seltelor.timeview.activitysv2.ChayeActivity;
import cn.seltelor.utils.AppOpenManager;
import cn.seltelor.utils.PrefUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import util.DebugLog;

/**
 * Banner and chaye state live in instance fields, so each instance tracks its own waterfall, while
 * SDK start-up state is static and shared by all instances.
 */
public class AdSlotManager {
    /**
     * Set in the interstitial load callback and cleared on dismissal, on load failure and by
     * clearCachedAds.
     */
    public InterstitialAd interstitialAd;
    /**
     * Held so releaseBannerAds can destroy this AdView before the next banner is created.
     */
    private AdView adView = null;
    /**
     * Last csjplatform banner delivered by the SDK, kept so releaseBannerAds can destroy it.
     */
    private TTNativeExpressAd nativeExpressAd;
    /**
     * Held from the cached-video callback until clearCachedAds drops it.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;
    /**
     * Created by initAdmob only for the googleplay and samsung channels.
     */
    private static AppOpenManager appOpenManager;

    /**
     * Remaining chaye waterfall; its first element is the item currently being tried.
     */
    private List<AdItem> chayeAds;
    /**
     * Remaining banner waterfall; its first element is the item currently being tried.
     */
    private List<AdItem> bannerAds;

    /**
     * Passed to AdSdk.init and also used as the cache key, so the save in the success callback and
     * the read in initAds refer to the same entry.
     */
    private static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * Holds Platform.toString() names of SDKs whose init call returned without throwing; static,
     * so it spans all instances.
     */
    private static HashSet<String> initializedPlatforms = new HashSet<String>();

    /**
     * The constant names are compared, ignoring case, with AdItem.unionId through toString(), and
     * the same names appear in the platform list given to AdSdk.init.
     */
    public enum Platform{
        csjplatform,
        admob,
        custom,
    }
    public AdSlotManager() {

    }

    /**
     * Null or empty names give false without touching the set; otherwise this is a case-sensitive
     * membership test, so "Admob" would not match the stored "admob".
     */
    public static boolean isPlatformInitialized(String platform){
        if(TextUtils.isEmpty(platform)){
            return false;
        }
        return initializedPlatforms.contains(platform);
    }


    /**
     * Starts the ad config SDK, then the ad SDKs and the Kepler SDK unless the app is in
     * restricted mode on first launch. Any exception jumps to the single catch at the end, so
     * every SDK after the failing step stays uninitialised.
     */
    public static void initAds(Application mContext){
        try {
            // The server host comes from preferences and falls back to an empty string when none
            // was saved.
            String host = PrefUtils.getString(mContext, "geekappad_host", "");
            // The platform list uses the same names as the Platform constants. On success the
            // returned list, fresh or cached, is saved under APP_KEY, the key readCache uses
            // below; failure only logs.
            AdSdk.init(mContext, APP_KEY, AppInfo.channel,host, "custom,csjplatform,admob", MainApplication.isDebug(), new AdListCallback() {
                @Override
                public void onSuccess(List<AdItem> list, boolean fromCache) {
                    Logger.log("onSuccess isCache = " + fromCache);
                    MainApplication.getInstance().saveCache((ArrayList<AdItem>) list, APP_KEY);
                }

                @Override
                public void onFail(int code, String msg) {
                    Logger.log("onFail code = " + code +" msg = " +msg);
                }
            });
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // "isFirst" defaults to true, so a device that never stored the flag counts as a first
            // launch.
            boolean is_first = defaultSharedPreferences.getBoolean("isFirst",true);
            // Skipped only when both conditions hold. For example, restricted mode with isFirst
            // true starts nothing more; restricted mode with isFirst false starts everything.
            if (!AppInfo.isRestrictedMode() || !is_first) {
                // Reads the list last saved under APP_KEY; a null result skips the loop, and the
                // default IDs below are used.
                ArrayList<AdItem> ads = (ArrayList<AdItem>)(MainApplication.getInstance().readCache(APP_KEY));
                if(ads != null){
                    // The loop does not consult initializedPlatforms, so each csjplatform or admob
                    // item triggers its own init call. An item with a null unionId throws, and the
                    // catch ends initialisation.
                    for (AdItem ad : ads) {
                        if(ad.unionId.equalsIgnoreCase(Platform.csjplatform.toString())){
                            // The item's "AppId" field overrides the default app ID.
                            String appId = ad.optString("AppId","YOUR_CSJ_APP_ID");
                            initCsjSdk(mContext,appId,"时间悬浮框");
                        }else if(ad.unionId.equalsIgnoreCase(Platform.admob.toString())){
                            initAdmob(mContext);
                        }
                    }
                }
                // Runs when no cached item started this SDK or its init threw, and uses the
                // default app ID.
                if(!isPlatformInitialized(Platform.csjplatform.toString())) {
                    initCsjSdk(mContext, "YOUR_CSJ_APP_ID", "时间悬浮框");
                }
                if(!isPlatformInitialized(Platform.admob.toString())) {
                    initAdmob(mContext);
                }
                // Kepler start-up is asynchronous, and the listener only logs the outcome.
                KeplerApiManager.asyncInitSdk(mContext, "YOUR_KEPLER_APP_KEY", "YOUR_KEPLER_APP_SECRET", null, null, new AsyncInitListener() {
                    @Override public void onFailure() {
                        DebugLog.log("jdsdk","onFailure");
                    }
                    @Override public void onSuccess() {
                        DebugLog.log("jdsdk","onSuccess");
                    }
                });
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts Mobile Ads, creates the app-open manager for two channels and sets test devices.
     * admob is marked initialised right after initialize is called, before completion is reported
     * and before the request configuration is set.
     */
    private static void initAdmob(Application mContext){
        try
        {
            MobileAds.initialize(mContext,
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(@NonNull final InitializationStatus initializationStatus) {
                             Logger.log("onInitializationComplete");
                        }
                    });

            // The channel check is null-safe and ignores case, so "GooglePlay" also qualifies.
            if(AppInfo.channel != null && (AppInfo.channel.equalsIgnoreCase("googleplay") || AppInfo.channel.equalsIgnoreCase("samsung"))){
                appOpenManager = new AppOpenManager(mContext);
            }

            initializedPlatforms.add(Platform.admob.toString());

            // The test device list applies to every later request through
            // MobileAds.setRequestConfiguration.
            List<String> testDeviceIds = Arrays.asList("YOUR_TEST_DEVICE_ID");
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts TTAdSdk with asynchronous init. The name is added as soon as TTAdSdk.init returns,
     * not in success(), so isPlatformInitialized reports true even if fail() is called later.
     */
    private static void initCsjSdk(Application mContext,String appId,String appName ){
        try {
            // Notifications are off in restricted mode, and multi-process support is off.
            TTAdSdk.init(mContext,
                        new TTAdConfig.Builder()
                                .appId(appId)//穿山甲appId
                                .appName(appName)//app名称
                                .titleBarTheme(1)
                                .allowShowNotify(!AppInfo.isRestrictedMode())
                                .debug(MainApplication.isDebug())//测试阶段打开，可以通过日志排查问题
                                .directDownloadNetworkType(0)
                                .supportMultiProcess(false)//是否支持多进程，true支持
                                .asyncInit(true)
                                .customController(new TTCustomController() {
                                    // Grants Wi-Fi state but refuses external writes, location and
                                    // phone state, and returns no IMEI or location provider; OAID,
                                    // MAC address and alist keep the superclass behaviour.
                                    @Override
                                    public boolean isCanUseWifiState() {
                                        return true;
                                    }

                                    @Override
                                    public boolean isCanUseWriteExternal() {
                                        return false;
                                    }

                                    @Override
                                    public String getDevOaid() {
                                        return super.getDevOaid();
                                    }

                                    @Override
                                    public String getDevImei() {
                                        return null;
                                    }

                                    @Override
                                    public boolean isCanUseLocation() {
                                        return false;
                                    }

                                    @Override
                                    public LocationProvider getTTLocation() {
                                        return null;
                                    }

                                    @Override
                                    public boolean isCanUsePhoneState() {
                                        return false;
                                    }

                                    @Override
                                    public String getMacAddress() {
                                        return super.getMacAddress();
                                    }

                                    @Override
                                    public boolean alist() {
                                        return super.alist();
                                    }
                                }).build(), new TTAdSdk.InitCallback() {
                            @Override
                            public void success() {
                                Logger.log("success");
                            }

                            @Override
                            public void fail(int i, String s) {
                                Logger.log("fail: i = " + i +", s = " + s );
                            }
                        }
                );
            initializedPlatforms.add(Platform.csjplatform.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the url in the Kepler web view with the AdSdk user id attached as "gaduserid". When
     * the status callback reports code 3, the same url is opened in WebActivity with the menu
     * shown. Exceptions are printed and otherwise ignored.
     */
    public static void openJdPage(String url){
        try
        {
            KeplerAttachParameter keplerAttachParameter = new KeplerAttachParameter();
            keplerAttachParameter.putKeplerAttachParameter("gaduserid", AdSdk.getUserId());
            KeplerApiManager.getWebViewService().openAppWebViewPage(MainApplication.getInstance(), url, keplerAttachParameter, new OpenAppAction() {
                @Override
                public void onStatus(final int code, String url) {
                    DebugLog.log("jdsdk","code = " + code + ", url = " + url);
                    if (code == 3) {
                        try {
                            final Intent mIntent = new Intent(MainApplication.getInstance(), WebActivity.class);
                            mIntent.putExtra("url", url);
                            mIntent.putExtra("showMenu", "1");
                            // The start comes from the application context rather than an
                            // Activity, so NEW_TASK is needed for startActivity to succeed.
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MainApplication.getInstance().startActivity(mIntent);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Destroys both banner holders and nulls them, so a second call or the next banner does not
     * destroy the same object again.
     */
    public void releaseBannerAds(){
        try {
            if (nativeExpressAd != null) {
                nativeExpressAd.destroy();
                nativeExpressAd = null;
            }

            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only drops the references; neither ad object is destroyed here.
     */
    public void clearCachedAds(){
        try {
            fullScreenVideoAd =  null;
            interstitialAd = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances the banner waterfall by one step. With [csj, admob, custom], a csj failure retries
     * with [admob, custom], then with [custom]. When that last item fails, the size check stops
     * and the container is left as it was.
     */
    private void showNextBannerAd(Activity mActivity,LinearLayout adContainer){
        if(bannerAds != null && bannerAds.size() > 1){
            // The release comes before the retry, so the failed item's objects are destroyed
            // before new ones take the fields.
            releaseBannerAds();
            // subList is a view over the original list, so repeated steps nest views rather than
            // copying.
            showBanner(bannerAds.subList(1,bannerAds.size()),mActivity,adContainer);
        }
    }

    public void showBanner(List<AdItem> adItemList, Activity mActivity, LinearLayout adContainer){
        // Stored before dispatching, so any failure callback advances from this list.
        bannerAds = adItemList;
        try {
            // A null or empty list falls back to a csjplatform banner with the default code ID and
            // no item, so nothing is reported for it.
            if (adItemList != null && adItemList.size() > 0) {
                AdItem ad = adItemList.get(0);
                if(ad.unionId.equalsIgnoreCase(Platform.csjplatform.toString())){
                    Logger.log("show banner " + ad.unionId);
                    showCsjBanner(ad,mActivity,adContainer,"YOUR_CSJ_BANNER_CODE_ID");
                }else if(ad.unionId.equalsIgnoreCase(Platform.admob.toString())){
                    Logger.log("show banner " + ad.unionId);
                    showAdmobBanner(ad,mActivity,adContainer,"YOUR_ADMOB_BANNER_UNIT_ID");
                }else if(ad.unionId.equalsIgnoreCase(Platform.custom.toString())){
                    Logger.log("show banner " + ad.unionId);
                    showCustomBanner(ad,mActivity,adContainer);
                }else {
                    // An unknown unionId is skipped without loading anything.
                    showNextBannerAd(mActivity,adContainer);
                }
            } else {
                showCsjBanner(null,mActivity,adContainer,"YOUR_CSJ_BANNER_CODE_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    //穿山甲
    private void showCsjBanner(final AdItem ad, final Activity mActivity, LinearLayout adContainer, String defaultCodeId) {
        // Requests one express banner using the item's "UnitId" or the default code ID, sized from
        // its "width" and "height" fields (default 300 by 150). Load errors advance the waterfall,
        // but an empty result or a render failure stops here. The view is added only after render
        // succeeds.
        try {
            String codeId = defaultCodeId;
            final int defaultWidth = 300;
            final int defaultHeight = 150;
            if (ad != null) {
                codeId = ad.optString("UnitId", defaultCodeId);
            }
            int width = defaultWidth;
            if (ad != null) {
                width = ad.optInt("width", defaultWidth);
            }
            int height = defaultHeight;
            if (ad != null) {
                height = ad.optInt("height", defaultHeight);
            }
            // A fresh loader is created from the Activity on each call.
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
            // 创建广告请求参数AdSlot,具体参数含义参考文档
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(width, height)
                    .setAdCount(1)
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .build();
            mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    Logger.log("showBannerOfCsj onError: code = " + code + ", message = " + message);
                    showNextBannerAd(mActivity,adContainer);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // A null or empty result returns without advancing to the next item.
                    if (ads == null || ads.size() <= 0) {
                        return;
                    }
                    // Kept in the field so releaseBannerAds can destroy it when the waterfall
                    // moves on.
                    nativeExpressAd = ads.get(0);
                    nativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            Logger.log("onAdClicked");
                            if (ad != null) {
                                new ReportBuilder()
                                        .setSrcId(ad.id)
                                        .setReportType(ReportType.click)
                                        .report();
                            }
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            Logger.log("onAdShow");
                            if (ad != null) {
                                new ReportBuilder()
                                        .setSrcId(ad.id)
                                        .setReportType(ReportType.display)
                                        .report();
                            }
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            Logger.log("onRenderFail: code = " + code + ", msg = " + msg);
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            // 返回view的宽高 单位 dp
                            if (adContainer != null) {
                                // Old content is removed first, so the container holds only this
                                // banner.
                                adContainer.removeAllViews();
                                adContainer.addView(view);
                            }
                        }
                    });
                    // Bound before render, so a dislike chosen on this banner clears the same
                    // container it is added to.
                    bindDislikeCallback(nativeExpressAd, mActivity, adContainer);
                    nativeExpressAd.render();// render主动调用后才会返回回调
                }
            });
            // The request report follows the load call directly, whatever the outcome, and is
            // skipped when no item was given.
            if (ad != null) {
                new ReportBuilder()
                        .setSrcId(ad.id)
                        .setReportType(ReportType.request)
                        .report();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //自制横幅
    public void showCustomBanner(final AdItem  ad, final Activity activity,final LinearLayout adContainer) {
        // Builds a banner from the item's "title", "intro", "pic" and "url" fields. Both url and
        // title must be non-empty, or the waterfall moves on. A null item yields empty fields and
        // so also moves on.
        try
        {
            String title  = "";
            if(ad != null){
                title = ad.optString("title", "");
            }
            String intro = "";
            if(ad != null){
                intro = ad.optString("intro","");
            }
            String bannerUrl = "";
            if(ad  != null){
                bannerUrl = ad.optString("pic","");
            }
            String url = "";
            if(ad != null){
                url = ad.optString("url","");
            }
            // Sent with every report from this banner; empty when the field is absent.
            final String customId  = ad != null ? ad.optString("customid","") : "";
            if(TextUtils.isEmpty(url)  || TextUtils.isEmpty(title)){
                Logger.log("showBannerOfCustom title is null or url is null!");
                showNextBannerAd(activity,adContainer);
                return;
            }
            // Child views are found by tag, not id, so the layout must tag them "adpic", "title",
            // "intro" and "close".
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_custom_banner,null);
            ImageView picView = view.findViewWithTag("adpic");
            TextView titleView = view.findViewWithTag("title");
            TextView introView = view.findViewWithTag("intro");
            TextView closeView = view.findViewWithTag("close");

            final String linkUrl = url;
            final String linkTitle = title;
            // Loading with the application context keeps the image request independent of this
            // Activity's lifecycle.
            Glide.with(activity.getApplicationContext()).load(bannerUrl).into(picView);
            titleView.setText(title);
            introView.setText(intro);
            view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    try
                    {
                        if (linkUrl.toLowerCase().startsWith("http:") || linkUrl.toLowerCase().startsWith("https:")) {
                            if(linkUrl.contains(".jd.com")){
                                openJdPage(linkUrl);
                            }else{
                                Intent mIntent = new Intent(activity, WebActivity.class);
                                mIntent.putExtra("title", linkTitle);
                                mIntent.putExtra("url", linkUrl);
                                mIntent.putExtra("showMenu", "1");
                                activity.startActivity(mIntent);
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(linkUrl));
                            activity.startActivity(intent);
                        }
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    // The click report runs after the navigation attempt, even when that attempt
                    // threw.
                    if(ad != null){
                        new ReportBuilder()
                                .setSrcId(ad.id)
                                .setCustomId(customId)
                                .setReportType(ReportType.click)
                                .report();
                    }

                }
            });
            // Close clears the whole container, not just this view.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adContainer.removeAllViews();
                }
            });
            adContainer.removeAllViews();
            adContainer.addView(view);
            // Display is reported when the view is attached, not when the picture finishes
            // loading.
            if(ad != null){
                new ReportBuilder()
                        .setSrcId(ad.id)
                        .setCustomId(customId)
                        .setReportType(ReportType.display)
                        .report();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Admob横幅
    private void showAdmobBanner(final AdItem ad, final Activity mActivity, LinearLayout adContainer, String defaultCodeId) {
        // Creates an AdView for the item's "UnitId" or the default unit, with a size chosen from
        // its "height" field. Display is reported in onAdLoaded, and a load failure advances the
        // waterfall.
        try {
            String codeId = defaultCodeId;
            if (ad != null) {
                codeId = ad.optString("UnitId", defaultCodeId);
            }
            final int defaultHeight = 50;
            int height = defaultHeight;
            if(ad != null){
                height = ad.optInt("height",defaultHeight);
            }
            // Stored in the field so releaseBannerAds destroys it before the next AdView is made.
            adView = new AdView(mActivity);
            // Only 50, 100 and 250 map to fixed sizes. Any other value, for example 90, uses the
            // anchored adaptive size, and if that is null no size is set.
            if(height == 50){
                adView.setAdSize(AdSize.BANNER);
            }else if(height == 100){
                adView.setAdSize(AdSize.LARGE_BANNER);
            }else if(height == 250){
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            }else {
                AdSize adSize  = getAdaptiveBannerSize(mActivity);
                if(adSize != null){
                    adView.setAdSize(adSize);
                }
            }
            adView.setAdUnitId(codeId);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Logger.log("onAdLoaded");
                    if (ad != null) {
                        new ReportBuilder()
                                .setSrcId(ad.id)
                                .setReportType(ReportType.display)
                                .report();
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    Logger.log("onAdFailedToLoad: " + error.getMessage());
                    showNextBannerAd(mActivity,adContainer);
                }

                @Override
                public void onAdClicked() {
                    Logger.log("onAdClicked");
                    if (ad != null) {
                        new ReportBuilder()
                                .setSrcId(ad.id)
                                .setReportType(ReportType.click)
                                .report();
                    }

                }

                @Override
                public void onAdClosed() {
                    Logger.log("onAdClosed");
                }

                @Override
                public void onAdOpened() {
                    Logger.log("onAdOpened");
                }
            });
            // The view goes into the container before loading, so it fills in place once the ad
            // arrives.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The request report is sent right after loadAd, whatever the outcome.
            if (ad != null) {
                new ReportBuilder()
                        .setSrcId(ad.id)
                        .setReportType(ReportType.request)
                        .report();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the screen width to dp for an anchored adaptive size: 1080 pixels at density 2.75
     * gives 392.7, truncated to 392. Any exception returns null.
     */
    private AdSize getAdaptiveBannerSize(Activity activity){
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            int adWidth = (int)(widthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(activity, adWidth);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like showBanner for full-screen ads, except that a null or empty list shows nothing
     * and has no default fallback. The container is only passed on to the waterfall and to
     * showCustomChaye.
     */
    public void showChaye(List<AdItem> adItemList, Activity mActivity, LinearLayout adContainerV) {
        chayeAds = adItemList;
        try {
            if(adItemList != null && adItemList.size() > 0){
                AdItem ad = adItemList.get(0);
                if(ad.unionId.equalsIgnoreCase(Platform.csjplatform.toString())){
                    Logger.log("show chaye " + ad.unionId);
                    showCsjChaye(ad,mActivity,adContainerV,"YOUR_CSJ_CHAYE_CODE_ID");
                }else if(ad.unionId.equalsIgnoreCase(Platform.admob.toString())){
                    Logger.log("show chaye " + ad.unionId);
                    showAdmobChaye(ad,mActivity,adContainerV,"YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
                }else if(ad.unionId.equalsIgnoreCase(Platform.custom.toString())){
                    Logger.log("show chaye " + ad.unionId);
                    // Custom items have no code ID, so an empty one is passed.
                    showCustomChaye(ad,mActivity,adContainerV,"");
                }else {
                    // An unknown unionId is skipped without loading anything.
                    showNextChaye(mActivity,adContainerV);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears cached full-screen references and retries with the list minus its head; nothing
     * happens when one item or none remains.
     */
    public  void showNextChaye(Activity mActivity,LinearLayout adContainerV){
        if(chayeAds != null && chayeAds.size() > 1){
            clearCachedAds();
            showChaye(chayeAds.subList(1,chayeAds.size()),mActivity,adContainerV);
        }
    }

    //插叶广告
    public void showAdmobChaye(final AdItem ad,
                                      final Activity mActivity, LinearLayout adContainerV, String defaultCodeId) {
        // Loads an interstitial for the item's "UnitId" or the default unit and shows it as soon
        // as it loads. Display is reported when full-screen content appears, and the reference is
        // dropped on dismissal.
        try {
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    if (ad != null) {
                        new ReportBuilder()
                                .setSrcId(ad.id)
                                .setReportType(ReportType.display)
                                .report();
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    interstitialAd = null;
                }
            };
            String codeId = defaultCodeId;
            if (ad != null) {
                codeId = ad.optString("UnitId", defaultCodeId);
            }
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(mActivity, codeId,adRequest,
                    new InterstitialAdLoadCallback() {
                        // The parameter named ad here is the loaded InterstitialAd and hides the
                        // outer AdItem of the same name.
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            interstitialAd = ad;
                            // The callback is attached before show, so the display event reaches
                            // the report.
                            interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                            interstitialAd.show(mActivity);
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Logger.log("onAdFailedToLoad: " + loadAdError.getMessage());
                            // The reference is cleared before moving to the next item.
                            interstitialAd = null;
                            showNextChaye(mActivity,adContainerV);
                        }
                    });

            // The request report follows the load call directly and is skipped without an item.
            if (ad != null) {
                new ReportBuilder()
                        .setSrcId(ad.id)
                        .setReportType(ReportType.request)
                        .report();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //穿山甲
    public void showCsjChaye(final AdItem ad,
                                    final Activity mActivity, LinearLayout adContainerV, String defaultCodeId) {
        // Loads one full-screen video for the item's "UnitId" or the default code ID, and load
        // errors advance the waterfall. The video is shown from the cached callback that receives
        // it, using the HOME_OPEN_BONUS scene, with display and bar-click reports.
        try {
            String codeId = defaultCodeId;
            if (ad != null) {
                codeId = ad.optString("UnitId", defaultCodeId);
            }
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
            // 创建广告请求参数AdSlot,具体参数含义参考文档
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .build();

            mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

                @Override
                public void onError(int code, String message) {
                    Logger.log("showChayeOfCsj onError: code = " + code + ", message = " + message);
                    showNextChaye(mActivity,adContainerV);
                }

                // Left empty; showing waits for the cached overload that receives the video.
                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {

                }

                @Override
                public void onFullScreenVideoCached() {

                }

                // Only this overload shows the video; the no-argument one above does nothing.
                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd videoAd) {
                    fullScreenVideoAd = videoAd;
                    if (fullScreenVideoAd != null) {
                        fullScreenVideoAd
                                .setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                                    @Override
                                    public void onAdShow() {
                                        if (ad != null) {
                                            new ReportBuilder()
                                                    .setSrcId(ad.id)
                                                    .setReportType(ReportType.display)
                                                    .report();
                                        }
                                    }

                                    @Override
                                    public void onAdVideoBarClick() {
                                        if (ad != null) {
                                            new ReportBuilder()
                                                    .setSrcId(ad.id)
                                                    .setReportType(ReportType.click)
                                                    .report();
                                        }
                                    }

                                    @Override
                                    public void onAdClose() {

                                    }

                                    @Override
                                    public void onVideoComplete() {

                                    }

                                    @Override
                                    public void onSkippedVideo() {

                                    }
                                });
                        // The listener is set just before, so onAdShow reaches the display report.
                        fullScreenVideoAd.showFullScreenVideoAd(mActivity, TTAdConstant.RitScenes.HOME_OPEN_BONUS, null);
                    }
                }
            });


            // The request report follows the load call directly and is skipped without an item.
            if (ad != null) {
                new ReportBuilder()
                        .setSrcId(ad.id)
                        .setReportType(ReportType.request)
                        .report();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //自制插叶广告
    public void  showCustomChaye(AdItem ad,final  Activity activity,final  LinearLayout adContainer,String defaultCodeId){
        // Downloads the item's "pic" to a file, then opens ChayeActivity with the item's fields
        // and the file's path. Here url and pic must be non-empty while title may be empty, unlike
        // the custom banner; otherwise the waterfall advances. Only the request is reported in
        // this method.
        try
        {
            // An absent item gives an empty id, which also suppresses the request report below.
            final String srcID  = ad != null ? ad.id : "";
            String title  = "";
            if(ad != null){
                title = ad.optString("title", "");
            }
            String intro = "";
            if(ad != null){
                intro = ad.optString("intro","");
            }
            String bannerUrl = "";
            if(ad  != null){
                bannerUrl = ad.optString("pic","");
            }
            String url = "";
            if(ad != null){
                url = ad.optString("url","");
            }
            final String customId  = ad != null ? ad.optString("customid","") : "";
            if(TextUtils.isEmpty(url)  || TextUtils.isEmpty(bannerUrl)){
                Logger.log("showChayeOfCustom title is null or url is null!");
                showNextChaye(activity,adContainer);
                return;
            }

            final String  linkTitle = title;
            final String  linkIntro = intro;
            final String linkUrl = url;
            // asFile with DATA disk caching keeps the source bytes on disk so a path can be
            // passed, and the memory cache is skipped because only the file is used. preload runs
            // the load without a view, and a load failure only prints without advancing the
            // waterfall.
            Glide.with(MainApplication.getInstance()).asFile().load(bannerUrl).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA)).listener(new RequestListener<File>() {
                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    try {
                        if(resource != null){
                            Intent intent = new Intent(activity, ChayeActivity.class);
                            intent.putExtra("srcid",srcID);
                            intent.putExtra("title", linkTitle);
                            intent.putExtra("intro", linkIntro);
                            intent.putExtra("pic", resource.getAbsolutePath());
                            intent.putExtra("url", linkUrl);
                            intent.putExtra("customid", customId);
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning false lets Glide carry on and deliver the result to its target as
                    // usual.
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    e.printStackTrace();
                    return false;
                }
            }).preload();
            // The request is reported only when the item had an id.
            if(!TextUtils.isEmpty(srcID)){
                new ReportBuilder()
                        .setSrcId(srcID)
                        .setCustomId(customId)
                        .setReportType(ReportType.request)
                        .report();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the given container when a dislike reason is chosen; cancel only logs, and show does
     * nothing.
     */
    private void bindDislikeCallback(final TTNativeExpressAd nativeExpressAd,
                                             final Activity mActivity, final ViewGroup adContainer) {
        try {
            nativeExpressAd.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    Logger.log("点击 " + value);
                    // 用户选择不喜欢原因后，移除广告展示
                    adContainer.removeAllViews();
                    if (enforce) {
                        Logger.log("模版Banner 穿山甲sdk强制将view关闭了");
                    }
                }

                @Override
                public void onCancel() {
                    Logger.log("点击取消 ");
                }

                @Override
                public void onShow() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
