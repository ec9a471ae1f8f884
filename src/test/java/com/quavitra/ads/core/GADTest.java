/*
 * Robolectric tests for the GAD ad library run against StubServer. Setup resets library statics
 * left over from earlier tests, starts the server, notes how many requests it has logged, and
 * calls GAD.init. Each test then drives a splash, banner or interstitial manager, or a
 * SplashRequest, and uses await to check both the listener events and the request lines logged
 * after that mark. Listeners append short strings to events, so the order of show, click, close
 * and failure can be compared as one string. tearDown restores Constants.serverUrl because some
 * tests point it at a host that can't be reached.
 */
package com.quavitra.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.quavitra.ads.core.managers.BannerManager;
import com.quavitra.ads.core.managers.InterstitialManager;
import com.quavitra.ads.listeners.BannerListener;
import com.quavitra.ads.listeners.InterstitialListener;
import com.quavitra.ads.listeners.SplashListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.requests.SplashRequest;
import com.quavitra.ads.requests.callbacks.RequestCallback;
import com.quavitra.mumudroidadapter.activitys.InterstitialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GADTest {
    /**
     * Filled in callback order by the listeners and compared as a whole through toString.
     */
    public final List<String> events = new ArrayList<>();
    public Activity activity;
    public FrameLayout container;
    /**
     * Size of StubServer.REQUESTS at setup; requested looks only at entries from here on, so
     * requests from earlier tests don't count.
     */
    public int mark;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        mark = StubServer.REQUESTS.size();
        // Earlier tests in this JVM may have started the library and drawn the pictures already.
        GAD.userId = "";
        com.bumptech.glide.Glide.tearDown();
        // Cleared so that GAD.init starts these adapters again instead of finding them already
        // started.
        com.quavitra.mumudroidadapter.Init.initializing = false;
        com.quavitra.huaweiadapter.Init.initialized = false;
        // Starts the library, whose server calls finish later; the tests wait for their effects.
        GAD.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        Constants.serverUrl = "https://ads.quavitra.example/";
    }

    public void await(BooleanSupplier done) throws Exception {
        // Up to 500 rounds, about 10 s: draining the looper delivers callbacks posted from worker
        // threads, and the sleep gives those threads time to run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the condition was never reached.
        assertTrue(done.getAsBoolean());
    }

    public boolean requested(String prefix) {
        // Copied into a new list before the loop, so requests logged meanwhile don't change the
        // list being read.
        List<String> since = new ArrayList<>(StubServer.REQUESTS.subList(mark, StubServer.REQUESTS.size()));
        // Matches log lines of the form "GET host/path" by prefix, so any query string may follow.
        for (String request : since) if (request.startsWith("GET " + prefix)) return true;
        return false;
    }

    public SplashListener splashListener() {
        return new SplashListener() {
            public void onFailure(int code, String msg) { events.add("failure " + code); }
            public void onShow() { events.add("show"); }
            public void onClick() { events.add("click"); }
            public void onClose() { events.add("close"); }
        };
    }

    @Test
    public void startRegistersEveryModuleAndStartsEachListedUnion() throws Exception {
        // Init is done once the adapter flag is set and GAD.userId has a value starting with U.
        await(() -> com.quavitra.huaweiadapter.Init.initialized && GAD.userId.startsWith("U"));
        assertTrue(requested("ads.quavitra.example/init"));
        assertTrue(requested("union.quavitra.example/init?appid=QVAPP0001"));
        assertTrue(GAD.getInitAdapter("quavitra").isInitSuccess());
        // This union id's init adapter exists but reports no success, while the next line shows a
        // splash adapter of its module is still registered.
        assertFalse(GAD.getInitAdapter("csjplatform").isInitSuccess());
        assertTrue(GAD.getSplashAdapter("csjplatform") instanceof com.quavitra.csjadapter.Splash);
        assertTrue(GAD.getBannerAdapter("huawei") instanceof com.quavitra.huaweiadapter.Banner);
        assertTrue(GAD.getInterstitialAdapter("quavitra") instanceof com.quavitra.mumudroidadapter.Interstitial);
        // A module may leave out an ad type; this union id has no interstitial adapter.
        assertNull(GAD.getInterstitialAdapter("huawei"));
    }

    @Test
    public void splashSkipsCsjShowsQuavitraPictureCountsDownAndCloses() throws Exception {
        GAD.createSplashManager().showSplash(activity, container, "UNIT220226VLSZFSTFUQ", splashListener());
        await(() -> events.contains("show"));
        // portrait screen: the portrait picture of the two
        assertTrue(requested("union.quavitra.example/pic/AD-1001-720x1280.png"));
        // The shown view holds the picture as its first child and the countdown label as its
        // second.
        ViewGroup shown = (ViewGroup) container.getChildAt(0);
        assertNotNull(((ImageView) shown.getChildAt(0)).getDrawable());
        TextView skip = (TextView) shown.getChildAt(1);
        assertEquals("跳过 5S", skip.getText().toString());
        // The label drops by one for each second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("跳过 4S", skip.getText().toString());
        // The display is reported to two places: the ad server with the source id and an empty
        // customid, and the union server with the app, unit and ad ids.
        await(() -> requested("ads.quavitra.example/report?srcid=SRC-SPLASH-QV&customid=&type=display")
                && requested("union.quavitra.example/report?appid=QVAPP0001&unitid=QV-SPLASH&id=AD-1001&type=display"));
        // Four more seconds take the countdown to zero and close the splash; with no click, events
        // hold only show and close.
        for (int second = 0; second < 4; second++) shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("[show, close]", events.toString());
    }

    @Test
    public void splashUnitWithoutSourcesFailsWith400() throws Exception {
        GAD.createSplashManager().showSplash(activity, container, "UNIT000000NOSOURCES", splashListener());
        // Ends on the first event, which here must be the failure.
        await(() -> !events.isEmpty());
        // 400 is what the listener gets for a unit the server has no sources for.
        assertEquals("[failure 400]", events.toString());
    }

    @Test
    public void bannerShowsPictureTitleIntroOpensUrlAndCloses() throws Exception {
        BannerManager manager = GAD.createBannerManager();
        manager.showBanner(activity, container, "UNIT220226BMYSRKYIBP", new BannerListener() {
            public void onFailure(int code, String msg) { events.add("failure " + code); }
            public void onShow() { events.add("show"); }
            public void onClick() { events.add("click"); }
            public void onClose() { events.add("close"); }
        });
        await(() -> events.contains("show"));
        // The banner's parts are found by tag.
        View adView = container.findViewWithTag("adView");
        assertEquals("Quavitra Notes", ((TextView) adView.findViewWithTag("title")).getText().toString());
        assertEquals("Write it down, find it again", ((TextView) adView.findViewWithTag("intro")).getText().toString());
        // The picture loads apart from the text, so it is waited for separately.
        await(() -> ((ImageView) adView.findViewWithTag("adpic")).getDrawable() != null);
        assertTrue(requested("union.quavitra.example/pic/AD-2001-300x200.png"));

        // The click opens the ad's landing address with ACTION_VIEW, started from the application
        // context.
        adView.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.quavitra.example/landing/2001", opened.getDataString());
        adView.findViewWithTag("close").performClick();
        // Close takes the banner out of the container.
        assertEquals(0, container.getChildCount());
        assertEquals("[show, click, close]", events.toString());
        // Display and click are each reported to both servers.
        await(() -> requested("ads.quavitra.example/report?srcid=SRC-BANNER-QV&customid=&type=display")
                && requested("ads.quavitra.example/report?srcid=SRC-BANNER-QV&customid=&type=click")
                && requested("union.quavitra.example/report?appid=QVAPP0001&unitid=QV-BANNER&id=AD-2001&type=display")
                && requested("union.quavitra.example/report?appid=QVAPP0001&unitid=QV-BANNER&id=AD-2001&type=click"));
    }

    @Test
    public void interstitialLoadsPictureThenShowsItInItsActivity() throws Exception {
        final InterstitialManager manager = GAD.createInterstitialManager();
        manager.loadInterstitial(activity, "UNIT240221LBQKRDBEVC", new InterstitialListener() {
            public void onFailure(int code, String msg) { events.add("failure " + code); }
            // isReady is read inside onLoad, so "load true" shows the adapter is ready by the time
            // the listener hears of it.
            public void onLoad() { events.add("load " + manager.interstitialAdapter.isReady()); }
            public void onShow() { events.add("show"); }
            public void onClick() { events.add("click"); }
            public void onClose() { events.add("close"); }
        });
        await(() -> !events.isEmpty());
        assertEquals("[load true]", events.toString());
        // The picture is fetched during load, before show is called.
        assertTrue(requested("union.quavitra.example/pic/AD-3001-600x600.png"));

        manager.showInterstitial(activity);
        // Show starts InterstitialActivity from the given activity, with the saved picture's file
        // path in the pic extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(new File(started.getStringExtra("pic")).exists());
        // Built from the recorded intent, so the activity gets the same extras.
        InterstitialActivity shown = Robolectric.buildActivity(InterstitialActivity.class, started).setup().get();
        assertNotNull(((ImageView) shown.findViewById(com.quavitra.mumudroidadapter.R.id.quavitra_pic)).getDrawable());
        // Close finishes the activity.
        shown.findViewById(com.quavitra.mumudroidadapter.R.id.quavitra_close).performClick();
        assertTrue(shown.isFinishing());
        await(() -> requested("ads.quavitra.example/report?srcid=SRC-INTER-QV&customid=&type=display")
                && requested("union.quavitra.example/report?appid=QVAPP0001&unitid=QV-INTER&id=AD-3001&type=display"));
    }

    @Test
    public void serverUnreachableEachManagerTellsItsListener() throws Exception {
        // With this host, every manager below fails with 499.
        Constants.serverUrl = "https://unreachable.quavitra.example/";
        GAD.createSplashManager().showSplash(activity, container, "UNIT220226VLSZFSTFUQ", splashListener());
        GAD.createBannerManager().showBanner(activity, container, "UNIT220226BMYSRKYIBP", new BannerListener() {
            public void onFailure(int code, String msg) { events.add("banner " + code); }
            public void onShow() { }
            public void onClick() { }
            public void onClose() { }
        });
        GAD.createInterstitialManager().loadInterstitial(activity, "UNIT240221LBQKRDBEVC", new InterstitialListener() {
            public void onFailure(int code, String msg) { events.add("interstitial " + code); }
            public void onLoad() { }
            public void onShow() { }
            public void onClick() { }
            public void onClose() { }
        });
        // The managers run independently, so the three failures can arrive in any order; hence
        // containsAll.
        await(() -> events.size() == 3);
        assertTrue(events.containsAll(List.of("failure 499", "banner 499", "interstitial 499")));
    }

    @Test
    public void unreachableServerFallsBackToTheLastGoodSourceList() throws Exception {
        final List<String> replies = new ArrayList<>();
        RequestCallback callback = new RequestCallback() {
            // Records the second row's id and whether the rows came from the cache.
            public void onSuccess(List<AdSrc> rows, boolean isCache) { replies.add(rows.get(1).id + " " + isCache); }
            public void onFail(int code, String msg) { replies.add("fail " + code); }
        };
        new SplashRequest().setUnitid("UNIT220226VLSZFSTFUQ").setCallback(callback).request();
        // The first request reaches the server, and its row list is kept.
        await(() -> replies.size() == 1);
        // With the server unreachable, the second request gets the same rows with isCache true,
        // not onFail.
        Constants.serverUrl = "https://unreachable.quavitra.example/";
        new SplashRequest().setUnitid("UNIT220226VLSZFSTFUQ").setCallback(callback).request();
        await(() -> replies.size() == 2);
        assertEquals("[SRC-SPLASH-QV false, SRC-SPLASH-QV true]", replies.toString());
    }
}
