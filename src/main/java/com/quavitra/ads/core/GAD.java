package com.quavitra.ads.core;

import android.app.Application;

import com.quavitra.ads.adapter.BannerAdapter;
import com.quavitra.ads.adapter.BaseAdapter;
import com.quavitra.ads.adapter.InitAdapter;
import com.quavitra.ads.adapter.InterstitialAdapter;
import com.quavitra.ads.adapter.SplashAdapter;
import com.quavitra.ads.core.managers.BannerManager;
import com.quavitra.ads.core.managers.InterstitialManager;
import com.quavitra.ads.core.managers.SplashManager;
import com.quavitra.ads.listeners.InitListener;
import com.quavitra.ads.models.Union;
import com.quavitra.ads.requests.InitRequest;
import com.quavitra.ads.requests.callbacks.InitRequestCallback;
import com.quavitra.ads.utils.Log;

import java.util.List;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The ad library's entry: the registered union adapters and the managers that show ads.
 */
public class GAD {
    public static final Set<BaseAdapter> adapters = new CopyOnWriteArraySet<>();
    public static String userId = "";
    /** Set by init; the ad server's replies are cached under its cache directory. */
    public static Application application;

    /**
     * The start of the ad library: each adapter module registers its adapters, then the union list
     * comes from the ad server and each listed union with an adapter is started. Call it on the
     * main thread, once ads may be requested.
     */
    public static void init(final Application app) {
        application = app;
        com.quavitra.csjadapter.Init.instance.preInit(app);
        com.quavitra.huaweiadapter.Init.instance.preInit(app);
        com.quavitra.mumudroidadapter.Init.instance.preInit(app);
        new InitRequest().setInitRequestCallback(new InitRequestCallback() {
            @Override
            public void onSuccess(List<Union> rows, boolean isCache) {
                for (final Union union : rows) {
                    InitAdapter adapter = getInitAdapter(union.getID());
                    if (adapter == null) continue;
                    adapter.init(app, union, new InitListener() {
                        @Override
                        public void onSuccess() {
                            Log.i(union + " init success");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            Log.e(union + " init fail: " + code + ", " + msg);
                        }
                    });
                }
            }

            @Override
            public void onFail(int code, String msg) {
                Log.e("InitRequest onFail: code = " + code + ",msg = " + msg);
            }
        }).request();
    }

    public static void registerAdapter(BaseAdapter adapter) {
        adapters.add(adapter);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /** A fresh copy of the union's adapter of that kind, or null when the union has none. */
    public static <T extends BaseAdapter> T getAdapter(Class<T> type, String unionid) {
        for (BaseAdapter adapter : adapters) {
            if (type.isInstance(adapter) && adapter.getUnion().getID().equals(unionid)) {
                return adapter.createAdapter();
            }
        }
        return null;
    }

    public static InitAdapter getInitAdapter(String unionid) {
        return getAdapter(InitAdapter.class, unionid);
    }

    public static SplashAdapter getSplashAdapter(String unionid) {
        return getAdapter(SplashAdapter.class, unionid);
    }

    public static BannerAdapter getBannerAdapter(String unionid) {
        return getAdapter(BannerAdapter.class, unionid);
    }

    public static InterstitialAdapter getInterstitialAdapter(String unionid) {
        return getAdapter(InterstitialAdapter.class, unionid);
    }

    public static SplashManager createSplashManager() {
        return new SplashManager();
    }

    public static BannerManager createBannerManager() {
        return new BannerManager();
    }

    public static InterstitialManager createInterstitialManager() {
        return new InterstitialManager();
    }
}
