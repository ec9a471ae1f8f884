/*
 * Registers this module's adapters and starts the open ad SDK from settings held in a Union.
 * preInit hands the five static adapter instances to GAD. init reads AppId and integer flags,
 * builds a TTAdConfig, calls TTAdSdk.init and then TTAdSdk.start, whose outcome reaches the
 * caller's InitListener through InitCallback. isInitSuccess just asks the SDK whether it is ready.
 */
package com.quavitra.csjadapter;

import android.app.Application;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.quavitra.ads.adapter.BaseAdapter;
import com.quavitra.ads.adapter.InitAdapter;
import com.quavitra.ads.core.Constants;
import com.quavitra.ads.core.GAD;
import com.quavitra.ads.listeners.InitListener;
import com.quavitra.ads.models.Union;
import com.quavitra.ads.models.UnionID;

public class Init implements InitAdapter {
    public static final Init instance = new Init();

    @Override
    public Union getUnion() {
        return new Union(UnionID.csjplatform);
    }

    @Override
    public <T extends BaseAdapter> T createAdapter() {
        return (T) new Init();
    }

    @Override
    public void preInit(Application application) {
        GAD.registerAdapter(Init.instance);
        GAD.registerAdapter(Banner.instance);
        GAD.registerAdapter(Interstitial.instance);
        GAD.registerAdapter(RewardVideo.instance);
        GAD.registerAdapter(Splash.instance);
    }

    @Override
    public void init(Application application, Union union, InitListener listener) {
        try {
            String appId = union.getStr("AppId");
            // A missing or empty AppId fails at once with code -1, and the SDK is never
            // configured.
            if (TextUtils.isEmpty(appId)) {
                if (listener != null) {
                    listener.onFailure(-1, "AppId is empty");
                }
                return;
            }

            // Each flag is an int where only 1 means true, so 2 counts as false; useMediation and
            // useTextureView default to off, supportMultiProcess and allowShowNotify to on.
            int useMediation = union.getInt("useMediation", 0);
            int supportMultiProcess = union.getInt("supportMultiProcess", 1);
            int allowShowNotify = union.getInt("allowShowNotify", 1);
            int useTextureView = union.getInt("useTextureView", 0);

            TTAdConfig config = new TTAdConfig.Builder()
                    .appId(appId)
                    .useMediation(useMediation == 1)
                    .supportMultiProcess(supportMultiProcess == 1)//是否支持多进程，true支持
                    .allowShowNotify(allowShowNotify == 1) //是否允许sdk展示通知栏提示,默认为true
                    .debug(Constants.isDev) //开启debug模式，方便定位错误
                    .useTextureView(useTextureView == 1) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                    .directDownloadNetworkType(2)
                    .build();
            TTAdSdk.init(application.getApplicationContext(), config);
            TTAdSdk.start(new InitCallback(listener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isInitSuccess() {
        return TTAdSdk.isSdkReady();
    }
}
