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
