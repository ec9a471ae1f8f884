/*
 * Robolectric tests for FloatViewService, which shows a running time in an overlay window. Each
 * test sets preferences or MainApplication values, creates the service, then sends the local
 * broadcasts it reacts to and drains the main looper so the change reaches its views. The shared
 * MainApplication instance carries settings from what a test writes to what the service reads. The
 * tests cover the window and notification at start and their removal on destroy, the style and
 * format broadcasts, countdown and stopwatch modes, and the spoken hour.
 */
package cn.seltelor.timeview.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Calendar;

import cn.seltelor.timeview.MainApplication;
import util.DateFormats;
import util.PreferenceUtil;
import util.TimeTextFormatter;

@RunWith(RobolectricTestRunner.class)
public class FloatViewServiceTest {
    /**
     * One day in milliseconds, 86,400,000, the same value written as text for timeViewAdvance
     * below.
     */
    static final long DAY = 24L * 3600 * 1000;
    final MainApplication app = MainApplication.getInstance();

    FloatViewService start() {
        FloatViewService service = Robolectric.buildService(FloatViewService.class).create().get();
        // Runs what the service posted during creation before the test looks at its views.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    void send(String action) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
        // 100 ms of looper time covers delivery of the broadcast and any refresh it schedules.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void overlayShowsTheTimeWithTheKeptOffsetAndAdvance() {
        // A date-only format makes the check below insensitive to timing within the day.
        app.setTimeFormat("yyyy-MM-dd");
        // The last sync result (kept by the home screen) and the manual advance: a day each.
        PreferenceUtil.putLong(app, "wuchaDuration", DAY);
        // The two one-day shifts add up, so the date shown is two days from now.
        PreferenceUtil.putString(app, "timeViewAdvance", "86400000");
        ServiceController<FloatViewService> controller = Robolectric.buildService(FloatViewService.class).create();
        FloatViewService service = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The window manager's shadow lists the views currently attached, which shows whether the
        // overlay was added or removed.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().contains(service.floatView));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) service.floatView.getLayoutParams()).type);
        // A foreground notification must have been posted while the overlay runs.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(DateFormats.format(System.currentTimeMillis() + 2 * DAY, "yyyy-MM-dd"), service.timeText.getText().toString());
        controller.destroy();
        // Destroying the service takes the overlay view out of the window manager.
        assertFalse(windows.getViews().contains(service.floatView));
    }

    @Test
    public void styleBroadcastsChangeTheWindow() {
        FloatViewService service = start();
        // Hidden at start, before showMinBtnSwitchIsChecked is set below.
        assertEquals(View.GONE, service.minButton.getVisibility());
        PreferenceUtil.putString(app, "timeViewTextColor", "#FF0000");
        // Each setting is written first and its broadcast sent after, so the service finds the new
        // value when the broadcast arrives.
        send("cn.seltelor.timeview.update.textcolor");
        PreferenceUtil.putString(app, "bgType", "#FFFFFFFF");
        send("cn.seltelor.timeview.update.bg");
        app.setFontSize(40);
        send("cn.seltelor.timeview.update");
        PreferenceUtil.putBoolean(app, "ledfontIsChecked", false);
        app.setLedTypeface(null);
        send("cn.seltelor.timeview.update.ledfontchecked");
        PreferenceUtil.putBoolean(app, "showMinBtnSwitchIsChecked", true);
        send("cn.seltelor.timeview.update.showminbtnchecked");
        app.setTimeFormat("HH:mm");
        send("cn.seltelor.timeview.update.format");

        assertEquals(0xFFFF0000, service.timeText.getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) service.floatView.getBackground()).getColor());
        // The size is in sp: 40 times scaledDensity gives pixels, so 40 px at a density of 1.0;
        // 0.5 px of slack covers rounding.
        assertEquals(40 * app.getResources().getDisplayMetrics().scaledDensity, service.timeText.getTextSize(), 0.5f);
        // With the LED font off and no LED typeface set, the text uses the default typeface.
        assertEquals(Typeface.DEFAULT, service.timeText.getTypeface());
        assertTrue(service.timeText.getText().toString().matches("\\d\\d:\\d\\d"));
        // The minimise button hides the time and brings it back.
        service.minButton.performClick();
        assertEquals(View.GONE, service.timeText.getVisibility());
        service.minButton.performClick();
        assertEquals(View.VISIBLE, service.timeText.getVisibility());
    }

    @Test
    public void countdownBroadcastsSwitchToTheTimeLeft() {
        FloatViewService service = start();
        // 150 minutes ahead, so the time left is 2:30 minus a few milliseconds and can show as
        // 02:29 or 02:30.
        long target = System.currentTimeMillis() + 150 * 60 * 1000;
        PreferenceUtil.putString(app, "CountDownTime", DateFormats.format(target, "yyyy-MM-dd HH:mm:ss"));
        PreferenceUtil.putBoolean(app, "countDownIsChecked", true);
        send("cn.seltelor.timeview.update.countdownchecked");
        // Countdown text is hours, minutes, seconds and one digit of tenths.
        assertTrue(service.timeText.getText().toString().matches("02:(29|30):\\d\\d\\.\\d"));
        PreferenceUtil.putBoolean(app, "stopWatch", true);
        send("cn.seltelor.timeview.update.countdownstopdownchecked");
        // With stopWatch on, the text reads zero.
        assertEquals("00:00:00.0", service.timeText.getText().toString());
    }

    @Test
    public void floatSpeaksTheComingHourAtFiftyNineFiftySeven() {
        PreferenceUtil.putBoolean(app, "soundIsChecked", true);
        FloatViewService service = start();
        // A moment at 59:57.100 in the current hour.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.MINUTE, 59);
        at.set(Calendar.SECOND, 57);
        at.set(Calendar.MILLISECOND, 100);
        // Cleared because it is static and may already be true from an earlier test in this JVM.
        TimeTextFormatter.hourAnnounced = false;
        // Making wuchaMillis the gap between that moment and now moves the service's corrected
        // clock to 59:57 for its next tick.
        service.wuchaMillis = at.getTimeInMillis() - System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(tts);
        // Calls onInit with SUCCESS by hand so the pending announcement gets spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The coming hour wraps with % 24, so at 23:59:57 the hour spoken is 0.
        assertEquals("现在是" + (at.get(Calendar.HOUR_OF_DAY) + 1) % 24 + "点整", shadowOf(tts).getLastSpokenText());
    }
}
