/*
 * Robolectric tests for the clock screen. Each test builds the activity, checks its window flags,
 * and advances the paused main looper to count increments of the activity's tickCount. The time,
 * date, weekday and lunar labels are compared with values the test formats itself. The default
 * locale is switched inside a test and restored after it, because the lunar label depends on it.
 */
package cn.seltelor.timeview.activitysv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;
import android.widget.TextView;

import com.nlf.calendar.Lunar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import cn.seltelor.timeview.R;

@RunWith(RobolectricTestRunner.class)
public class ClockActivityTest {
    /**
     * Captured when the test instance is created, before any test body changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Casts the found view to TextView and reads its text as a String; an id that is not a
     * TextView makes the cast throw.
     */
    static String text(ClockActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fullScreenTimeDateWeekdayAndLunarTickUntilPaused() {
        Locale.setDefault(Locale.CHINA);
        ActivityController<ClockActivity> controller = Robolectric.buildActivity(ClockActivity.class).setup();
        ClockActivity activity = controller.get();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        long ticks = activity.tickCount;
        // Runs one second of main-looper time, so the tick count should grow by about ten.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // About ten ticks a second (the paused looper's clock also moves for frames).
        assertTrue(activity.tickCount - ticks >= 8);
        ticks = activity.tickCount;
        Date now = new Date();
        String time = text(activity, R.id.time);
        // Also accepts the previous second, because the label may have been set just before a
        // second boundary, e.g. "12:00:59" still shown when read at 12:01:00.
        assertTrue(time, time.equals(new SimpleDateFormat("HH:mm:ss").format(now))
                || time.equals(new SimpleDateFormat("HH:mm:ss").format(new Date(now.getTime() - 1000))));
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(now), text(activity, R.id.date));
        // Date.getDay gives 0 for Sunday, so index 0 of the string picks 日 and index 6 picks 六.
        assertEquals("星期" + "日一二三四五六".charAt(now.getDay()), text(activity, R.id.week));
        Lunar lunar = Lunar.fromDate(now);
        assertEquals("农历" + lunar.getMonthInChinese() + "月" + lunar.getDayInChinese(), text(activity, R.id.lunar));

        // While paused, a full second of looper time must add no tick; after resume, 100 ms must
        // add at least one.
        controller.pause();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(ticks, activity.tickCount);
        controller.resume();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(activity.tickCount > ticks);
    }

    @Test
    public void noLunarTextOutsideChina() {
        Locale.setDefault(Locale.US);
        ClockActivity activity = Robolectric.buildActivity(ClockActivity.class).setup().get();
        // Under the US locale both the lunar view and getLunarDate yield the empty string.
        assertEquals("", text(activity, R.id.lunar));
        assertEquals("", activity.getLunarDate());
    }
}
