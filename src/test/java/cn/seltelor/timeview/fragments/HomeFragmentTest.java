/*
 * Robolectric tests for HomeFragment, taken as the first fragment of TabActivity, covering the
 * float switch, the time sync sources, manual advance, the countdown, hourly speech and the
 * notices marquee. Syncs run real background requests against StubServer, whose REQUESTS log the
 * assertions read, so the tests mix idling the paused main looper with real sleeps through
 * waitFor. Results are checked in three places: the toast shown, fields of the fragment such as
 * wuchaMillis and advanceMillis, and the same values in FloatViewService and PreferenceUtil, which
 * must match after the looper idles.
 */
package cn.seltelor.timeview.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.seltelor.timeview.MainApplication;
import cn.seltelor.timeview.R;
import cn.seltelor.timeview.WebActivity;
import cn.seltelor.timeview.activitysv2.TabActivity;
import cn.seltelor.timeview.services.FloatViewService;
import stubs.server.StubServer;
import stubs.server.TimeServer;
import util.DateFormats;
import util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    final MainApplication app = MainApplication.getInstance();

    /**
     * Started before every test, because opening the fragment and every sync reach StubServer.
     */
    @Before
    public void server() throws Exception {
        StubServer.start();
    }

    /**
     * Builds the tab screen and lets 100 ms of posted work run so the pager attaches its
     * fragments; the cast assumes the first fragment is HomeFragment.
     */
    HomeFragment open() {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        idle(100);
        return (HomeFragment) tabs.getSupportFragmentManager().getFragments().get(0);
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs everything due in that span,
        // including the fragment's repeating clock updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 30 s of real time, because answers come from other threads that the
        // looper clock does not drive.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
            // The sleep gives the request threads real time, and the next idle runs whatever they
            // posted back to the main thread.
            Thread.sleep(20);
        }
        // Checked once more so that a timeout fails here instead of in a later assertion.
        assertTrue(done.getAsBoolean());
    }

    /** Picks an option of a row's dialog as the user does. */
    static void choose(HomeFragment home, int row, String name) {
        home.rootView.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The option is found by its label among the dialog's items, so the test does not depend
        // on the order of the resource array.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(name));
    }

    /** Syncs with a source and returns the toast it ends with. */
    String sync(HomeFragment home, String source) throws InterruptedException {
        // The toast count is taken before the choice so that an earlier toast cannot end the wait.
        int toasts = ShadowToast.shownToastCount();
        choose(home, R.id.timeViewSynTime, source);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void floatSwitchAsksForOverlayPermissionThenStartsAndStopsTheFloat() {
        HomeFragment home = open();
        home.timeSwitch.setChecked(false);
        assertEquals(FloatViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(false);
        home.timeSwitch.setChecked(true);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home.activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedService());

        home.rootView.findViewById(R.id.switchLeft).performClick();
        ShadowSettings.setCanDrawOverlays(true);
        home.rootView.findViewById(R.id.switchLeft).performClick();
        assertEquals(FloatViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eachSourceSetsTheOffsetThatReachesTheFloatAndIsKept() throws Exception {
        // Created before the fragment so it exists to receive the offsets the fragment passes on.
        FloatViewService floatView = Robolectric.buildService(FloatViewService.class).create().get();
        HomeFragment home = open();
        String[] sources = app.getResources().getStringArray(R.array.timeViewSynTimeValue);
        // The sync row offers nine sources, and the loop runs all of them in order on one
        // fragment.
        assertEquals(9, sources.length);
        // How far the server's clock is from this machine's; each synced source should land near
        // this offset.
        long server = TimeServer.now() - System.currentTimeMillis();
        for (String source : sources) {
            String toast = sync(home, source);
            // The local source resets the offset to zero and shows its own success string.
            if (source.equals("本地时间")) {
                assertEquals(app.getString(R.string.success_set_local), toast);
                assertEquals(0, home.wuchaMillis);
            } else if (source.equals("亚马逊时间")) {
                // Only the page's Date header, to the second, on this machine's clock.
                assertTrue(toast, toast.startsWith(app.getString(R.string.success_set_time_www) + " - " + source));
                assertTrue(Math.abs(home.wuchaMillis) < 1500);
            } else {
                assertTrue(toast, toast.startsWith(app.getString(R.string.success_set_time) + " - " + source));
                // The other sources must land within 1000 ms of the server offset: an offset of
                // 5000 ms accepts anything from 4000 to 6000.
                assertEquals(source, server, home.wuchaMillis, 1000);
            }
            // The offset reaches the float and the preference only after the looper runs what the
            // sync posted.
            idle(100);
            assertEquals(home.wuchaMillis, floatView.wuchaMillis);
            // The default of -1 makes a missing preference fail instead of matching a zero offset.
            assertEquals(home.wuchaMillis, PreferenceUtil.getLong(app, "wuchaDuration", -1));
        }
        // These log entries show which endpoints the run actually asked.
        assertTrue(StubServer.REQUESTS.contains("GET api.m.jd.com/client.action?functionId=queryMaterialProducts&client=wh5"));
        assertTrue(StubServer.REQUESTS.contains("GET f.m.suning.com/api/ct.do"));
        assertTrue(StubServer.REQUESTS.contains("GET www.amazon.com/"));
    }

    @Test
    public void withoutNtpTaobaoAndTencentAskTheirApisAndBeijingFails() throws Exception {
        HomeFragment home = open();
        long server = TimeServer.now() - System.currentTimeMillis();
        // System properties that no later test may see, hence the finally block that clears both.
        System.setProperty("stubs.ntp.down", "true");
        System.setProperty("stubs.api.delay", "1000");
        try {
            // Even with these properties set, the first source still succeeds, and its API request
            // appears in the log.
            assertTrue(sync(home, "淘宝时间").startsWith(app.getString(R.string.success_set_time)));
            assertTrue(StubServer.REQUESTS.contains("GET api.m.taobao.com/rest/api3.do?api=mtop.common.getTimestamp"));
            // The API reads its clock half-way through a slow answer.
            assertEquals(server, home.wuchaMillis, 100);
            // Tencent tells whole seconds.
            assertTrue(sync(home, "腾讯时间").startsWith(app.getString(R.string.success_set_time)));
            assertTrue(StubServer.REQUESTS.contains("GET vv.video.qq.com/checktime?otype=json"));
            // For whole-second answers the tolerance widens to 1500 ms.
            assertEquals(server, home.wuchaMillis, 1500);
            // While the properties are set, this source ends with the failure toast instead.
            assertTrue(sync(home, "北京时间").startsWith(app.getString(R.string.fail_set_time)));
        } finally {
            System.clearProperty("stubs.ntp.down");
            System.clearProperty("stubs.api.delay");
        }
    }

    @Test
    public void leavingTheHomeStopsItsClockAndASyncStillUnderwayEndsQuietly() throws Exception {
        // Exceptions thrown on any thread are collected here instead of ending the run, so the
        // test can assert that none occurred.
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        System.setProperty("stubs.api.delay", "1000");
        try {
            StubServer.REQUESTS.clear();
            ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class).setup();
            idle(100);
            HomeFragment home = (HomeFragment) tabs.get().getSupportFragmentManager().getFragments().get(0);
            // With the slowed answers, this sync is still in flight while the screen is torn down.
            choose(home, R.id.timeViewSynTime, "京东时间");
            waitFor(() -> StubServer.REQUESTS.contains("GET api.m.jd.com/client.action?functionId=queryMaterialProducts&client=wh5"));
            // Destroyed after the request is logged but, with the 1000 ms delay, before its answer
            // arrives.
            tabs.pause().stop().destroy();
            // A snapshot of the clock text after destroy; it must not change afterwards.
            String shown = home.timeCurrentText.getText().toString();
            // A real sleep plus a one-second looper idle give both the stopped clock and the late
            // answer a chance to show.
            Thread.sleep(200);
            idle(1000);
            assertEquals(shown, home.timeCurrentText.getText().toString());
            // Its answer can no longer reach the screen: the page's Date header is asked instead.
            waitFor(() -> StubServer.REQUESTS.contains("GET www.jd.com/"));
            // Time for the page request's thread to finish before the test checks that nothing was
            // thrown.
            Thread.sleep(500);
            assertEquals(new ArrayList<>(), uncaught);
        } finally {
            System.clearProperty("stubs.api.delay");
            // Puts back the original handler so later tests report their own failures normally.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void manualAdvanceShiftsHomeAndFloatClocks() {
        // As in the sync test, the float exists first so it can receive the advance.
        FloatViewService floatView = Robolectric.buildService(FloatViewService.class).create().get();
        HomeFragment home = open();
        choose(home, R.id.timeViewAdvance, "快2秒");
        idle(100);
        // The two-second option sets 2000 in both the fragment and the float.
        assertEquals(2000, home.advanceMillis);
        assertEquals(2000, floatView.advanceMillis);
        long shown = DateFormats.parse(home.timeCurrentText.getText().toString(), "HH:mm:ss.S").getTime();
        // Both sides go through HH:mm:ss.S, so only the time of day is compared; the 300 ms
        // tolerance covers the idle and display rounding.
        long expected = DateFormats.parse(DateFormats.format(System.currentTimeMillis() + 2000, "HH:mm:ss.S"), "HH:mm:ss.S").getTime();
        assertEquals(expected, shown, 300);
    }

    @Test
    public void countdownToAPickedTimeWithRepeatAndStopwatch() {
        HomeFragment home = open();
        View layout = home.rootView.findViewById(R.id.setCountDownTimeLayout);
        assertEquals(View.GONE, layout.getVisibility());
        home.rootView.findViewById(R.id.countDownSwitchLeft).performClick();
        // Tapping the label, not the switch itself, shows the countdown settings.
        assertEquals(View.VISIBLE, layout.getVisibility());

        // The picker starts at the next whole hour; OK keeps it.
        home.rootView.findViewById(R.id.setCountDownTime).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's OK is found by its platform string in the dialog's view tree.
        findButton(picker.getWindow().getDecorView(), app.getString(android.R.string.ok)).performClick();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.HOUR_OF_DAY, 1);
        // Example: at 14:23 the expected target is the 15:00:00 of the same day, in the stored
        // string's format.
        String target = DateFormats.format(next.getTime(), "yyyy-MM-dd HH") + ":00:00";
        assertEquals(target, PreferenceUtil.getString(app, "CountDownTime", ""));
        assertEquals(target, ((TextView) home.rootView.findViewById(R.id.set_count_down_tip)).getText());
        idle(100);
        // A remaining time under an hour reads 00:mm:ss.d; exactly 01:00:00.0 covers a run that
        // falls right on the hour.
        assertTrue(home.timeCurrentText.getText().toString(), home.timeCurrentText.getText().toString().matches("00:[0-5]\\d:[0-5]\\d\\.\\d|01:00:00\\.0"));

        home.rootView.findViewById(R.id.stopWatchLeft).performClick();
        idle(100);
        // With the stopwatch on, the display starts again from zero.
        assertEquals("00:00:00.0", home.timeCurrentText.getText().toString());
        home.rootView.findViewById(R.id.repeatDailyLeft).performClick();
        idle(100);
        assertTrue(home.timeCurrentText.getText().toString().startsWith("23:"));

        home.countDownSwitch.setChecked(false);
        idle(100);
        assertEquals(View.GONE, layout.getVisibility());
        // With the countdown off, its settings are hidden and the display goes back to a clock
        // with tenths or finer.
        assertTrue(home.timeCurrentText.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d\\.\\d+"));
    }

    static View findButton(View view, String text) {
        // Depth first: a matching Button is returned at once, and for a view that is not a
        // ViewGroup the loop does not run.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        // Null when no Button in the tree has the text.
        return null;
    }

    /** The offset that puts the clock at the given minute and second of this hour (and 100 ms). */
    static long offsetTo(Calendar at, int minute, int second) {
        // Changes the Calendar passed in, which the caller later reads for the hour; the 100 ms
        // keeps the target clear of the second boundary.
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, second);
        at.set(Calendar.MILLISECOND, 100);
        // Example: at 10:20:00.000, offsetTo(at, 59, 57) gives 10:59:57.100 minus now, that is
        // 2,397,100 ms.
        return at.getTimeInMillis() - System.currentTimeMillis();
    }

    @Test
    public void homeSpeaksTheComingHourOnlyWhileTheFloatIsOff() {
        // Hourly speech is switched on in preferences before the fragment is opened.
        PreferenceUtil.putBoolean(app, "soundIsChecked", true);
        HomeFragment home = open();
        Calendar at = Calendar.getInstance();
        // Three seconds before the hour with the float still on, no speech engine is created.
        home.wuchaMillis = offsetTo(at, 59, 57);
        idle(100);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        home.timeSwitch.setChecked(false);
        // With the float off, moving through minute 58 first and then to 59:57 creates the engine.
        home.wuchaMillis = offsetTo(at, 58, 0);
        idle(100);
        home.wuchaMillis = offsetTo(at, 59, 57);
        idle(100);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test calls the engine's init listener itself with SUCCESS before it reads the spoken
        // text.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The spoken hour is the next one modulo 24, so at 23 it says 0.
        assertEquals("现在是" + (at.get(Calendar.HOUR_OF_DAY) + 1) % 24 + "点整", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void noticesMarqueeShowsTaggedPostsAndOpensTheNoticesPage() throws Exception {
        HomeFragment home = open();
        // The notices load in the background, so the test waits for the marquee to hold three
        // entries.
        waitFor(() -> home.marqueeView != null && home.marqueeView.getChildCount() == 3);
        TextView first = (TextView) home.marqueeView.getChildAt(0);
        assertEquals("[活动]整点抢购提醒：悬浮时钟精确到0.1秒", first.getText().toString());
        first.performClick();
        // Tapping an entry opens WebActivity with the notices page as its url extra.
        Intent page = shadowOf(home.activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.clockapp.example/timeview/timeview_posts.php", page.getStringExtra("url"));
        // The activities row opens WebActivity as well, with its own title extra.
        home.rootView.findViewById(R.id.huodong).performClick();
        assertEquals("活动预告", shadowOf(home.activity).getNextStartedActivity().getStringExtra("title"));
    }
}
