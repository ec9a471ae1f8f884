/*
 * Turns a unit id into one loaded interstitial: loadInterstitial asks for the unit's sources and
 * loadFromSources tries them head first, stepping on through loadNext past sources whose union is
 * not started or has no interstitial adapter. The chosen adapter stays in interstitialAdapter, so
 * showInterstitial and destroyInterstitial act on the last source chosen. An adapter's own failure
 * goes straight to the caller's listener; no later source is tried.
 */
package com.quavitra.ads.core.managers;

import android.app.Activity;

import com.quavitra.ads.adapter.InitAdapter;
import com.quavitra.ads.adapter.InterstitialAdapter;
import com.quavitra.ads.core.GAD;
import com.quavitra.ads.listeners.InterstitialListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.ReportType;
import com.quavitra.ads.requests.BaseRequest;
import com.quavitra.ads.requests.ReportRequest;
import com.quavitra.ads.requests.callbacks.RequestCallback;
import com.quavitra.ads.utils.Log;

import java.util.List;

/**
 * Loads one interstitial from the unit's sources, walking them in order like SplashManager;
 * showInterstitial shows it once loaded.
 */
public class InterstitialManager {
    /**
     * Overwritten by each loadInterstitial call; the adapter events of an earlier load then reach
     * the new listener, since they read this field.
     */
    public InterstitialListener listener;
    public InterstitialAdapter interstitialAdapter;
    /**
     * The sources still to try, head first; each loadNext keeps a view of the list one shorter.
     */
    public List<AdSrc> adSources;

    public void loadInterstitial(final Activity activity, String unitid, final InterstitialListener listener) {
        this.listener = listener;
        new BaseRequest().setUnitid(unitid).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(List<AdSrc> rows, boolean isCache) {
                if (rows == null || rows.size() <= 0) {
                    if (listener != null) listener.onFailure(400, "InterstitialRequest onSuccess: list is null");
                } else {
                    loadFromSources(activity, rows);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                Log.e("InterstitialRequest onFail: code = " + code + ",msg = " + msg);
                if (listener != null) listener.onFailure(code, msg);
            }
        }).request();
    }

    public void showInterstitial(Activity activity) {
        // Does nothing when no adapter was chosen or isReady is false, and the listener gets no
        // callback in that case.
        if (interstitialAdapter != null && interstitialAdapter.isReady()) interstitialAdapter.showInterstitial(activity);
    }

    public void destroyInterstitial() {
        if (interstitialAdapter != null) interstitialAdapter.destroyInterstitial();
    }

    public final void loadNext(Activity activity) {
        // Example: sources [A, B] with A skipped leaves [B]; if B is skipped too, its size of 1
        // ends with 400 "interstitial list no more".
        if (adSources != null && adSources.size() > 1) {
            destroyInterstitial();
            loadFromSources(activity, adSources.subList(1, adSources.size()));
        } else {
            if (listener != null) listener.onFailure(400, "interstitial list no more");
        }
    }

    /**
     * Expects a non-empty list: loadInterstitial checks for empty and loadNext always passes at
     * least one source.
     */
    public final void loadFromSources(Activity activity, List<AdSrc> adsrcs) {
        adSources = adsrcs;
        try {
            final AdSrc adSrc = adsrcs.get(0);
            InitAdapter initAdapter = GAD.getInitAdapter(adSrc.unionid);
            InterstitialAdapter adapter = GAD.getInterstitialAdapter(adSrc.unionid);
            if (initAdapter == null || !initAdapter.isInitSuccess() || adapter == null) {
                loadNext(activity);
                return;
            }
            // Replaced only once the checks pass, so a skipped source leaves the earlier adapter
            // in place.
            interstitialAdapter = adapter;
            interstitialAdapter.loadInterstitial(activity, adSrc, new InterstitialListener() {
                @Override
                public void onLoad() {
                    if (listener != null) listener.onLoad();
                }

                @Override
                public void onShow() {
                    if (listener != null) listener.onShow();
                    new ReportRequest().setSrcid(adSrc.id).setType(ReportType.display).request();
                }

                @Override
                public void onClick() {
                    if (listener != null) listener.onClick();
                    // Reports are requested only for show and click; load, close and failure are
                    // forwarded without one.
                    new ReportRequest().setSrcid(adSrc.id).setType(ReportType.click).request();
                }

                @Override
                public void onClose() {
                    if (listener != null) listener.onClose();
                }

                @Override
                public void onFailure(int code, String msg) {
                    Log.e("Interstitial onFailure " + code + ", " + msg);
                    if (listener != null) listener.onFailure(code, msg);
                }
            });
        } catch (Exception e) {
            // Synchronous throws from the lookup or the adapter's loadInterstitial become a 500
            // carrying the exception's class name.
            Log.e("loadInterstitial Exception:" + e.getMessage());
            if (listener != null) listener.onFailure(500, "loadInterstitial Exception:" + e.getClass().getSimpleName());
        }
    }
}
