// Stand-in for Google AdMob (com.google.android.gms.ads), which no registry here serves: never filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner view: every load fails with a no-fill error, on the main thread.
 */
public class AdView extends FrameLayout {
    public AdSize adSize;
    public String adUnitId;
    public AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.post(() -> adListener.onAdFailedToLoad(new LoadAdError(MobileAds.NO_FILL, "No fill.")));
    }

    public void destroy() {
        adListener = null;
    }
}
