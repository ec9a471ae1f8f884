package com.quavitra.ads.adapter;

import android.app.Application;

import com.quavitra.ads.listeners.InitListener;
import com.quavitra.ads.models.Union;

/**
 * A union's start: preInit registers its adapters, init starts its SDK with the union's settings.
 */
public interface InitAdapter extends BaseAdapter {
    void preInit(Application application);

    void init(Application application, Union union, InitListener listener);

    boolean isInitSuccess();
}
