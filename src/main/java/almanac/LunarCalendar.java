package almanac;

import com.nlf.calendar.Fu;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.ShuJiu;

import java.util.Date;
import java.util.List;

/**
 * One day of the Chinese lunar almanac, read from the lunar library (com.nlf.calendar.Lunar).
 */
public class LunarCalendar {
    private final Lunar lunar;

    private LunarCalendar(Lunar lunar) {
        this.lunar = lunar;
    }

    public static LunarCalendar of(Date date) {
        return new LunarCalendar(Lunar.fromDate(date));
    }

    public String lunarYear() {
        return lunar.getYearInChinese();
    }

    public String lunarMonth() {
        return lunar.getMonthInChinese();
    }

    public String lunarDay() {
        return lunar.getDayInChinese();
    }

    public String yearGanZhi() {
        return lunar.getYearInGanZhi();
    }

    public String monthGanZhi() {
        return lunar.getMonthInGanZhi();
    }

    public String dayGanZhi() {
        return lunar.getDayInGanZhi();
    }

    public String zodiacYear() {
        return lunar.getYearShengXiao();
    }

    public String zodiacMonth() {
        return lunar.getMonthShengXiao();
    }

    public String zodiacDay() {
        return lunar.getDayShengXiao();
    }

    /** The solar term that falls on this day, or "" on other days. */
    public String solarTerm() {
        return lunar.getJieQi();
    }

    public List<String> yi() {
        return lunar.getDayYi();
    }

    public List<String> ji() {
        return lunar.getDayJi();
    }

    public List<String> luckyGods() {
        return lunar.getDayJiShen();
    }

    public List<String> unluckyGods() {
        return lunar.getDayXiongSha();
    }

    /** The term and its pentad, e.g. "冬至 初候". */
    public String phenologyHead() {
        return lunar.getHou();
    }

    /** The pentad's sign, e.g. "蚯蚓结". */
    public String phenologyTail() {
        return lunar.getWuHou();
    }

    /** The nine-day period after the winter solstice, or null outside it. */
    public NineDay nineDay() {
        ShuJiu shuJiu = lunar.getShuJiu();
        return shuJiu == null ? null : new NineDay(shuJiu);
    }

    /** The dog days, or null outside them. */
    public SanFu sanFu() {
        Fu fu = lunar.getFu();
        return fu == null ? null : new SanFu(fu);
    }

    public String chongAnimal() {
        return lunar.getDayChongShengXiao();
    }

    public String shaDirection() {
        return lunar.getDaySha();
    }

    public String pengZuGan() {
        return lunar.getPengZuGan();
    }

    public String pengZuZhi() {
        return lunar.getPengZuZhi();
    }

    public String xiShenDirection() {
        return lunar.getDayPositionXiDesc();
    }

    public String fuShenDirection() {
        return lunar.getDayPositionFuDesc();
    }

    public String caiShenDirection() {
        return lunar.getDayPositionCaiDesc();
    }

    public String yangGui() {
        return lunar.getDayPositionYangGuiDesc();
    }

    public String yinGui() {
        return lunar.getDayPositionYinGuiDesc();
    }

    public String benMonthTaiShen() {
        return lunar.getMonthPositionTai();
    }

    public String todayTaiShen() {
        return lunar.getDayPositionTai();
    }

    public String yueXiang() {
        return lunar.getYueXiang();
    }
}
