package util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as text in a given pattern (SimpleDateFormat), in the device's time zone.
 */
public class DateFormats {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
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

    public static String formatMillis(long millis, String pattern) {
        return format(millis, pattern);
    }

    /**
     * The date the text gives in the pattern, or null when it does not match.
     */
    public static Date parse(String text, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text, new ParsePosition(0));
    }
}
