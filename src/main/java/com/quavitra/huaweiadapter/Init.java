/*
 * Registers the Huawei adapters with GAD in preInit and initializes the Huawei ads SDK in init.
 * init records completion in a static flag, which isInitSuccess reports.
 */
package com.quavitra.huaweiadapter;

import android.app.Application;

import com.huawei.hms.ads.HwAds;
import com.quavitra.ads.adapter.BaseAdapter;
import com.quavitra.ads.adapter.InitAdapter;
import com.quavitra.ads.core.GAD;
import com.quavitra.ads.listeners.InitListener;
import com.quavitra.ads.models.Union;
import com.quavitra.ads.models.UnionID;

public class Init implements InitAdapter {
    public static final Init instance = new Init();
    /**
     * Static, so it is shared by every Init object, including ones from createAdapter. It is set
     * to true right after HwAds.init returns.
     */
    public static boolean initialized = false;

    @Override
    public <T extends BaseAdapter> T createAdapter() {
        return (T) new Init();
    }

    @Override
    public Union getUnion() {
        return new Union(UnionID.huawei);
    }

    @Override
    public void preInit(Application application) {
        // Registers the shared static instances, not fresh objects from createAdapter.
        GAD.registerAdapter(instance);
        GAD.registerAdapter(Banner.instance);
    }

    @Override
    public void init(Application application, Union union, InitListener listener) {
        HwAds.init(application);
        initialized = true;
    }

    @Override
    public boolean isInitSuccess() {
        return initialized;
    }
}
