/*
 * Runs `WelcomeActivity`, the launch splash, against StubServer and checks where it goes
 * afterwards. Those outcomes are deep links passed to `TabActivity`, house-ad links, the
 * countdown, and going on exactly once after failures or timeouts. `run` moves the clock in 100 ms
 * steps, ends a finished splash, and sorts every started intent into `tabs` or `others`. Two start
 * paths are used: `startAfterConfig` waits for the remote config, and `startAtOnce` sets
 * versionCode 5 and a cached unit list. It reuses `AdSlotManagerTest`'s helpers, and `setUp`
 * clears `REQUESTS` so that `reported` sees only this test's requests.
 */
package cn.seltelor.timeview;

import static app.ads.AdSlotManagerTest.clearGlide;
import static app.ads.AdSlotManagerTest.reported;
import static app.ads.AdSlotManagerTest.unit;
import static app.ads.AdSlotManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.ad.model.AdItem;
import app.config.AppInfo;
import cn.seltelor.timeview.activitysv2.TabActivity;
import stubs.server.StubServer;
import util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    static final String UNIT = "UNIT220226VLSZFSTFUQ";
    MainApplication app;
    ActivityController<WelcomeActivity> controller;
    /**
     * Intents that started `TabActivity` go in `tabs`; everything else, including implicit intents
     * with no component, goes in `others`. Only `tabs` is cleared on each `start`.
     */
    final List<Intent> tabs = new ArrayList<>();
    final List<Intent> others = new ArrayList<>();

    /**
     * Saved before `setUp` switches the default to `Locale.CHINA`, so that `tearDown` can restore
     * it.
     */
    final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.REQUESTS.clear();
        app = MainApplication.getInstance();
        Locale.setDefault(Locale.CHINA);
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        clearGlide();
    }

    WelcomeActivity start(Intent intent) {
        tabs.clear();
        // The caller's intent keeps its data and extras; only its target is set to
        // `WelcomeActivity`.
        controller = Robolectric.buildActivity(WelcomeActivity.class, intent.setClass(app, WelcomeActivity.class)).setup();
        return controller.get();
    }

    /** Advances the clock; a finished splash is ended as Android would. Sorts what was started. */
    void run(long ms) {
        // `run(0)` only idles once and sorts, while `run(3800)` takes 38 steps of 100 ms. A splash
        // that has called `finish` is driven through pause, stop and destroy, since Robolectric
        // does not do this by itself.
        shadowOf(Looper.getMainLooper()).idle();
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            (TabActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()) ? tabs : others).add(i);
        }
    }

    /**
     * A splash of an older version, which waits for the remote config: once the config has come it
     * goes on, well before its 3750 ms fallback. The clock runs in steps that give the config's
     * thread time to hand the result over.
     */
    void startAfterConfig(Intent intent) throws Exception {
        // Emptying the stored config forces the splash to fetch it. The wait checks for this app's
        // package_name in what gets stored, and then up to 30 steps of a 50 ms real sleep plus 100
        // ms of clock give the config thread time to hand over.
        PreferenceUtil.putString(app, AppInfo.configKey, "");
        start(intent);
        waitFor(() -> PreferenceUtil.getString(app, AppInfo.configKey, "").contains("\"package_name\":\"cn.seltelor.timeview\""));
        for (int step = 0; step < 30 && tabs.isEmpty(); step++) {
            Thread.sleep(50);
            run(100);
        }
    }

    /** A splash of version 5 on, which starts at once from the cached list. */
    WelcomeActivity startAtOnce(ArrayList<AdItem> cached) {
        // Setting versionCode on the shadow package info is what selects the start-at-once path.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 5;
        app.setCache(cached, UNIT);
        return start(new Intent());
    }

    /** Taps "details" of a cached house ad with that link; what it opened. */
    Intent tapHouseAdOpening(String url) {
        ArrayList<AdItem> list = new ArrayList<>();
        list.add(new AdItem("SRC-LINK", "quavitra", "{\"pic\":\"https://union.quavitra.example/pic/AD-1001-720x1280.png\",\"url\":\"" + url + "\"}"));
        // Only the custom entry is in the list, so its "adclick" view is present right after
        // `start`; the intent it opened is the last one sorted into `others`.
        startAtOnce(list).findViewById(R.id.adContent).findViewWithTag("adclick").performClick();
        run(0);
        return others.remove(others.size() - 1);
    }

    @Test
    public void deepLinkOrPushExtrasEndInTabActivityCarryingTheUri() throws Exception {
        // The first start on a limited channel shows no ad.
        startAfterConfig(new Intent().setData(Uri.parse("timeview://open?page=time")));
        assertEquals(1, tabs.size());
        assertEquals(Uri.parse("timeview://open?page=time"), tabs.get(0).getData());

        startAfterConfig(new Intent().putExtra("msg_id", "42"));
        // Push extras with no data URI are turned into a push_extra URI that carries msg_id=42.
        assertEquals(Uri.parse("umeng://push_extra?msg_id=42"), tabs.get(0).getData());
    }

    @Test
    public void aConfigComingAfterTheFallbackAsksForNoSecondSplash() throws Exception {
        app.onPrivacyAgreed();
        app.setCache(unit(UNIT), UNIT);
        PreferenceUtil.putString(app, AppInfo.configKey, "");
        // StubServer delays its API answers by 2000 ms. `run(3800)` therefore passes the 3750 ms
        // fallback before the config arrives, and the later config must not trigger a second
        // csjplatform splash request; exactly one is counted. The property is cleared in `finally`
        // so other tests get prompt answers.
        System.setProperty("stubs.api.delay", "2000");
        try {
            start(new Intent());
            run(3800);
            waitFor(() -> reported("srcid=SRC-SPLASH-CSJ&customid=&type=request"));
            waitFor(() -> PreferenceUtil.getString(app, AppInfo.configKey, "").contains("package_name"));
            for (int step = 0; step < 10; step++) {
                Thread.sleep(50);
                run(0);
            }
            synchronized (StubServer.REQUESTS) {
                assertEquals(1, StubServer.REQUESTS.stream().filter(r -> r.contains("srcid=SRC-SPLASH-CSJ&customid=&type=request")).count());
            }
        } finally {
            System.clearProperty("stubs.api.delay");
        }
    }

    @Test
    public void cachedCustomSplashShowsItsPictureCountsDownOpensItsLinkAndSkips() throws Exception {
        app.onPrivacyAgreed();
        // The list an earlier start fetched: CSJ first, then the house ad.
        WelcomeActivity activity = startAtOnce(unit(UNIT));
        waitFor(() -> reported("srcid=SRC-SPLASH-QV&customid=AD-1001&type=display"));
        assertTrue(reported("srcid=SRC-SPLASH-CSJ&customid=&type=request"));
        assertTrue(reported("srcid=SRC-SPLASH-QV&customid=AD-1001&type=request"));
        View splash = activity.findViewById(R.id.adContent);
        waitFor(() -> ((ImageView) splash.findViewWithTag("adpic")).getDrawable() != null);
        TextView skip = splash.findViewWithTag("close");
        // The countdown text is rebuilt on each tick in the current locale: 3 s left at 500 ms and
        // 2 s at 1500 ms, then "Skip 1S" after switching to English.
        run(500);
        assertEquals("跳过 3S", skip.getText().toString());
        run(1000);
        assertEquals("跳过 2S", skip.getText().toString());
        Locale.setDefault(Locale.ENGLISH);
        run(1000);
        assertEquals("Skip 1S", skip.getText().toString());

        splash.findViewWithTag("adclick").performClick();
        run(0);
        assertEquals(WebActivity.class.getName(), others.get(0).getComponent().getClassName());
        assertEquals("https://www.quavitra.example/landing/1001", others.get(0).getStringExtra("url"));
        waitFor(() -> reported("srcid=SRC-SPLASH-QV&customid=AD-1001&type=click"));
        // Skip sends the splash on to exactly one `TabActivity` start.
        skip.performClick();
        run(600);
        assertEquals(1, tabs.size());
    }

    @Test
    public void houseAdLinksOpenJdPagesInTheWebPageAndOtherSchemesInTheSystem() throws Exception {
        app.onPrivacyAgreed();
        // An https link goes to `WebActivity` with the url extra, while a tel: link is handed to
        // the system as ACTION_VIEW with that data.
        Intent jd = tapHouseAdOpening("https://item.jd.com/100.html");
        assertEquals(WebActivity.class.getName(), jd.getComponent().getClassName());
        assertEquals("https://item.jd.com/100.html", jd.getStringExtra("url"));
        Intent tel = tapHouseAdOpening("tel:10086");
        assertEquals(Intent.ACTION_VIEW, tel.getAction());
        assertEquals("tel:10086", tel.getDataString());
    }

    @Test
    public void failedCsjSplashWithoutAHouseAdGoesOnOnce() throws Exception {
        app.onPrivacyAgreed();
        ArrayList<AdItem> csjOnly = new ArrayList<>();
        csjOnly.add(new AdItem("SRC-SPLASH-CSJ", "csjplatform", "{\"UnitId\":\"887736719\"}"));
        startAtOnce(csjOnly);
        // With only a csjplatform entry and no house ad to fall back on, 12 s must bring exactly
        // one tab start, not two.
        run(12000);
        assertEquals(1, tabs.size());
    }

    @Test
    public void tenSecondsWithoutAnyCallbackGoOnOnce() throws Exception {
        app.onPrivacyAgreed();
        // A picture server that never answers: the house ad never shows.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName(StubServer.IP));
        ArrayList<AdItem> list = new ArrayList<>();
        list.add(new AdItem("SRC-SILENT", "quavitra", "{\"pic\":\"http://" + StubServer.IP + ":" + silent.getLocalPort()
                + "/pic.png\",\"url\":\"https://www.quavitra.example/\"}"));
        startAtOnce(list);
        // At 9.9 s there is still no tab start, and by 10.6 s there is exactly one.
        run(9900);
        assertEquals(0, tabs.size());
        run(700);
        assertEquals(1, tabs.size());
        // The picture's late failure is let through before the next test.
        silent.close();
        // After the socket closes, the picture's failure arrives late; these rounds let it be
        // handled inside this test, stopping early if it adds a tab, so it cannot start one during
        // the next test.
        for (int i = 0; i < 100 && tabs.size() == 1; i++) {
            Thread.sleep(20);
            run(100);
        }
    }
}
