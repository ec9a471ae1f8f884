/*
 * Picks and displays a splash ad for a unit. showSplash asks the server for the unit's ordered ad
 * sources, and showFromSources tries them front to back. Any source whose union has no
 * successfully initialized adapter, or no splash adapter, is skipped, and showNext drops the head
 * of the list to move on. The listener, the adapter in use and the remaining sources live in
 * fields shared by these methods, so one manager drives one splash at a time. Show and click
 * events are forwarded to the caller and also reported to the server under the source id.
 */
package com.quavitra.ads.core.managers;

import android.app.Activity;
import android.view.ViewGroup;

import com.quavitra.ads.adapter.InitAdapter;
import com.quavitra.ads.adapter.SplashAdapter;
import com.quavitra.ads.core.GAD;
import com.quavitra.ads.listeners.BaseListener;
import com.quavitra.ads.listeners.SplashListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.ReportType;
import com.quavitra.ads.requests.ReportRequest;
import com.quavitra.ads.requests.SplashRequest;
import com.quavitra.ads.requests.callbacks.RequestCallback;
import com.quavitra.ads.utils.Log;

import java.util.List;

public class SplashManager {
    /**
     * Set by showSplash and read by the adapter callbacks, showNext and the exception path; it may
     * be null, so every use is null-checked.
     */
    public SplashListener listener;
    public SplashAdapter splashAdapter;
    public List<AdSrc> adSources;

    public SplashManager() {
    }

    public void showSplash(final Activity activity, final ViewGroup container, String unitid, final SplashListener listener) {
        this.listener = listener;

        new SplashRequest()
                .setUnitid(unitid)
                .setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(List<AdSrc> rows, boolean isCache) {
                        Log.e("SplashRequest onSuccess: isCache = " + isCache);
                        // A null or empty list is reported as failure code 400 instead of being
                        // passed on, so showFromSources never starts with nothing to try.
                        if (rows == null || rows.size() <= 0) {
                            Log.e("SplashRequest onSuccess: list is null");
                            if (listener != null) listener.onFailure(400, "SplashRequest onSuccess: list is null");
                        } else {
                            showFromSources(activity, container, rows);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Log.e("SplashRequest onFail: code = " + code + ",msg = " + msg);
                        if (listener != null) listener.onFailure(code, msg);
                    }
                }).request();
    }

    public void destroySplash() {
        if (splashAdapter != null) splashAdapter.destroySplash();
    }

    // Drops the current source and tries the remaining ones
    public final void showNext(Activity activity, ViewGroup container) {
        // Only a list with a source after the head can advance. For example, with three sources
        // and the first unusable, subList(1, 3) leaves two and the second is tried; an unusable
        // last source ends in code 400.
        if (adSources != null && adSources.size() > 1) {
            // Releases the adapter from the previous attempt before another one is chosen.
            destroySplash();
            showFromSources(activity, container, adSources.subList(1, adSources.size()));
        } else {
            if (listener != null) listener.onFailure(400, "splash list no more");
        }
    }

    // Shows the first source whose union is initialized and has a splash adapter
    public final void showFromSources(Activity activity, final ViewGroup container, List<AdSrc> adsrcs) {
        // Stored so showNext can slice off the head. Each skip recurses through showNext with one
        // fewer source, so the chain ends after at most the list's length.
        adSources = adsrcs;
        try {
            if (adsrcs != null && adsrcs.size() > 0) {
                final AdSrc adSrc = adsrcs.get(0);

                InitAdapter initAdapter = GAD.getInitAdapter(adSrc.unionid);
                if (initAdapter == null || !initAdapter.isInitSuccess()) {
                    showNext(activity, container);
                    return;
                }
                SplashAdapter adapter = GAD.getSplashAdapter(adSrc.unionid);
                if (adapter == null) {
                    showNext(activity, container);
                    return;
                }
                splashAdapter = adapter;

                splashAdapter.showSplash(activity, adSrc, container, new SplashListener() {
                    @Override
                    public void onShow() {
                        Log.i("Splash onShow");
                        if (listener != null) listener.onShow();
                        new ReportRequest()
                                .setSrcid(adSrc.id)
                                .setType(ReportType.display)
                                .request();
                    }

                    @Override
                    public void onClick() {
                        Log.i("Splash onClick");
                        if (listener != null) listener.onClick();
                        new ReportRequest()
                                .setSrcid(adSrc.id)
                                .setType(ReportType.click)
                                .request();
                    }

                    @Override
                    public void onClose() {
                        Log.i("Splash onClose");
                        if (listener != null) listener.onClose();
                    }

                    // Adapter failures go straight to the caller's listener; they do not fall back
                    // to the next source.
                    @Override
                    public void onFailure(int code, String msg) {
                        Log.e("Splash onFailure " + code + ", " + msg);
                        if (listener != null) listener.onFailure(code, msg);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while choosing or starting an adapter becomes code 500 with the
            // exception's simple class name, e.g. "showSplash Exception:NullPointerException".
            Log.e("showSplash Exception:" + e.getMessage());
            if (listener != null)
                listener.onFailure(500, "showSplash Exception:" + e.getClass().getSimpleName());
        }
    }

}
