/*
 * Opens `WebActivity` with its extras and checks the title, the loaded URL, the two-item menu, and
 * when a banner or interstitial may be requested. `open(true)` adds showMenu as the string "1" and
 * showAd as a boolean. `open(false)` passes only the title and url. The static
 * `AppConstants.showAd` is reset after each test by `adsBackOn`.
 */
package cn.seltelor.timeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import config.AppConstants;
import util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    static final String URL = "https://www.appsite.example/topic_detail/0006.html?showmode=simple";

    @After
    public void adsBackOn() {
        AppConstants.showAd = true;
    }

    WebActivity open(boolean full) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("title", "常见问题").putExtra("url", URL);
        // showMenu is passed as the string "1", not a boolean, alongside the boolean showAd.
        if (full) intent.putExtra("showMenu", "1").putExtra("showAd", true);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void pageTakesTitleUrlMenuAndBannerFromItsExtras() {
        // Consent has to be stored before the page is built, because `bannerManager` is set up
        // during creation.
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "key_agreed", true);
        WebActivity page = open(true);
        assertEquals("常见问题", page.getTitle().toString());
        assertEquals(URL, shadowOf(page.webView).getLastLoadedUrl());
        assertNotNull(page.bannerManager);

        // The menu has exactly two items: reload calls `reload()` on the `WebView` once, and the
        // browser item sends the same URL out as an implicit ACTION_VIEW.
        assertEquals(2, shadowOf(page).getOptionsMenu().size());
        shadowOf(page).clickMenuItem(WebActivity.MENU_RELOAD);
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());
        shadowOf(page).clickMenuItem(WebActivity.MENU_BROWSER);
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getDataString());

        WebActivity plain = open(false);
        assertEquals(0, shadowOf(plain).getOptionsMenu().size());
        assertNull(plain.bannerManager);
    }

    @Test
    public void noAdRequestOnALimitedChannelBeforeConsentNorWithAdsOff() {
        // The default channel counts as limited, so before consent neither a banner nor an
        // interstitial is requested, even with showAd set in the extras.
        assertEquals(true, AppConstants.isLimitADChannel());
        WebActivity page = open(true);
        assertNull(page.bannerManager);
        assertFalse(page.showInterstitialAd());
        assertFalse(MainApplication.getInstance().isAdEnabled());

        // Consent alone is not enough: with showAd false, a new page still gets no banner and ads
        // stay disabled.
        PreferenceUtil.putBoolean(page, "key_agreed", true);
        AppConstants.showAd = false;
        assertNull(open(true).bannerManager);
        assertFalse(page.showInterstitialAd());
        assertFalse(MainApplication.getInstance().isAdEnabled());
    }
}
