/*
 * Registers this package's adapters with GAD in preInit. init starts an initialization request
 * through UnionApi, and InitCallback clears the shared initializing flag and passes the result on.
 */
package com.quavitra.mumudroidadapter;

import android.app.Application;

import com.quavitra.ads.adapter.BaseAdapter;
import com.quavitra.ads.adapter.InitAdapter;
import com.quavitra.ads.core.GAD;
import com.quavitra.ads.listeners.InitListener;
import com.quavitra.ads.models.Union;
import com.quavitra.ads.models.UnionID;
import com.quavitra.ads.utils.Log;
import com.quavitra.mumudroidadapter.api.UnionApi;

public class Init implements InitAdapter {
    public static final Init instance = new Init();
    /**
     * Guards against overlapping init calls: set in init and cleared by InitCallback on response
     * or error. A second call made while a request is in flight returns without notifying its
     * listener.
     */
    public static boolean initializing = false;

    @Override
    public Union getUnion() {
        return new Union(UnionID.quavitra);
    }

    @Override
    public <T extends BaseAdapter> T createAdapter() {
        return (T) new Init();
    }
    @Override
    public void preInit(Application application) {
        GAD.registerAdapter(instance);
        GAD.registerAdapter(Banner.instance);
        GAD.registerAdapter(Interstitial.instance);
        GAD.registerAdapter(Splash.instance);
    }

    @Override
    public void init(Application application,Union union, final InitListener listener) {
        if (initializing) {
            Log.e("正在初始化中...");
            return;
        }
        initializing = true;
        // A fresh UnionApi is used for this request rather than a Banner's client.
        new UnionApi().init(application, union, new InitCallback(listener));
    }

    @Override
    public boolean isInitSuccess() {
        return true;
    }
}
