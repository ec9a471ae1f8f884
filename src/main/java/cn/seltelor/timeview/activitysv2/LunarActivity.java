/*
 * Shows a chosen solar date with its Chinese lunar calendar details as a fixed run of labelled
 * rows, and lets the user step a day back or forward or pick any date from a wheel. Every path
 * ends in updateDisplay, which takes a yyyy-MM-dd string, stores the parsed Date in currentDate,
 * refills the shared items list and hands it to the adapter. The back, next and picker handlers
 * all start from currentDate, so onCreate calls updateDisplay once before any click can happen.
 * initView must run before initData and updateDisplay, because updateDisplay writes into the views
 * and adapter that initView looks up.
 */
package cn.seltelor.timeview.activitysv2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltelor.timeview.BaseActivity;
import cn.seltelor.timeview.R;
import cn.seltelor.timeview.adapters.LunarAdapter;

import com.github.gzuliyujiang.wheelpicker.DatePicker;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;
import com.quavitra.ads.utils.SystemUtil;

import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener;

import model.LunarEntry;

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;

import util.DateFormats;

import com.github.gzuliyujiang.wheelpicker.impl.SimpleDateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.nlf.calendar.Fu;
import com.nlf.calendar.I18n;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.ShuJiu;
import com.nlf.calendar.Solar;

public class LunarActivity extends BaseActivity {

    /**
     * The date now on screen; only updateDisplay assigns it, and the day buttons and the picker
     * read it as their starting point.
     */
    public Date currentDate;
    public TextView dateText;
    public TextView lunarDateText;
    public LunarAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * One list reused for every date: updateDisplay clears and refills it, then passes this same
     * instance to the adapter.
     */
    public List<LunarEntry> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lunar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initView();
        initData();
        // Today is formatted to a day string and parsed back inside updateDisplay, so currentDate
        // holds the value DateFormats.parse gives for that string.
        updateDisplay(DateFormats.format(new Date(), "yyyy-MM-dd"));
        showInterstitialAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initView() {
        dateText = findViewById(R.id.tv_date);
        lunarDateText = findViewById(R.id.tv_lunar_date);
        adapter = new LunarAdapter();

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        // A LinearLayoutManager with no orientation argument lays the rows out as a vertical list,
        // matching the vertical divider below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                this.getApplicationContext(),
                DividerItemDecoration.VERTICAL);
        // The divider drawable is loaded with the activity context, while the decoration itself is
        // built with the application context.
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void initData() {
        findViewById(R.id.lunar_back).setOnClickListener(v -> {
            // 昨天
            Calendar calendar = Calendar.getInstance();
            // Calendar.add carries across month and year ends, so stepping back from 2024-03-01
            // gives 2024-02-29.
            calendar.setTime(currentDate);
            calendar.add(Calendar.DATE, -1);
            updateDisplay(DateFormats.format(calendar.getTime(), "yyyy-MM-dd"));
        });

        findViewById(R.id.lunar_next).setOnClickListener(v -> {
            // 明天
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            calendar.add(Calendar.DATE, 1);
            updateDisplay(DateFormats.format(calendar.getTime(), "yyyy-MM-dd"));
        });

        findViewById(R.id.date_layout).setOnClickListener(v -> {
            DatePicker picker = new DatePicker(LunarActivity.this);
            DateWheelLayout wheelLayout = picker.getWheelLayout();
            picker.setOnDatePickedListener(new OnDatePickedListener() {
                @Override
                public void onDatePicked(int year, int month, int day) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        // Calendar months count from zero while the picker reports them from one,
                        // so a picked month of 3 is set as 2 (March); the time-of-day fields left
                        // from getInstance are dropped when the date is formatted to yyyy-MM-dd.
                        calendar.set(year, month - 1, day);
                        Date date = calendar.getTime();
                        updateDisplay(DateFormats.format(date, "yyyy-MM-dd"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // 0: year, month and day wheels
            wheelLayout.setDateMode(0);
            // The formatter only delegates to SimpleDateFormatter, so the wheels show the
            // library's default number text.
            wheelLayout.setDateFormatter(new SimpleDateFormatter() {
                @Override
                public String format(int value) {
                    return super.format(value);
                }
            });
            // The wheel range covers years 1 through 9999.
            wheelLayout.setRange(
                    DateEntity.target(DateFormats.parse("0001-01-01", "yyyy-MM-dd")),
                    DateEntity.target(DateFormats.parse("9999-12-31", "yyyy-MM-dd"))
            );
            // The wheel opens on the date already displayed rather than on today.
            wheelLayout.setDefaultValue(DateEntity.target(currentDate));

            // The unit labels shown beside the three wheels follow SystemUtil.isChina().
            if (SystemUtil.isChina()) {
                wheelLayout.setDateLabel("年", "月", "日");
            } else {
                wheelLayout.setDateLabel("Y", "M", "D");
            }
            picker.show();
        });
    }

    /**
     * Takes a yyyy-MM-dd string, builds the header texts and the row list from the calendar
     * library's Solar and Lunar objects for that date, and pushes the rows to the adapter.
     */
    public final void updateDisplay(String dateStr) {
        currentDate = DateFormats.parse(dateStr, "yyyy-MM-dd");
        // Until the library's texts are set up (Lunar does it, Solar does not), Solar gives their
        // keys, such as "{w.fri}", instead of the Chinese.
        I18n.init();
        Solar solar = Solar.fromDate(currentDate);
        // Solar supplies the weekday and the star sign; "星期" is put before the weekday and "座"
        // after the sign.
        dateText.setText(dateStr + " 星期" + solar.getWeekInChinese() + " "  + solar.getXingZuo() + "座");

        Lunar lunar = Lunar.fromDate(currentDate);
        // The lunar date line is built from three pieces: year with "年", month with "月", then the
        // day text as returned.
        String lunarDateStr = "农历" + lunar.getYearInChinese() + "年";
        lunarDateStr += lunar.getMonthInChinese() + "月";
        lunarDateStr += lunar.getDayInChinese();
        lunarDateText.setText(lunarDateStr);

        // Clearing first keeps rows of the previously shown date from staying in the list.
        items.clear();
        items.add(new LunarEntry("干支", lunar.getYearInGanZhi()
                + "年 " + lunar.getMonthInGanZhi()
                + "月 " + lunar.getDayInGanZhi() + "日"));
        items.add(new LunarEntry("生肖", lunar.getYearShengXiao()
                + "年 " + lunar.getMonthShengXiao()
                + "月 " + lunar.getDayShengXiao() + "日"));
        // The solar-term row is added only when getJieQi returns non-empty text.
        if (!TextUtils.isEmpty(lunar.getJieQi())) {
            items.add(new LunarEntry("节气", lunar.getJieQi()));
        }

        // Each of the four lists below is joined with single spaces and then trimmed, so ["a","b"]
        // becomes "a b " and then "a b"; a null or empty list still adds its row, with empty text.
        String goodThing = "";
        String badThing = "";
        List<String> yiJis = lunar.getDayYi();
        if (yiJis != null && yiJis.size() > 0) {
            for (String yiStr : yiJis) {
                goodThing += yiStr + " ";
            }
            goodThing = goodThing.trim();
        }
        items.add(new LunarEntry("宜", goodThing));

        yiJis = lunar.getDayJi();
        if (yiJis != null && yiJis.size() > 0) {
            for (String yiStr : yiJis) {
                badThing += yiStr + " ";
            }
            badThing = badThing.trim();
        }
        items.add(new LunarEntry("忌", badThing));

        // Both accumulators are reset so the two lists below do not carry text from the pair
        // above.
        goodThing = "";
        badThing = "";
        yiJis = lunar.getDayJiShen();
        if (yiJis != null && yiJis.size() > 0) {
            for (String yiStr : yiJis) {
                goodThing += yiStr + " ";
            }
            goodThing = goodThing.trim();
        }
        items.add(new LunarEntry("吉神宜趋", goodThing));

        yiJis = lunar.getDayXiongSha();
        if (yiJis != null && yiJis.size() > 0) {
            for (String yiStr : yiJis) {
                badThing += yiStr + " ";
            }
            badThing = badThing.trim();
        }
        items.add(new LunarEntry("凶神宜忌", badThing));

        // The two phenology texts are shown on one row, separated by a space.
        String jieqi = lunar.getHou() + " " + lunar.getWuHou();
        items.add(new LunarEntry("物候", jieqi));

        // 数九
        ShuJiu nineDay = lunar.getShuJiu();
        // The ShuJiu row is added only when getShuJiu returns an object, so the row count varies
        // with the date.
        if (nineDay != null) {
            items.add(new LunarEntry("数九", nineDay.toFullString()));
        }

        // 三伏
        Fu sanFu = lunar.getFu();
        // Likewise the Fu row appears only when getFu is non-null.
        if (sanFu != null) {
            items.add(new LunarEntry("三伏", sanFu.toFullString()));
        }

        items.add(new LunarEntry("冲煞", "冲" + lunar.getDayChongShengXiao() + " 煞" + lunar.getDaySha()));
        // The two texts are put on separate lines within one row.
        items.add(new LunarEntry("彭祖百忌", lunar.getPengZuGan() + "\n" + lunar.getPengZuZhi()));
        items.add(new LunarEntry("喜神方位", lunar.getDayPositionXiDesc()));
        items.add(new LunarEntry("福神方位", lunar.getDayPositionFuDesc()));
        items.add(new LunarEntry("财神方位", lunar.getDayPositionCaiDesc()));
        items.add(new LunarEntry("阳贵神方位", lunar.getDayPositionYangGuiDesc()));
        items.add(new LunarEntry("阴贵神方位", lunar.getDayPositionYinGuiDesc()));
        items.add(new LunarEntry("本月胎神", lunar.getMonthPositionTai()));
        items.add(new LunarEntry("今日胎神", lunar.getDayPositionTai()));
        items.add(new LunarEntry("月相", lunar.getYueXiang()));

        // The adapter receives the same list instance that the next call will clear and refill.
        adapter.setList(items);
    }
}
