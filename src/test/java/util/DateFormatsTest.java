/*
 * Checks that DateFormats treats each S as one more digit of the fraction of a second, cut off
 * when formatting and scaled back when parsing, for both Date and millisecond input.
 */
package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateFormatsTest {

    @Test
    public void sIsTheFractionOfASecond() {
        Calendar noon = Calendar.getInstance();
        noon.set(2026, Calendar.DECEMBER, 18, 12, 0, 0);
        noon.set(Calendar.MILLISECOND, 56);
        assertEquals("12:00:00.0", DateFormats.format(noon.getTime(), "HH:mm:ss.S"));
        assertEquals("00.05 00.056", DateFormats.format(noon.getTime(), "ss.SS ss.SSS"));
        // With 956 ms the text shows .9, so the digits are cut, not rounded.
        noon.set(Calendar.MILLISECOND, 956);
        assertEquals("12:00:00.9", DateFormats.format(noon.getTimeInMillis(), "HH:mm:ss.S"));
        assertEquals(900, DateFormats.parse("12:00:00.9", "HH:mm:ss.S").getTime() % 1000);
    }
}
