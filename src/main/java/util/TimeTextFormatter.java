package util;

import java.util.Calendar;
import java.util.Locale;

import cn.seltelor.timeview.MainApplication;

/**
 * The countdown and stopwatch text: the time left until the target, or the time since it
 * (stopwatch), as hours:minutes:seconds.tenths. With repeatDaily the target comes back every day.
 */
public class TimeTextFormatter {
    public static final long DAY = 24L * 3600 * 1000;
    /** Set at xx:59:57 once the hour is announced, cleared when the minute leaves 59. */
    public static boolean hourAnnounced = false;

    public static String format(long now, long target, boolean repeatDaily, boolean stopWatch, boolean announce) {
        if (announce) {
            announceHour(now);
        }
        long diff = stopWatch ? now - target : target - now;
        if (repeatDaily) {
            diff = Math.floorMod(diff, DAY);
        }
        diff = Math.max(diff, 0);
        return String.format(Locale.US, "%02d:%02d:%02d.%d", diff / 3600000, diff / 60000 % 60,
                diff / 1000 % 60, diff / 100 % 10);
    }

    /** At xx:59:57 of the given time, speaks the coming hour once. */
    public static void announceHour(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        if (calendar.get(Calendar.MINUTE) != 59) {
            hourAnnounced = false;
        } else if (calendar.get(Calendar.SECOND) == 57 && !hourAnnounced) {
            hourAnnounced = true;
            MainApplication.getInstance().announceHour((calendar.get(Calendar.HOUR_OF_DAY) + 1) % 24);
        }
    }
}
