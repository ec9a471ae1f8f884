package almanac;

import com.nlf.calendar.ShuJiu;

/**
 * A day of 数九, the nine nine-day periods from the winter solstice.
 */
public class NineDay {
    private final ShuJiu shuJiu;

    NineDay(ShuJiu shuJiu) {
        this.shuJiu = shuJiu;
    }

    /** The period and the day in it, e.g. "一九第3天". */
    public String describe() {
        return shuJiu.toFullString();
    }
}
