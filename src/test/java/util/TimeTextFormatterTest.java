package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeTextFormatterTest {
    static final long NOW = 1_800_000_000_000L;

    @Test
    public void countdownStopwatchAndDailyRepeat() {
        assertEquals("01:02:03.4", TimeTextFormatter.format(NOW, NOW + 3_723_400, false, false, false));
        // A passed target stays at zero unless it comes back every day.
        assertEquals("00:00:00.0", TimeTextFormatter.format(NOW, NOW - 3_600_000, false, false, false));
        assertEquals("23:00:00.0", TimeTextFormatter.format(NOW, NOW - 3_600_000, true, false, false));
        // The stopwatch counts the time since the target, from the last daily one with repeat.
        assertEquals("00:01:01.0", TimeTextFormatter.format(NOW, NOW - 61_000, false, true, false));
        assertEquals("23:59:00.0", TimeTextFormatter.format(NOW, NOW + 60_000, true, true, false));
    }
}
