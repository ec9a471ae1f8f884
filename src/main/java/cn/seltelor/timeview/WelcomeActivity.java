/*
 * Shows a launch splash screen, sometimes with an ad, and then opens the main tab activity with
 * any deep-link or push data attached. onCreate prefetches the splash ad list into the application
 * cache and builds the target intent. It then either shows the splash at once or waits for a
 * remote config fetch, with a 3750 ms fallback. showSplashAd uses the first cached item to choose
 * between the SDK splash and a custom image splash. Most exit paths go through postFinishDelayed,
 * which reposts the single launchRunnable, and finishRunnable is a 10 second safety net that a
 * displayed ad cancels.
 */
package cn.seltelor.timeview;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ad.model.AdItem;
import com.quavitra.ads.models.ReportType;
import app.ad.callback.AdListCallback;
import app.ad.callback.BasicQueryBuilder;
import app.ad.callback.ReportBuilder;
import app.lib.ad.util.DeviceInfo;
import app.lib.ad.util.DisplayUtils;
import app.ad.util.Logger;
import app.ads.AdSlotManager;
import app.lib.common.AppVersion;
import app.lib.common.ConfigLoader;
import app.config.AppInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WelcomeActivity extends Activity {
    /**
     * Posted from onCreate. It reads the shared intent field, so that field must be built before
     * this runs.
     */
    public Runnable showSplashRunnable = new Runnable() {
        @Override
        public void run() {
            // The config result and the 3750 ms fallback both post this; only the first one shows
            // the splash.
            if (splashRequested) {
                return;
            }
            splashRequested = true;
            try{
                showSplashAd(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    //漏掉回调的兜底，最大容忍时长10秒
    public Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                // This only queues launchRunnable, so if a launch is already pending it is pushed
                // back to 500 ms from now rather than run twice.
                finishSplash();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Key under which onCreate caches the fetched splash item list and under which showSplashAd
     * and the SDK load-fail path read it back. The same value is sent as the unit id of the
     * prefetch query.
     */
    private final String adUnitKey = "UNIT220226VLSZFSTFUQ";
    /**
     * Created while the activity is constructed on the main thread, so every runnable posted here
     * runs on the UI thread.
     */
    private Handler handler = new Handler();
    //记录开屏广告开始时间，如果超时，就不显示开屏了，直接进入主页
    private long startTime = 0;
    private LinearLayout adContainer = null; //开屏容器
    public boolean stopped = false;
    /**
     * Set by the first run of showSplashRunnable, so the splash flow starts at most once.
     */
    private boolean splashRequested = false;
    public Intent intent = null;

    //展示穿山甲开屏
    private void loadCsjSplash(final AdItem adItem) {
        try {
            String adPosition = "887736719";//广告位id
            if(adItem != null){
                // An item without a "UnitId" option falls back to the same default slot id used
                // when no item is given.
                adPosition = adItem.optString("UnitId", "887736719");
            }
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
            // The screen size is passed both in pixels, for image ads, and converted to dp, for
            // template ads.
            final int screenWidthPX = DisplayUtils.getScreenWidth(this);
            final int screenHeightPX = DisplayUtils.getScreenHeight(this);
            final float screenWidthDP = DisplayUtils.pxToDp(this, screenWidthPX);
            final float screenHeightDP = DisplayUtils.pxToDp(this, screenHeightPX);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adPosition)
                    .setImageAcceptedSize(screenWidthPX, screenHeightPX)
                    .setExpressViewAcceptedSize(screenWidthDP, screenHeightDP) //模板广告期望的大小,单位dp
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .setAdCount(1)
                    .build();
            // Kept in the field so that launchRunnable can clear the ad views before leaving.
            adContainer = this.findViewById(R.id.adContent);
            // The trailing 4000 is the load timeout in milliseconds handed to the SDK.
            mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                @Override
                public void onSplashLoadFail(CSJAdError csjAdError) {
                    if(csjAdError != null){
                        Logger.log("loadCsj 开屏 onSplashLoadFail: code = " + csjAdError.getCode() + ", msg = " + csjAdError.getMsg());
                    }else{
                        Logger.log("loadCsj 开屏 onSplashLoadFail");
                    }
                    // startTime is set at the end of onCreate. A failure more than 3000 ms after
                    // it launches the main screen, while an earlier failure tries a cached custom
                    // item instead.
                    if(Math.abs(System.currentTimeMillis() - startTime) > 3000){
                        finishSplash();
                    }else{
                        boolean success = false;
                        ArrayList<AdItem> items = (ArrayList<AdItem>)MainApplication.getInstance().getCache(adUnitKey);
                        if(items != null){
                            for (int i = 0; i < items.size(); i++) {
                                AdItem item = items.get(i);
                                // The scan stops at the first item whose unionId matches custom.
                                // With no such item or no cached list, success stays false and the
                                // main screen is launched.
                                if(item.unionId.equalsIgnoreCase(AdSlotManager.Platform.custom.toString())){
                                    showCustomSplash(item);
                                    success = true;
                                    break;
                                }
                            }
                        }
                        if(!success){
                            finishSplash();
                        }
                    }
                }

                @Override
                public void onSplashLoadSuccess() {
                    Logger.log("onSplashLoadSuccess");
                }

                @Override
                public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                    if(csjAdError != null){
                        Logger.log("loadCsj 开屏 onSplashRenderFail: code = " + csjAdError.getCode() + ", msg = " + csjAdError.getMsg());
                    }else{
                        Logger.log("loadCsj 开屏 onSplashRenderFail");
                    }
                    finishSplash();
                }

                @Override
                public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                    Logger.log("onSplashRenderSuccess");
                    // A null ad cannot be shown, so the main screen is launched as for a render
                    // failure.
                    if (csjSplashAd == null) {
                        finishSplash();
                        return;
                    }
                    try {
                        // The container is cleared first so that only the SDK view is left in it.
                        adContainer.removeAllViews();
                        csjSplashAd.showSplashView(adContainer);
                        csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                            @Override
                            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                                Logger.log("onSplashAdShow");
                                try {
                                    if(adItem != null){
                                        ReportBuilder reportBuilder = new ReportBuilder();
                                        reportBuilder.setSrcId(adItem.id)
                                                .setReportType(ReportType.display)
                                                .send();
                                    }
                                    // Once the ad is visible the 10 second fallback is cancelled.
                                    // From then on the launch depends on onSplashAdClose, or on
                                    // onResume after the user has left and returned.
                                    handler.removeCallbacks(finishRunnable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                                Logger.log("onSplashAdClick");
                                if(adItem != null){
                                    ReportBuilder reportBuilder = new ReportBuilder();
                                    reportBuilder.setSrcId(adItem.id)
                                            .setReportType(ReportType.click)
                                            .send();
                                }
                            }

                            @Override
                            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                                Logger.log("onSplashAdClose");
                                // Every close type, whether skipped or timed out, ends the splash
                                // the same way.
                                finishSplash();
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                        finishSplash();
                    }
                }
            }, 4000);
            // The request report is sent only when a cached item drove the load. Loading the
            // default slot reports nothing.
            if(adItem != null){
                //这里上报请求
                ReportBuilder reportBuilder = new ReportBuilder();
                reportBuilder.setSrcId(adItem.id)
                        .setReportType(ReportType.request)
                        .send();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building or issuing the request still leads to the main screen
            // after 500 ms.
            postFinishDelayed(500);
        }
    }

    /**
     * The custom splash starts at 4, giving ticks 3, 2, 1 and then the launch.
     */
    private int countdown = 4;
    private TextView skipView;
    //用以自定义广告关闭倒计时
    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Trace: first run 500 ms after the image is ready gives 3 and "Skip 3S", then 2
                // and 1 at one second intervals, and the fourth run reaches 0 and posts the
                // launch.
                countdown--;
                if(countdown <= 0){
                    postFinishDelayed(500);
                    return;
                }
                if(isChineseLanguage()){
                    skipView.setText("跳过 " + countdown + "S");
                }else{
                    skipView.setText("Skip " + countdown + "S");
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // The repost happens only while the count is above zero, so after the launch is
                // posted the ticking stops and 0 is never displayed.
                if(countdown > 0){
                    handler.postDelayed(countdownRunnable, 1000);
                }
            }
        }
    };

    //展示自定义开屏
    private void showCustomSplash(final AdItem adItem) {
        try {
            // All four fields default to empty, so a null item yields empty url and pic and ends
            // the splash at the check below.
            final String title = adItem != null ? adItem.optString("title", "") : "";
            final String adPic = adItem != null ? adItem.optString("pic", "") : "";
            final String adUrl = adItem != null ? adItem.optString("url", "") : "";
            final String customId = adItem != null ? adItem.optString("customid", "") : "";
            // Both a target URL and a picture are required. The title may be empty.
            if(TextUtils.isEmpty(adUrl) || TextUtils.isEmpty(adPic)){
                Logger.log("loadCustom title is null or url is null!");
                postFinishDelayed(500);
                return;
            }
            adContainer = this.findViewById(R.id.adContent);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // Inflated without attaching so the container can be cleared before the view is added
            // below.
            View view = layoutInflater.inflate(R.layout.layout_custom_splash, adContainer, false);
            //图片
            ImageView adPicImageView = view.findViewWithTag("adpic");
            //查看详情按钮
            TextView openView = view.findViewWithTag("adclick");
            //广告文字
            TextView adTipView = view.findViewWithTag("adtip");
            //跳过按钮
            skipView = view.findViewWithTag("close");
            // Skipping cancels the countdown first so that it cannot post a second launch.
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.removeCallbacks(countdownRunnable);
                    postFinishDelayed(500);
                }
            });
            // A url of "#" means there is nothing to open, so the details button is hidden.
            if(!adUrl.equals("#")){
                openView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            handler.removeCallbacks(countdownRunnable);
                            // The scheme check is case-insensitive. http(s) URLs containing that
                            // domain fragment go to AdSlotManager, and all other http(s) URLs open
                            // in WebActivity with the title, url and a showMenu flag of "1".
                            if(adUrl.toLowerCase().startsWith("http:") || adUrl.toLowerCase().startsWith("https:")){
                                if (adUrl.contains(".jd.com")){
                                    AdSlotManager.openJdPage(adUrl);
                                }else{
                                    Intent intent = new Intent(WelcomeActivity.this, WebActivity.class);
                                    intent.putExtra("title", title);
                                    intent.putExtra("url", adUrl);
                                    intent.putExtra("showMenu", "1");
                                    // Opening another screen stops this one, which sets stopped,
                                    // so on return onResume posts the launch. The countdown has
                                    // already been cancelled above.
                                    startActivity(intent);
                                }
                            }else{
                                //非http链接在系统中打开
                                Intent action = new Intent(Intent.ACTION_VIEW);
                                action.setData(Uri.parse(adUrl));
                                startActivity(action);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The click report is sent even when opening the link threw.
                        if(adItem != null){
                            ReportBuilder reportBuilder = new ReportBuilder();
                            reportBuilder.setSrcId(adItem.id)
                                    .setCustomId(customId)
                                    .setReportType(ReportType.click)
                                    .send();
                        }
                    }
                });
            }else{
                openView.setVisibility(View.GONE);
            }
            adContainer.removeAllViews();
            adContainer.addView(view);
            // The picture is first downloaded as a file into Glide's disk cache, skipping the
            // memory cache, by preload with no view target. Only when that succeeds is it shown
            // and the countdown started.
            Glide.with(MainApplication.getInstance()).asFile().load(adPic).apply(new RequestOptions()
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA)).listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    // A failed download launches the main screen. Returning false lets Glide go on
                    // with its usual failure handling.
                    finishSplash();
                    return false;
                }

                @Override
                public boolean onResourceReady(final File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    if(file != null){
                        try {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The cached file is loaded into the ImageView in a separate
                                    // Glide request posted through the handler.
                                    Glide.with(getApplicationContext()).load(file).into(adPicImageView);
                                }
                            });
                            // The countdown begins 500 ms after the image is ready, and the 10
                            // second fallback is dropped because the countdown now drives the
                            // launch.
                            handler.postDelayed(countdownRunnable, 500);
                            handler.removeCallbacks(finishRunnable);
                            if(adItem != null){
                                ReportBuilder reportBuilder = new ReportBuilder();
                                reportBuilder.setSrcId(adItem.id)
                                        .setCustomId(customId)
                                        .setReportType(ReportType.display)
                                        .send();
                            }
                            handler.removeCallbacks(finishRunnable);
                        }catch (Exception e){
                            e.printStackTrace();
                            finishSplash();
                        }
                    }else{
                        finishSplash();
                    }
                    return false;
                }
            }).preload();
            // The request report carries customId as well, like the display and click reports of
            // this splash.
            if(adItem != null){
                //这里上报请求
                ReportBuilder reportBuilder = new ReportBuilder();
                reportBuilder.setSrcId(adItem.id)
                        .setCustomId(customId)
                        .setReportType(ReportType.request)
                        .send();
            }
        } catch (Exception e) {
            e.printStackTrace();
            postFinishDelayed(500);
        }
    }

    /**
     * A null language counts as Chinese. Otherwise any language code containing "zh" counts as
     * Chinese.
     */
    private static boolean isChineseLanguage(){
        String language = DeviceInfo.getLanguage();
        if(null == language){
            return true;
        }
        return language.toLowerCase().contains("zh");
    }

    /**
     * 展示开屏广告或直接跳转至应用主页
     */
    private void showSplashAd(Intent intent){
        // Every path that leaves showSplash false ends in a launch 500 ms later at the bottom of
        // this method.
        boolean showSplash = true;
        if(!AppInfo.showAd){
            Logger.log("showAd is false");
            showSplash = false;
        }else{
            // When AppInfo reports a first install, an "isFirst" preference that is missing or
            // true suppresses the ad. This method only reads that flag.
            if(AppInfo.isFirstInstall()){
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                boolean isFirst = sharedPreferences.getBoolean("isFirst", true);
                if(isFirst){
                    Logger.log("isFirst is true");
                    showSplash = false;
                }
            }
        }
        if(showSplash){
            try {
                // Only the first cached item decides the platform. An unknown platform, an empty
                // list or a missing list all load the SDK splash with the default slot.
                ArrayList<AdItem> items = (ArrayList<AdItem>)MainApplication.getInstance().getCache(adUnitKey);
                if(items != null){
                    if(items.size() > 0){
                        AdItem item = items.get(0);
                        if(item.unionId.equalsIgnoreCase(AdSlotManager.Platform.csjplatform.toString())){
                            loadCsjSplash(item);
                        }else if(item.unionId.equalsIgnoreCase(AdSlotManager.Platform.custom.toString())){
                            showCustomSplash(item);
                        }else{
                            loadCsjSplash(null);
                        }
                    }else{
                        loadCsjSplash(null);
                    }
                }else{
                    loadCsjSplash(null);
                }
            }catch (Exception e){
                e.printStackTrace();
                // Clearing the flag routes a failure here to the launch below.
                showSplash = false;
            }
        }
        if(!showSplash){
            postFinishDelayed(500);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the adContent container used by both splash kinds.
        setContentView(R.layout.activity_webcome);
        try{
            //预取开屏广告单元列表
            BasicQueryBuilder queryBuilder = new BasicQueryBuilder();
            // The prefetch is asynchronous and only fills the cache. showSplashAd uses whatever
            // the cache holds when it runs.
            queryBuilder.setUnitId(adUnitKey).setCallback(new AdListCallback() {
                @Override
                public void onSuccess(List<AdItem> list, boolean fromCache) {
                    Logger.log("StartRequest onSuccess");
                    if(list != null){
                        // A null list leaves any earlier cached value in place.
                        MainApplication.getInstance().setCache((ArrayList<AdItem>)list, adUnitKey);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    Logger.log("StartRequest onFail");
                }
            }).load();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Built before any splash is scheduled because launchRunnable and showSplashRunnable
            // both read this field.
            intent = new Intent(this, cn.seltelor.timeview.activitysv2.TabActivity.class);
            Uri uri = getIntent().getData();
            if (uri != null) {
                try {
                    // A deep-link URI is forwarded unchanged to the main screen.
                    intent.setData(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                //通过推送打开应用，获取推送参数
                Bundle bundle = getIntent().getExtras();
                if (bundle!=null) {
                    Set<String> keys = bundle.keySet();
                    // Each extra becomes an encoded key=value pair joined by "&". For example,
                    // extras a=1 and b=x give the prefix followed by "a=1&b=x".
                    String extra = "umeng://push_extra?";
                    for (String key : keys){
                        extra += Uri.encode(key) + "=" + Uri.encode(String.valueOf(bundle.get(key)));
                        extra += "&";
                    }
                    // Drops the separator left after the last pair. An empty bundle adds no pairs,
                    // so the URI is just the prefix.
                    if(extra.endsWith("&")){
                        extra = extra.substring(0, extra.length()-1);
                    }
                    uri = Uri.parse(extra);
                    intent.setData(uri);
                }
            }

            // From version 5 the splash is shown at once. Earlier versions wait for the remote
            // config or for the fallback below, whichever comes first.
            if (AppVersion.getVersion() >= 5) {
                showSplashAd(intent);
            }else {
                ConfigLoader.ConfigStore configStore = new ConfigLoader.ConfigStore(getApplicationContext());
                ConfigLoader.fetch(this, "http://console.example/api/common/config?appid=YOUR_APP_ID&package_name=" + getPackageName(), AppInfo.configKey).enqueue(new ConfigLoader.ConfigCallback() {
                    @Override
                    public void onResult(ConfigLoader.ConfigResult result) {
                        // The result is saved before the splash is scheduled. runOnUiThread moves
                        // the repost onto the UI thread whichever thread delivers this callback.
                        configStore.save(result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The pending 3750 ms post is removed first, so the config result
                                // takes its place; after the fallback has run it shows nothing.
                                handler.removeCallbacks(showSplashRunnable);
                                handler.post(showSplashRunnable);
                            }
                        });
                    }
                });
                // Fallback that shows the splash if the config has not answered within 3750 ms.
                handler.postDelayed(showSplashRunnable, 3750);
            }
        }catch (Exception e){
            e.printStackTrace();
            //异常直接跳转至应用主页
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), cn.seltelor.timeview.activitysv2.TabActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 1000);
        }
        // The 10 second safety net covers callbacks that never arrive. startTime is recorded last
        // and is the reference for the 3000 ms check in onSplashLoadFail.
        handler.postDelayed(finishRunnable, 10000);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // All four runnables are removed so that nothing posts a launch or touches views after
            // destruction.
            handler.removeCallbacks(showSplashRunnable);
            handler.removeCallbacks(finishRunnable);
            handler.removeCallbacks(countdownRunnable);
            handler.removeCallbacks(launchRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishSplash() {
        postFinishDelayed(500);
    }

    private void postFinishDelayed(long delay) {
        // Removing before posting collapses repeated calls into one launch. Calls at 0 ms and 300
        // ms give a single launch at 800 ms.
        handler.removeCallbacks(launchRunnable);
        handler.postDelayed(launchRunnable, delay);
    }

    public Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                // The ad views are cleared before the next screen starts.
                if(adContainer != null){
                    adContainer.removeAllViews();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Uses the intent built in onCreate, which includes any deep-link or push data.
            startActivity(intent);
            finish();
        }
    };

    /**
     * 防止用户返回键退出启动页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both keys are consumed so that the user cannot leave the splash with them.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        // stopped is set only in onStop, so the first resume does nothing. A resume after the app
        // was backgrounded or after an ad click goes straight to the main screen.
        if(stopped){//从后台返回时直接进入主页
            postFinishDelayed(500);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }
}
