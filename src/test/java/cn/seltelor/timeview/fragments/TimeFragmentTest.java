/*
 * Robolectric tests for TimeFragment, the second page of TabActivity's view pager. Each test
 * starts StubServer, opens the tab, then polls the fragment's fields and views while idling the
 * main looper, because the sync runs on another thread and posts its results back. The system
 * properties stubs.ntp.down and stubs.clock.offset are set by some tests to change what the server
 * replies, and are cleared after every test so they don't reach the next one. The tests cover the
 * offset and tip after a sync, both clocks running on the corrected time, a second pull during a
 * sync, a sync outliving the screen, and switching servers.
 */
package cn.seltelor.timeview.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import cn.seltelor.timeview.R;
import cn.seltelor.timeview.activitysv2.TabActivity;
import stubs.server.StubServer;
import util.DateFormats;
import util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class TimeFragmentTest {
    ActivityController<TabActivity> controller;
    TabActivity tabs;
    TimeFragment time;

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        // Written before any activity is built, so every test starts with isFirst already false.
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "isFirst", false);
    }

    @After
    public void restoreServer() {
        System.clearProperty("stubs.ntp.down");
        System.clearProperty("stubs.clock.offset");
    }

    /** Shows the precise-time tab; its first resume pulls the refresh layout. */
    void open() {
        controller = Robolectric.buildActivity(TabActivity.class).setup();
        tabs = controller.get();
        // The cast below relies on the fragment manager holding this page's fragment at index 1.
        tabs.viewPager.setCurrentItem(1);
        time = (TimeFragment) tabs.getSupportFragmentManager().getFragments().get(1);
        // Half a second of looper time lets the first resume run and start the sync.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until the tip has the given text in it, or 10 s pass. */
    void waitForTip(String part) throws InterruptedException {
        // Up to 200 rounds of 50 ms real sleep plus 50 ms looper time: the sleep lets the sync
        // thread make progress, and the idle delivers what it posts to the main thread.
        for (int i = 0; i < 200 && !time.timeViewTip.getText().toString().contains(part); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // The tip text is the failure message, so a timeout shows what was actually displayed.
        assertTrue(time.timeViewTip.getText().toString(), time.timeViewTip.getText().toString().contains(part));
    }

    @Test
    public void firstResumeSyncsWithTheChosenServerAndRunsOnTheCorrectedTime() throws Exception {
        open();
        waitForTip("快");
        // The stand-in NTP clock runs 2.5 s ahead of this machine.
        assertTrue(String.valueOf(time.timeOffset), Math.abs(time.timeOffset - 2500) < 500);
        // The tip is two lines: the success message with the server title, then the offset message
        // with timeOffset in seconds, so 2480 ms is shown as 2.48.
        assertEquals(time.getString(R.string.jingzhunxiaoshi_succ_tip, "Alibaba") + "\n"
                + time.getString(R.string.jingzhunxiaoshi_kuai_tip, time.timeOffset / 1000f), time.timeViewTip.getText().toString());
        assertFalse(time.refreshLayout.isRefreshing());

        // The dial is set to the corrected time and runs on from there.
        Calendar corrected = Calendar.getInstance();
        corrected.setTimeInMillis(System.currentTimeMillis() + time.timeOffset);
        // Milliseconds since the last 12-hour boundary, since HOUR runs 0 to 11: 3:04:05 pm gives
        // ((3*60+4)*60+5)*1000 = 11045000.
        long expected = ((corrected.get(Calendar.HOUR) * 60 + corrected.get(Calendar.MINUTE)) * 60 + corrected.get(Calendar.SECOND)) * 1000L;
        // Compared on the 12-hour period, so values on either side of the wrap still count as
        // near; 2 s of slack covers the time spent since the sync.
        assertTrue(time.clockView.dialMillis + " " + expected, near(expected, time.clockView.dialMillis, DIAL, 2000));
        long dial = time.clockView.currentMillis();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // floorMod keeps the advance non-negative when the dial wraps during the idle: going from
        // DIAL-400 to 600 gives 1000.
        long ran = Math.floorMod(time.clockView.currentMillis() - dial, DIAL);
        // At least the idled second must have passed; the upper bound of 5 s allows for real time
        // that elapsed as well.
        assertTrue(String.valueOf(ran), ran >= 1000 && ran < 5000);

        String shown = time.timeView.getText().toString();
        long now = System.currentTimeMillis() + time.timeOffset;
        // Formatting and then parsing keeps only the time of day, so both sides are compared as
        // times on the same day with a 24-hour period.
        long text = DateFormats.parse(DateFormats.format(now, "HH:mm:ss.S"), "HH:mm:ss.S").getTime();
        assertTrue(shown, near(text, DateFormats.parse(shown, "HH:mm:ss.S").getTime(), 24 * 3600 * 1000L, 1000));
    }

    /**
     * One turn of the dial, 12 hours: 43,200,000 ms.
     */
    static final long DIAL = 12 * 3600 * 1000L;

    /** a and b are within tolerance of each other on a dial of the given period. */
    static boolean near(long a, long b, long period, long tolerance) {
        // Distance either way round the dial: with period 100, a=95 and b=5 give d=90, and min(90,
        // 10) is 10.
        long d = Math.floorMod(a - b, period);
        return Math.min(d, period - d) < tolerance;
    }

    @Test
    public void secondPullWhileSyncingOnlySaysSoAndAFailureShowsTheFailureTip() throws Exception {
        System.setProperty("stubs.ntp.down", "true");
        open();
        // Polls real time for up to 10 s until the background sync has started, so the call below
        // takes the in-progress path.
        for (int i = 0; i < 500 && !time.syncing; i++) Thread.sleep(20);
        Future running = time.syncTask;
        // While a sync is running, this call only shows a toast; assertSame below checks that no
        // new task replaced the running one.
        time.syncTime();
        assertEquals(time.getString(R.string.success_set_time), ShadowToast.getTextOfLatestToast());
        assertSame(running, time.syncTask);

        // Waiting on the future lets the failing sync finish on its own thread before the main
        // looper is drained to deliver the result.
        running.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(time.getString(R.string.jingzhunxiaoshi_fail_tip), ShadowToast.getTextOfLatestToast());
        // After a failure, the tip keeps only the success line with the server title and has no
        // offset line.
        assertEquals(time.getString(R.string.jingzhunxiaoshi_succ_tip, "Alibaba"), time.timeViewTip.getText().toString());
        assertFalse(time.syncing);
    }

    @Test
    public void aSyncEndingAfterTheScreenIsGoneIsDropped() throws Exception {
        System.setProperty("stubs.ntp.down", "true");
        open();
        for (int i = 0; i < 500 && !time.syncing; i++) Thread.sleep(20);
        // The screen is torn down while the sync is still running against a server that is down.
        controller.pause().stop().destroy();
        // Waits for the task to clear syncing, then drains the looper so anything it posted runs
        // after the screen is gone.
        for (int i = 0; i < 500 && time.syncing; i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(time.syncing);
    }

    @Test
    public void switchingTheServerStoresItAndSyncsAgain() throws Exception {
        open();
        waitForTip("快");
        // Set before the switch, so the new sync finds the server clock 3 s behind.
        System.setProperty("stubs.clock.offset", "-3000");
        time.rootView.findViewById(R.id.action_switch).performClick();
        // Item 1 of the server list dialog; the preferences checked next show that its host and
        // title are stored.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("ntp.tencent.com", PreferenceUtil.getString(tabs, "ntp_url", null));
        assertEquals("Tencent", PreferenceUtil.getString(tabs, "ntp_title", null));
        // Lets the new sync start before polling for its tip.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitForTip("慢");
        assertTrue(time.timeViewTip.getText().toString().startsWith(time.getString(R.string.jingzhunxiaoshi_succ_tip, "Tencent")));
        // The offset now follows the -3000 ms set above, within the same 500 ms slack.
        assertTrue(String.valueOf(time.timeOffset), Math.abs(time.timeOffset + 3000) < 500);
    }
}
