package util;

import android.icu.text.SimpleDateFormat;

import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times as text in a given pattern (Android's ICU SimpleDateFormat), in the device's time
 * zone. S is the fraction of a second: S tenths, SS hundredths, SSS milliseconds.
 */
public class DateFormats {

    public static String format(Date date, String pattern) {
        return of(pattern).format(date);
    }

    public static String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String formatTime(long millis, String pattern) {
        return format(millis, pattern);
    }

    /**
     * The date the text gives in the pattern, or null when it does not match.
     */
    public static Date parse(String text, String pattern) {
        return of(pattern).parse(text, new ParsePosition(0));
    }

    static SimpleDateFormat of(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(android.icu.util.TimeZone.getTimeZone(TimeZone.getDefault().getID()));
        return format;
    }
}
