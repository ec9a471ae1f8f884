package almanac;

import com.nlf.calendar.Fu;

/**
 * A day of 三伏, the dog days of summer.
 */
public class SanFu {
    private final Fu fu;

    SanFu(Fu fu) {
        this.fu = fu;
    }

    /** The period and the day in it, e.g. "初伏第6天". */
    public String describe() {
        return fu.toFullString();
    }
}
