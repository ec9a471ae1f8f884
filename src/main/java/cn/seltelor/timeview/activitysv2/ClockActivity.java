/*
 * Shows a full-screen, always-on clock: the time as HH:mm:ss, and below it the date, the weekday
 * and a lunar date, which appears only when SystemUtil.isChina() holds. onCreate binds the views,
 * draws once, then starts a main-looper Handler loop that reruns updateTime every 100 ms. The
 * loop's tickCount makes the three slower fields redraw only on every tenth tick. onPause and
 * onDestroy drop the pending tick and onResume reposts it, so ticking runs only while the screen
 * is in the foreground.
 */
package cn.seltelor.timeview.activitysv2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import cn.seltelor.timeview.BaseActivity;
import cn.seltelor.timeview.MainApplication;
import cn.seltelor.timeview.R;

import com.quavitra.ads.utils.SystemUtil;
import com.nlf.calendar.Lunar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ClockActivity extends BaseActivity {

    public TextView timeView,dateView,weekView,lunarView;
    public Handler handler;
    public Runnable tickRunnable;
    /**
     * Counts completed ticks for updateTime's throttle; it starts at 0, so the first draw fills
     * every field.
     */
    public long tickCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clock);

        // Keeps the display awake for as long as this window is shown, so the clock stays visible
        // without touch.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initView();

        initData();

        // Draws everything once before the loop starts, so no field is blank while the first
        // posted tick waits in the queue.
        updateTime();
        startTicking();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null && tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null && tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (handler != null && tickRunnable != null) {
            // Removing before posting leaves at most one tick chain; posting twice would run two
            // chains and double the redraw rate.
            handler.removeCallbacks(tickRunnable);
            handler.post(tickRunnable);
        }
    }

    @Override
    public void initView() {
        timeView = findViewById(R.id.time);
        Typeface typeface = MainApplication.getInstance().getTypeface(false);
        timeView.setTypeface(typeface);

        dateView = findViewById(R.id.date);
        dateView.setTypeface(MainApplication.getInstance().getTypeface(false));
        weekView = findViewById(R.id.week);
        lunarView = findViewById(R.id.lunar);
    }

    @Override
    public void initData() {
    }

    public final void startTicking(){
        handler = new Handler(Looper.getMainLooper());
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                updateTime();
                tickCount++;
                // Reposts itself, so each tick schedules the next; at 100 ms the seconds display
                // lags the real change by at most about a tenth of a second.
                handler.postDelayed(this, 100);
            }
        };
        handler.post(tickRunnable);
    }

    public final void updateTime() {
        Date now = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(now);

        // 时间 HH:mm:ss
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        timeView.setText(timeFormat.format(now));

        // At 100 ms a tick, every tenth tick is about once a second, e.g. tickCount 0, 10, 20; the
        // time line still redraws on each tick.
        if(tickCount % 10 == 0){
            // 日期 yyyy年MM月dd日
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
            dateView.setText(dateFormat.format(now));
            // 星期
            String weekDay = getWeekdayName(cal.get(Calendar.DAY_OF_WEEK));
            weekView.setText(weekDay);
            // 农历
            String lunar = getLunarDate();
            lunarView.setText(lunar);
        }
    }

    public final String getWeekdayName(int dayOfWeek) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives
        // the array index; Monday, 2, yields index 1.
        return weekDays[dayOfWeek - 1];
    }

    public final String getLunarDate(){
        Lunar lunarCalendar = Lunar.fromDate(new Date());
        String lunar = "";
        // Outside China the method returns the empty string, so the lunar line shows blank.
        if(SystemUtil.isChina()){
            lunar = "";
            lunar += "农历";
            lunar += lunarCalendar.getMonthInChinese();
            lunar += "月";
            lunar += lunarCalendar.getDayInChinese();
        }
        return lunar;
    }

    public final String toChineseMonth(int month){
        String[] months = {"", "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
        // Index 0 is a filler so months 1 to 12 index directly, e.g. month 11 gives 冬; any other
        // value comes back as its digits.
        return month >= 1 && month <= 12 ? months[month] : String.valueOf(month);
    }

    public final String toChineseDay(int day) {
        // Tens are handled first because each table below keeps index 0 empty; e.g. 23 takes the
        // last branch and returns days[3], 廿三, and a day of 0 returns the empty first entry.
        if (day == 10) return "初十";
        if (day == 20) return "二十";
        if (day == 30) return "三十";

        if (day < 10) {
            String[] days = {"", "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九"};
            return days[day];
        } else if (day < 20) {
            String[] days = {"", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九"};
            return days[day - 10];
        } else if (day < 30) {
            String[] days = {"", "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九"};
            return days[day - 20];
        }
        return String.valueOf(day); // 超出范围时直接返回数字
    }

}
