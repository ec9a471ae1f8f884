/*
 * Turns a unit id into one banner: showBanner asks for the unit's sources, and showFromSources
 * tries the head of the list, stepping to the rest through showNext when the head's union is not
 * started or has no banner adapter. The fields hold the caller's listener, the chosen adapter and
 * the remaining list, and each showBanner call overwrites them. A failure the adapter reports is
 * passed on to the caller without trying a later source.
 */
package com.quavitra.ads.core.managers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.quavitra.ads.adapter.BannerAdapter;
import com.quavitra.ads.adapter.InitAdapter;
import com.quavitra.ads.core.GAD;
import com.quavitra.ads.listeners.BannerListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.ReportType;
import com.quavitra.ads.requests.BaseRequest;
import com.quavitra.ads.requests.ReportRequest;
import com.quavitra.ads.requests.callbacks.RequestCallback;
import com.quavitra.ads.utils.Log;

import java.util.List;

/**
 * Shows one banner from the unit's sources, walking them in order like SplashManager.
 */
public class BannerManager {
    public BannerListener listener;
    public BannerAdapter bannerAdapter;
    public List<AdSrc> adSources;

    public void showBanner(final Activity activity, final ViewGroup container, String unitid, final BannerListener listener) {
        this.listener = listener;
        new BaseRequest().setUnitid(unitid).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(List<AdSrc> rows, boolean isCache) {
                // An empty or missing list ends here with 400 rather than reaching
                // showFromSources, whose get(0) needs a source.
                if (rows == null || rows.size() <= 0) {
                    if (listener != null) listener.onFailure(400, "BannerRequest onSuccess: list is null");
                } else {
                    showFromSources(activity, container, rows);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                Log.e("BannerRequest onFail: code = " + code + ",msg = " + msg);
                if (listener != null) listener.onFailure(code, msg);
            }
        }).request();
    }

    public void destroyBanner() {
        if (bannerAdapter != null) bannerAdapter.destroyBanner();
    }

    /**
     * Example with sources A, B, C where A and B have no started union: A leaves [B, C], B leaves
     * [C], then C's adapter is used; had C been skipped too, a single remaining source ends with
     * 400.
     */
    public final void showNext(Activity activity, ViewGroup container) {
        if (adSources != null && adSources.size() > 1) {
            // Releases the adapter chosen for an earlier source, if any; a skipped source never
            // sets one.
            destroyBanner();
            showFromSources(activity, container, adSources.subList(1, adSources.size()));
        } else {
            if (listener != null) listener.onFailure(400, "banner list no more");
        }
    }

    public final void showFromSources(Activity activity, ViewGroup container, List<AdSrc> adsrcs) {
        adSources = adsrcs;
        try {
            final AdSrc adSrc = adsrcs.get(0);
            InitAdapter initAdapter = GAD.getInitAdapter(adSrc.unionid);
            BannerAdapter adapter = GAD.getBannerAdapter(adSrc.unionid);
            if (initAdapter == null || !initAdapter.isInitSuccess() || adapter == null) {
                showNext(activity, container);
                return;
            }
            // Set only after both checks pass, so destroyBanner only reaches an adapter that was
            // asked to show.
            bannerAdapter = adapter;
            bannerAdapter.showBanner(activity, adSrc, container, new BannerListener() {
                @Override
                public void onLoad(View view) {
                    if (listener != null) listener.onLoad(view);
                }

                @Override
                public void onShow() {
                    if (listener != null) listener.onShow();
                    // A display report is requested on each onShow, after the caller hears of it;
                    // a click report likewise follows onClick.
                    new ReportRequest().setSrcid(adSrc.id).setType(ReportType.display).request();
                }

                @Override
                public void onClick() {
                    if (listener != null) listener.onClick();
                    new ReportRequest().setSrcid(adSrc.id).setType(ReportType.click).request();
                }

                @Override
                public void onClose() {
                    if (listener != null) listener.onClose();
                }

                @Override
                public void onFailure(int code, String msg) {
                    Log.e("Banner onFailure " + code + ", " + msg);
                    if (listener != null) listener.onFailure(code, msg);
                }
            });
        } catch (Exception e) {
            Log.e("showBanner Exception:" + e.getMessage());
            if (listener != null) listener.onFailure(500, "showBanner Exception:" + e.getClass().getSimpleName());
        }
    }
}
