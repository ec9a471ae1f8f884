/*
 * Robolectric tests that drive TcjsActivity through its real views and check both the screen and
 * the "tc_" values it keeps through PrefUtils. Every test builds the activity with setup(), acts
 * through clicks, dialogs or text edits, then runs the paused main looper so that posted work and
 * the per-second updates have happened before it asserts. Values one activity writes are read back
 * by a second or recreated activity in the same test, which is how persistence is checked.
 * TcService is checked through the start and stop intents the application records, or by building
 * the service by hand from such an intent.
 */
package cn.seltelor.timeview.activitysv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import java.util.concurrent.TimeUnit;

import cn.seltelor.timeview.R;
import cn.seltelor.timeview.services.TcService;
import cn.seltelor.utils.DateUtil;
import cn.seltelor.utils.PrefUtils;

import com.quavitra.ads.core.managers.BannerManager;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.seltelor")
public class TcjsActivityTest {

    /**
     * The application the activity writes its preferences into; the assertions read the same
     * store.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(TcjsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs every task already due on the main looper without moving its clock; dialog listeners
     * and the first timer update only take effect after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks one button of the most recent dialog, given as a DialogInterface.BUTTON_ constant,
     * then idles so whatever the click posted has run before the caller asserts.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * Started and stopped services are matched by component class name only, not by their extras.
     */
    private void assertService(Intent intent) {
        assertEquals(TcService.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void freeTimeChoiceAndTypedLocationAreKeptForTheNextScreen() {
        TcjsActivity activity = Robolectric.buildActivity(TcjsActivity.class).setup().get();
        // With nothing stored, the free time field starts at "30".
        assertEquals("30", activity.getFreeTimeLayout().getEditText().getText().toString());

        activity.findViewById(R.id.input_free_time_row).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser lists ten entries; the seventh, index 6, sets the field to "60".
        assertEquals(10, list.getListView().getCount());
        shadowOf(list).clickOnItem(6);
        idle();
        assertEquals("60", activity.getFreeTimeLayout().getEditText().getText().toString());

        // Each text change is written to "tc_location" at once, with no start needed: setText
        // stores "B2", then append stores the whole "B2-17".
        activity.getLocationLayout().getEditText().setText("B2");
        assertEquals("B2", PrefUtils.getString(app, "tc_location", null));
        activity.getLocationLayout().getEditText().append("-17");
        assertEquals("B2-17", PrefUtils.getString(app, "tc_location", null));

        // A second activity in the same test reads back both stored values, so the choices outlive
        // the screen.
        TcjsActivity next = Robolectric.buildActivity(TcjsActivity.class).setup().get();
        assertEquals("60", next.getFreeTimeLayout().getEditText().getText().toString());
        assertEquals("B2-17", next.getLocationLayout().getEditText().getText().toString());
    }

    @Test
    public void aTouchOnTheFreeTimeFieldOpensTheChooser() {
        TcjsActivity activity = Robolectric.buildActivity(TcjsActivity.class).setup().get();
        View field = activity.getFreeTimeLayout().getEditText();
        int[] at = new int[2];
        // The centre of the field in window coordinates, so the dispatched events reach the field
        // through the normal touch path rather than a direct click.
        field.getLocationInWindow(at);
        float x = at[0] + field.getWidth() / 2f, y = at[1] + field.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a tap; the chooser dialog only
        // exists after the looper idles.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("选择免费时长", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void startStoresTheTimerAndEachSecondShowsStartEndElapsedAndRemaining() {
        TcjsActivity activity = Robolectric.buildActivity(TcjsActivity.class).setup().get();
        activity.getLocationLayout().getEditText().setText("B2-17");
        assertEquals("开始计时", activity.toggleButton.getText().toString());

        // The shadowed clock is read just before the click so it equals the start time the
        // activity stores.
        long start = ShadowSystem.currentTimeMillis();
        activity.toggleButton.performClick();
        // The running flag, start time, free-time string and location are all in preferences at
        // the click itself, before any looper work.
        assertTrue(PrefUtils.getBoolean(app, "tc_started", false));
        assertEquals(start, PrefUtils.getLong(app, "tc_start_time", 0L));
        assertEquals("30", PrefUtils.getString(app, "tc_free_time", null));
        assertEquals("B2-17", PrefUtils.getString(app, "tc_location", null));
        assertEquals("停止计时", activity.toggleButton.getText().toString());

        idle();
        assertEquals(DateUtil.format(start, "HH:mm:ss"), text(activity, R.id.start_time));
        // The end is the start plus the free time in minutes: "30" gives 30 × 60000 = 1,800,000
        // ms.
        assertEquals(DateUtil.format(start + 30 * 60000L, "HH:mm:ss"), text(activity, R.id.end_time));
        // The first tick waits for the layout pass the new button text asks for: a fraction of a
        // second after the start.
        assertEquals("00:00:00", text(activity, R.id.elapsed_time));
        // While inside the free time, elapsed and remaining add up to 29:59, not 30:00.
        assertEquals("00:29:59", text(activity, R.id.time));

        // Worked example: after 65 more seconds, elapsed reads 00:01:05 and remaining reads 30:00
        // − 1:05 − 1 s = 00:28:54.
        ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
        assertEquals("00:01:05", text(activity, R.id.elapsed_time));
        assertEquals("00:28:54", text(activity, R.id.time));

        // Past the end, elapsed keeps counting (1:05 + 31:00 = 32:05) while remaining stops at
        // 00:00:00 instead of going negative.
        ShadowLooper.idleMainLooper(31, TimeUnit.MINUTES);
        assertEquals("00:32:05", text(activity, R.id.elapsed_time));
        assertEquals("00:00:00", text(activity, R.id.time));
    }

    @Test
    public void stopAsksFirstAndOnlyConfirmStopsTimerAndService() {
        TcjsActivity activity = Robolectric.buildActivity(TcjsActivity.class).setup().get();
        // Starts the timer and idles, so it is already running before the stop attempts.
        activity.toggleButton.performClick();
        idle();

        // A tap on a running timer does not stop it; it opens a confirmation dialog first.
        activity.toggleButton.performClick();
        assertEquals("确定要停止计时吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Two seconds after cancelling, elapsed has reached 00:00:02, so the ticks were never
        // paused by the dialog.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(PrefUtils.getBoolean(app, "tc_started", false));
        assertEquals("00:00:02", text(activity, R.id.elapsed_time));

        activity.toggleButton.performClick();
        // Only the positive button clears the flag, restores the start label, zeroes the remaining
        // time and stops TcService.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(PrefUtils.getBoolean(app, "tc_started", false));
        assertEquals("开始计时", activity.toggleButton.getText().toString());
        assertEquals("00:00:00", text(activity, R.id.time));
        assertService(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void notificationRunsTcServiceWithTheTimerAndUncheckingStopsIt() {
        // Granted up front so that enabling the notification raises no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        TcjsActivity activity = Robolectric.buildActivity(TcjsActivity.class).setup().get();
        activity.getLocationLayout().getEditText().setText("B2-17");
        activity.getNotificationCheck().setChecked(true);
        // Ticking the box may already have started the service; clearing the record makes the next
        // started service the one caused by the start click.
        shadowOf(app).clearStartedServices();

        long start = ShadowSystem.currentTimeMillis();
        activity.toggleButton.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertService(started);

        // The service is built from the activity's own intent and run through create and
        // startCommand, so its notification reflects what that intent carries.
        TcService service = Robolectric.buildService(TcService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("B2-17", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("开始 " + DateUtil.format(start, "HH:mm:ss") + "  结束 " + DateUtil.format(start + 30 * 60000L, "HH:mm:ss"),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's time is the end of the free time, not the start.
        assertEquals(start + 30 * 60000L, notification.when);

        // Unticking both stores false under "tc_show_in_notification" and stops the service.
        activity.getNotificationCheck().setChecked(false);
        assertFalse(PrefUtils.getBoolean(app, "tc_show_in_notification", true));
        assertService(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void tickingTheBoxWithNoTimerPostsNothingUntilTheTimerStarts() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TcjsActivity activity = Robolectric.buildActivity(TcjsActivity.class).setup().get();
        activity.getNotificationCheck().setChecked(true);
        // The box alone starts the service, even with no timer running.
        Intent started = shadowOf(app).getNextStartedService();
        TcService service = Robolectric.buildService(TcService.class, started).create().startCommand(0, 1).get();
        // With no running timer, the service posts nothing and stops itself.
        assertEquals(0, shadowOf(manager).size());
        assertTrue(shadowOf(service).isStoppedBySelf());

        activity.toggleButton.performClick();
        // Starting the timer starts the service again; this new instance posts exactly one
        // notification.
        Robolectric.buildService(TcService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void notificationPermissionIsAskedAndOnlyAGrantStartsTheService() {
        // The notification permission is not granted in this test, so the stored choice makes the
        // start click ask for it.
        PrefUtils.putBoolean(app, "tc_show_in_notification", true);
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            TcjsActivity activity = Robolectric.buildActivity(TcjsActivity.class).setup().get();
            // Reset because the previous pass of the loop left the timer running; otherwise the
            // click would open the stop confirmation instead of starting.
            PrefUtils.putBoolean(app, "tc_started", false);
            activity.toggleButton.performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
            // The answer is fed back by hand with the code and permissions of the recorded
            // request.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
            idle();
            // The timer starts whatever the answer; only the service depends on a grant.
            assertTrue(PrefUtils.getBoolean(app, "tc_started", false));
            assertEquals("停止计时", activity.toggleButton.getText().toString());
            if (answer == PackageManager.PERMISSION_DENIED) {
                assertNull(shadowOf(app).getNextStartedService());
            } else {
                assertService(shadowOf(app).getNextStartedService());
            }
        }
    }

    @Test
    public void aRunningTimerIsPickedUpWhenTheScreenIsRecreated() {
        ActivityController<TcjsActivity> controller = Robolectric.buildActivity(TcjsActivity.class).setup();
        long start = ShadowSystem.currentTimeMillis();
        controller.get().toggleButton.performClick();
        idle();

        // Recreate tears the activity down and builds a new instance, which must pick up the
        // running timer from preferences.
        controller.recreate();
        TcjsActivity activity = controller.get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("停止计时", activity.toggleButton.getText().toString());
        assertEquals(DateUtil.format(start, "HH:mm:ss"), text(activity, R.id.start_time));
        // The original start time is shown and elapsed counts from it, so three seconds after
        // recreation it reads 00:00:03.
        assertEquals("00:00:03", text(activity, R.id.elapsed_time));
    }

    @Test
    public void theBannerIsAskedForAtMostOnceEveryHalfHour() {
        // Fixes the system clock so the half-hour gap is measured from a known point.
        SystemClock.setCurrentTimeMillis(1_750_000_000_000L);
        // Set before the activity is built; the test then expects a banner manager to exist after
        // the first resume.
        PrefUtils.putBoolean(app, "key_agreed", true);
        ActivityController<TcjsActivity> controller = Robolectric.buildActivity(TcjsActivity.class).setup();
        BannerManager first = controller.get().bannerManager;
        assertNotNull(first);
        // An immediate pause and resume keeps the same manager instance.
        controller.pause().resume();
        assertSame(first, controller.get().bannerManager);

        // Moving the clock 31 minutes, past the half hour, makes the next resume build a new
        // manager.
        ShadowLooper.idleMainLooper(31, TimeUnit.MINUTES);
        controller.pause().resume();
        assertNotSame(first, controller.get().bannerManager);
    }
}
