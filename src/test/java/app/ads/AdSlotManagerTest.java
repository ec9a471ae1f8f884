/*
 * Checks how ad slots fill their views, using unit lists and report requests served by StubServer.
 * Each test builds a unit list, either fetched through `unit` or written by hand, and passes it to
 * `AdSlotManager`. It then waits for the looper-driven results: views in `container`, started
 * intents, and report requests that `reported` finds in `StubServer.REQUESTS`. The static helpers
 * `clearGlide`, `waitFor`, `unit` and `reported` are also used by `WelcomeActivityTest`. `setUp`
 * must start the server before any list is loaded or report sent.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.ad.callback.AdListCallback;
import app.ad.callback.BasicQueryBuilder;
import app.ad.model.AdItem;
import cn.seltelor.timeview.MainApplication;
import cn.seltelor.timeview.WebActivity;
import cn.seltelor.timeview.activitysv2.ChayeActivity;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdSlotManagerTest {
    /**
     * `setUp` fills these fresh for each test: the app singleton, a started plain `Activity`, and
     * a `LinearLayout` set as its content view, so the ad views added to it sit in a live window.
     */
    MainApplication app;
    Activity activity;
    LinearLayout container;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = MainApplication.getInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new LinearLayout(activity);
        activity.setContentView(container);
    }

    /** Glide's caches outlive a test: the next test starts with none. */
    @After
    public void tearDown() throws Exception {
        clearGlide();
    }

    /**
     * The disk cache is cleared on a separate thread that is joined at once, because Glide will
     * not clear its disk cache on the main thread. `Glide.tearDown` then drops the singleton, so
     * the next test builds a new one.
     */
    public static void clearGlide() throws Exception {
        Thread clear = new Thread(() -> Glide.get(MainApplication.getInstance()).clearDiskCache());
        clear.start();
        clear.join();
        Glide.tearDown();
    }

    /** Runs the main looper until the condition holds, giving the network threads time. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 400 rounds of a 20 ms sleep followed by a main-looper idle, about 8 s, so
        // callbacks that network threads post get run. The final assert fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** The unit's list as the app gets it. */
    public static ArrayList<AdItem> unit(String unitId) throws Exception {
        // `onFail` does nothing, so a failed load shows only as `waitFor` timing out on an empty
        // list. Items from every `onSuccess` call are appended, cached or not, and the wait ends
        // at the first non-empty delivery.
        final ArrayList<AdItem> list = new ArrayList<>();
        new BasicQueryBuilder().setUnitId(unitId).setCallback(new AdListCallback() {
            @Override
            public void onSuccess(List<AdItem> items, boolean fromCache) {
                list.addAll(items);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        }).load();
        waitFor(() -> !list.isEmpty());
        return list;
    }

    /** The unit's list with an AdMob entry put second. */
    public static List<AdItem> unitWithAdmob(String unitId) throws Exception {
        List<AdItem> list = unit(unitId);
        // Inserting at index 1 shifts the rest down: a list [a, b] becomes [a, admob entry, b], so
        // a slot has to fail through two entries before it reaches b.
        list.add(1, new AdItem("SRC-ADMOB", "admob", "{}"));
        return list;
    }

    public static boolean reported(String query) {
        // Server threads add to `REQUESTS`, so it is read under its own lock. The prefix match up
        // to "&uid=" requires the query to be the leading parameters, in that order, and ignores
        // the uid value; "srcid=X&customid=&type=request" matches only a request whose customid is
        // empty.
        synchronized (StubServer.REQUESTS) {
            for (String request : StubServer.REQUESTS) {
                if (request.startsWith("GET ads.quavitra.example/report?" + query + "&uid=")) return true;
            }
        }
        return false;
    }

    @Test
    public void initAdsCachesTheUnionListAndStartsTheSdksOnlyAfterTheFirstStart() throws Exception {
        // Cleared so that the jdsdk tag check below sees only logs written by this `initAds`.
        ShadowLog.clear();
        AdSlotManager.initAds(app);
        // The union list comes over the network, so the test waits for it to appear in the cache
        // under YOUR_APP_KEY before reading entries 0 and 2.
        waitFor(() -> app.getCache("YOUR_APP_KEY") != null);
        List<AdItem> unions = (List<AdItem>) app.getCache("YOUR_APP_KEY");
        assertEquals("csjplatform", unions.get(0).unionId);
        assertEquals("5001121", unions.get(0).optString("AppId", ""));
        assertEquals("custom", unions.get(2).unionId);
        // A limited channel's first start: no network is started.
        assertTrue(ShadowLog.getLogsForTag("jdsdk").isEmpty());

        // After consent, the second `initAds` starts the networks; one idle runs whatever it
        // posted to the main looper.
        app.onPrivacyAgreed();
        AdSlotManager.initAds(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdSlotManager.isPlatformInitialized("csjplatform"));
        assertTrue(AdSlotManager.isPlatformInitialized("admob"));
        assertEquals("onFailure", ShadowLog.getLogsForTag("jdsdk").get(0).msg);
    }

    @Test
    public void bannerFallsThroughCsjAndAdmobToTheCustomBannerWhichOpensItsPage() throws Exception {
        new AdSlotManager().showBanner(unitWithAdmob("UNIT220226BMYSRKYIBP"), activity, container);
        // The two conditions together mean the custom banner is the only child and its display was
        // reported. The csjplatform and admob request reports checked next show that it got there
        // by falling through both earlier entries.
        waitFor(() -> container.getChildCount() == 1 && reported("srcid=SRC-BANNER-QV&customid=AD-2001&type=display"));
        View banner = container.getChildAt(0);
        assertEquals("Quavitra Notes", ((TextView) banner.findViewWithTag("title")).getText().toString());
        assertEquals("Write it down, find it again", ((TextView) banner.findViewWithTag("intro")).getText().toString());
        assertTrue(reported("srcid=SRC-BANNER-CSJ&customid=&type=request"));
        assertTrue(reported("srcid=SRC-ADMOB&customid=&type=request"));
        // The picture loads asynchronously, so the banner can be in place before its `ImageView`
        // holds a bitmap.
        waitFor(() -> ((ImageView) banner.findViewWithTag("adpic")).getDrawable() instanceof BitmapDrawable);

        banner.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.quavitra.example/landing/2001", page.getStringExtra("url"));
        // The click report goes out on another thread, so it is waited for rather than asserted at
        // once.
        waitFor(() -> reported("srcid=SRC-BANNER-QV&customid=AD-2001&type=click"));

        banner.findViewWithTag("close").performClick();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void customBannerOpensJdLinksInTheWebPageWhenTheJdSdkCannot() throws Exception {
        List<AdItem> list = new ArrayList<>();
        list.add(new AdItem("SRC-JD", "quavitra", "{\"title\":\"JD\",\"pic\":\"https://union.quavitra.example/pic/AD-2001-320x50.png\","
                + "\"url\":\"https://item.jd.com/100.html\"}"));
        new AdSlotManager().showBanner(list, activity, container);
        // The click comes straight after `showBanner`, with no looper run, so for a list holding
        // only a custom entry the banner view is already in the container when `showBanner`
        // returns.
        container.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page is started through the application rather than the activity. That is why the
        // intent is read from the app's shadow, and it must carry FLAG_ACTIVITY_NEW_TASK, which
        // Android requires when starting an activity from a non-activity context.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://item.jd.com/100.html", page.getStringExtra("url"));
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void chayeFallsThroughCsjAndAdmobToTheCustomInterstitial() throws Exception {
        new AdSlotManager().showChaye(unitWithAdmob("UNIT240221LBQKRDBEVC"), activity, container);
        // The interstitial is a separate `ChayeActivity`, started only after its picture has been
        // saved to a file whose path goes in the "pic" extra; the length check proves the file
        // holds data.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chaye = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChayeActivity.class.getName(), chaye.getComponent().getClassName());
        assertTrue(new File(chaye.getStringExtra("pic")).length() > 0);
        assertTrue(reported("srcid=SRC-INTER-QV&customid=AD-3001&type=request"));

        // Building the activity from the captured intent runs it as Android would. Its display is
        // reported after setup, a tap on the picture opens the landing page and reports a click,
        // and close finishes it.
        ChayeActivity shown = Robolectric.buildActivity(ChayeActivity.class, chaye).setup().get();
        waitFor(() -> reported("srcid=SRC-INTER-QV&customid=AD-3001&type=display"));
        shown.findViewById(cn.seltelor.timeview.R.id.quavitra_pic).performClick();
        Intent page = shadowOf(shown).getNextStartedActivity();
        assertEquals("https://www.quavitra.example/landing/3001", page.getStringExtra("url"));
        waitFor(() -> reported("srcid=SRC-INTER-QV&customid=AD-3001&type=click"));
        shown.findViewById(cn.seltelor.timeview.R.id.quavitra_close).performClick();
        assertTrue(shown.isFinishing());
    }
}
