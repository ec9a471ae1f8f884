package almanac;

import com.nlf.calendar.I18n;
import com.nlf.calendar.Solar;

import java.util.Date;

/**
 * The Gregorian side of a day, read from the lunar library (com.nlf.calendar.Solar).
 */
public class DateInfo {
    private final Solar solar;

    private DateInfo(Solar solar) {
        this.solar = solar;
    }

    public static DateInfo of(Date date) {
        // Until the library's texts are set up (Lunar does it, Solar does not), Solar gives their
        // keys, such as "{w.fri}", instead of the Chinese.
        I18n.init();
        return new DateInfo(Solar.fromDate(date));
    }

    /** The weekday in Chinese, "日" for Sunday and "一" to "六". */
    public String weekName() {
        return solar.getWeekInChinese();
    }

    /** The sign of the zodiac in Chinese, without "座". */
    public String constellation() {
        return solar.getXingZuo();
    }
}
