/*
 * Checks that `SplashActivity` always ends in `TabActivity` and finishes itself. It creates
 * `splashManager` only after consent (key_agreed) with ads on. `runFor` builds the splash and
 * moves virtual time forward. `AppConstants.showAd` is static, so `adsBackOn` resets it after each
 * test.
 */
package cn.seltelor.timeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.seltelor.timeview.activitysv2.TabActivity;
import config.AppConstants;
import util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void adsBackOn() {
        AppConstants.showAd = true;
    }

    SplashActivity runFor(long seconds) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Virtual time only: the splash's delayed callbacks run, but real network threads get no
        // extra time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return splash;
    }

    void assertWentToTabs(SplashActivity splash) {
        assertEquals(TabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void limitedChannelBeforeConsentOrAdsOffGoesToTabsWithoutAnAdRequest() {
        SplashActivity splash = runFor(1);
        // Neither case requests an ad, shown by the null `splashManager`, and both reach the tabs
        // within 1 s.
        assertNull(splash.splashManager);
        assertWentToTabs(splash);

        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "key_agreed", true);
        AppConstants.showAd = false;
        splash = runFor(1);
        assertNull(splash.splashManager);
        assertWentToTabs(splash);
    }

    @Test
    public void afterConsentTheAdIsRequestedAndFailureOrTimeoutEndsInTabs() {
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "key_agreed", true);
        // Ten seconds of virtual time is long enough for either an ad failure or the timeout to
        // send the splash on.
        SplashActivity splash = runFor(10);
        assertNotNull(splash.splashManager);
        assertWentToTabs(splash);
    }
}
