/*
 * Robolectric tests for the lunar almanac screen. expectedRows builds, straight from the lunar
 * library, the name-to-text rows a day should show, and shownRows reads the rows the activity's
 * adapter really holds, so each test compares the two maps after moving to a day. Days are reached
 * through updateDisplay with a yyyy-MM-dd string, the back and next arrows, or the date picker
 * dialog. One test also polls the request log of StubServer for the interstitial request.
 */
package cn.seltelor.timeview.activitysv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import cn.seltelor.timeview.R;
import model.LunarEntry;
import stubs.server.StubServer;
import util.DateFormats;
import util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class LunarActivityTest {

    /** The rows the screen must show for a day, read straight from the lunar library. */
    static Map<String, String> expectedRows(Date day) {
        // Map equality ignores insertion order, so comparing these maps checks only names and
        // texts; the first row's position is checked separately through the RecyclerView.
        Lunar l = Lunar.fromDate(day);
        Map<String, String> rows = new LinkedHashMap<>();
        rows.put("干支", l.getYearInGanZhi() + "年 " + l.getMonthInGanZhi() + "月 " + l.getDayInGanZhi() + "日");
        rows.put("生肖", l.getYearShengXiao() + "年 " + l.getMonthShengXiao() + "月 " + l.getDayShengXiao() + "日");
        // The term row is added only on a day whose term string is not empty, e.g. 冬至 on
        // 2024-12-21.
        if (!l.getJieQi().isEmpty()) {
            rows.put("节气", l.getJieQi());
        }
        rows.put("宜", String.join(" ", l.getDayYi()));
        rows.put("忌", String.join(" ", l.getDayJi()));
        rows.put("吉神宜趋", String.join(" ", l.getDayJiShen()));
        rows.put("凶神宜忌", String.join(" ", l.getDayXiongSha()));
        rows.put("物候", l.getHou() + " " + l.getWuHou());
        // These two rows exist only while the library returns a value, so on 2025-06-01 neither
        // appears.
        if (l.getShuJiu() != null) {
            rows.put("数九", l.getShuJiu().toFullString());
        }
        if (l.getFu() != null) {
            rows.put("三伏", l.getFu().toFullString());
        }
        rows.put("冲煞", "冲" + l.getDayChongShengXiao() + " 煞" + l.getDaySha());
        // The two lines of this row are joined with a newline, not a space.
        rows.put("彭祖百忌", l.getPengZuGan() + "\n" + l.getPengZuZhi());
        rows.put("喜神方位", l.getDayPositionXiDesc());
        rows.put("福神方位", l.getDayPositionFuDesc());
        rows.put("财神方位", l.getDayPositionCaiDesc());
        rows.put("阳贵神方位", l.getDayPositionYangGuiDesc());
        rows.put("阴贵神方位", l.getDayPositionYinGuiDesc());
        rows.put("本月胎神", l.getMonthPositionTai());
        rows.put("今日胎神", l.getDayPositionTai());
        rows.put("月相", l.getYueXiang());
        return rows;
    }

    static Map<String, String> shownRows(LunarActivity activity) {
        Map<String, String> rows = new LinkedHashMap<>();
        // A repeated row name would keep just its last text, so duplicates in the adapter would
        // show up as a mismatch.
        for (LunarEntry entry : activity.adapter.getData()) {
            rows.put(entry.name, entry.text);
        }
        return rows;
    }

    static String dateLine(LunarActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_date)).getText().toString();
    }

    @Test
    public void todayShowsBothLinesAndTheLibrarysRowsAndAsksForTheInterstitial() throws Exception {
        StubServer.start();
        // Only requests logged after this count are searched, so earlier tests' requests cannot
        // satisfy the check.
        int before = StubServer.REQUESTS.size();
        // The consent flag is stored before the activity is built, since onCreate runs inside
        // setup.
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "key_agreed", true);
        LunarActivity activity = Robolectric.buildActivity(LunarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Formatting to yyyy-MM-dd and parsing back drops the time of day, giving local midnight
        // like the days parsed in the other tests.
        Date today = DateFormats.parse(DateFormats.format(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd");
        Solar solar = Solar.fromDate(today);
        Lunar lunar = Lunar.fromDate(today);
        assertEquals(DateFormats.format(today, "yyyy-MM-dd") + " 星期" + "日一二三四五六".charAt(today.getDay()) + " "
                + solar.getXingZuo() + "座", dateLine(activity));
        assertEquals("农历" + lunar.getYearInChinese() + "年" + lunar.getMonthInChinese() + "月"
                + lunar.getDayInChinese(), ((TextView) activity.findViewById(R.id.tv_lunar_date)).getText().toString());
        assertEquals(expectedRows(today), shownRows(activity));
        // The first adapter position must hold the 干支 row, which also proves the list has been
        // laid out.
        View first = activity.recyclerView.getLayoutManager().findViewByPosition(0);
        assertEquals("干支", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());

        // The interstitial is asked for from the ad server.
        long end = System.currentTimeMillis() + 10000;
        while (!interstitialAsked(before) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(StubServer.REQUESTS.toString(), interstitialAsked(before));
    }

    static boolean interstitialAsked(int from) {
        // The lock is held while the subList view is turned into text; reading a subList while the
        // backing list is changed can throw ConcurrentModificationException.
        synchronized (StubServer.REQUESTS) {
            return StubServer.REQUESTS.subList(from, StubServer.REQUESTS.size()).toString()
                    .contains("unitid=UNIT240221LBQKRDBEVC");
        }
    }

    @Test
    public void termNineDaysAndDogDaysRowsOnlyInsideTheirDays() {
        LunarActivity activity = Robolectric.buildActivity(LunarActivity.class).setup().get();
        // Each row gives the day, then the expected term, 数九 and 三伏 texts; null means the row must
        // be absent, matching what Map.get returns.
        String[][] days = {
                // day, term, 数九, 三伏 (null: no row)
                {"2024-12-21", "冬至", "一九第1天", null},
                {"2024-07-20", null, null, "初伏第6天"},
                {"2025-06-01", null, null, null},
        };
        for (String[] day : days) {
            activity.updateDisplay(day[0]);
            Map<String, String> rows = shownRows(activity);
            assertEquals(day[0], expectedRows(DateFormats.parse(day[0], "yyyy-MM-dd")), rows);
            assertEquals(day[1], rows.get("节气"));
            assertEquals(day[2], rows.get("数九"));
            assertEquals(day[3], rows.get("三伏"));
        }
    }

    @Test
    public void arrowsStepOneDayFromTheDayShown() {
        LunarActivity activity = Robolectric.buildActivity(LunarActivity.class).setup().get();
        // 2024 is a leap year, so two steps forward from 02-28 pass 02-29 and land on 03-01, and
        // one step back returns to 02-29.
        activity.updateDisplay("2024-02-28");
        activity.findViewById(R.id.lunar_next).performClick();
        activity.findViewById(R.id.lunar_next).performClick();
        assertTrue(dateLine(activity), dateLine(activity).startsWith("2024-03-01 星期五"));
        activity.findViewById(R.id.lunar_back).performClick();
        assertTrue(dateLine(activity), dateLine(activity).startsWith("2024-02-29 星期四"));
        assertEquals(expectedRows(DateFormats.parse("2024-02-29", "yyyy-MM-dd")), shownRows(activity));
    }

    @Test
    public void arrowsStepOneDayOverDaylightSavingDays() {
        TimeZone zone = TimeZone.getDefault();
        // In this zone 2025-11-02 lasts 25 hours and 2025-03-09 lasts 23, so adding 24 hours to
        // midnight of 11-02 gives 23:00 the same day, and subtracting 24 hours from midnight of
        // 03-10 gives 23:00 on 03-08; stepping must go by calendar day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            LunarActivity activity = Robolectric.buildActivity(LunarActivity.class).setup().get();
            activity.updateDisplay("2025-11-02");
            activity.findViewById(R.id.lunar_next).performClick();
            assertTrue(dateLine(activity), dateLine(activity).startsWith("2025-11-03"));
            activity.updateDisplay("2025-03-10");
            activity.findViewById(R.id.lunar_back).performClick();
            assertTrue(dateLine(activity), dateLine(activity).startsWith("2025-03-09"));
        } finally {
            // Restores the zone even when an assertion fails, so later tests keep the original
            // default.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Collects the view tree depth-first in layout order without descending into NumberPicker, so
     * a picker's inner children are neither collected as wheels nor mistaken for the OK button.
     */
    static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void pickerOpensOnTheDayShownAndJumpsToTheChosenDay() {
        LunarActivity activity = Robolectric.buildActivity(LunarActivity.class).setup().get();
        activity.updateDisplay("2024-07-20");
        activity.findViewById(R.id.date_layout).performClick();

        List<View> views = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        List<NumberPicker> wheels = new ArrayList<>();
        Button ok = null;
        // Wheels are taken in tree order and read as year, month and day.
        for (View view : views) {
            if (view instanceof NumberPicker) {
                wheels.add((NumberPicker) view);
            } else if (view instanceof Button && ((Button) view).getText().toString().equals(activity.getString(android.R.string.ok))) {
                ok = (Button) view;
            }
        }
        assertEquals(2024, wheels.get(0).getValue());
        assertEquals(7, wheels.get(1).getValue());
        assertEquals(20, wheels.get(2).getValue());
        // The year wheel must span 1 to 9999.
        assertEquals(1, wheels.get(0).getMinValue());
        assertEquals(9999, wheels.get(0).getMaxValue());

        // 1999-12-31 fell on a Friday, which the date line must show after OK.
        wheels.get(0).setValue(1999);
        wheels.get(1).setValue(12);
        wheels.get(2).setValue(31);
        ok.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dateLine(activity), dateLine(activity).startsWith("1999-12-31 星期五"));
        assertEquals(expectedRows(DateFormats.parse("1999-12-31", "yyyy-MM-dd")), shownRows(activity));
    }
}
