/*
 * Shows a live clock, or a countdown or stopwatch, corrected by a network time offset, and offers
 * switches for a floating clock service, sound and countdown options. initViews restores each
 * switch from preferences before attaching its listener, and each listener then saves its state
 * and broadcasts it locally. Pull-to-refresh calls syncTimeFromSource, which runs network work on
 * background threads and stores the result in wuchaDuration. The outcome is reported through
 * syncHandler. tickRunnable reads wuchaDuration plus advanceMillis about ten times a second on
 * syncHandler. onResume restarts that loop, reloads both offsets and asks PostLoader to fill the
 * scrolling notice list through marqueeHandler.
 */
package app.timeview.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavitra.ads.utils.SystemUtil;
import app.ad.util.Logger;
import dialog.OptionDialog;
import model.PostItem;
import util.DateFormats;
import util.HttpUtil;
import util.DebugLog;
import util.PostLoader;
import util.NtpClient;
import cn.seltelor.utils.PrefUtils;
import util.TimeTextFormatter;

import cn.seltelor.timeview.MainApplication;
import cn.seltelor.timeview.R;
import cn.seltelor.timeview.WebActivity;
import cn.seltelor.timeview.fragments.BaseFragment;
import cn.seltelor.timeview.services.FloatViewService;

import com.github.gzuliyujiang.wheelpicker.DatimePicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnDatimePickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.entity.DatimeEntity;
import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity;
import com.github.gzuliyujiang.wheelpicker.impl.SimpleDateFormatter;
import com.github.gzuliyujiang.wheelpicker.widget.DatimeWheelLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.sunfusheng.marqueeview.MarqueeView;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link TimeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TimeFragment extends BaseFragment {
    // the fragment initialization parameter
    private static final String ARG_PARAM = "param1";

    /**
     * Taken from the ARG_PARAM argument in onCreate and passed to activity.setTitle in each
     * onResume.
     */
    private String title;

    private SmartRefreshLayout refreshLayout;
    private Switch timeViewSwitch;
    private Switch soundSwitch;

    private Switch countDownSwitch;
    private View countDownLayout;
    private Switch repeatDailySwitch;
    private Switch stopWatchSwitch;

    private TextView currentTimeText;
    private TextView timeDescText;

    /**
     * Copied from the default SharedPreferences key "isFirst" in onCreate. While it is true,
     * initViews does not auto-refresh and onResume does not start the floating service.
     */
    private boolean isFirst = true;

    // 倒计时/秒表目标时间
    private long countDownTarget = 0;

    /**
     * Pattern for the plain clock text, which DateFormats.format applies to the corrected time on
     * every tick.
     */
    private final String timeFormat = "HH:mm:ss.S";
    private SimpleDateFormat timeFormatter = null;

    private BroadcastReceiver wuchaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * Offset in milliseconds of the chosen time source minus the device clock. The sync threads
     * write it, onResume reloads it from preferences and tickRunnable adds it to
     * System.currentTimeMillis. The default source resets it to 0.
     */
    private long wuchaDuration = 0L;
    /**
     * User-chosen extra shift in milliseconds, parsed from the "timeViewAdvance" string. It is
     * added to wuchaDuration on every tick.
     */
    private long advanceMillis = 0L;

    private MarqueeView marqueeView = null;

    // 加载活动预告滚动列表
    private Handler marqueeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Only a message with what 200 builds the list; any other code is ignored. Finding
            // marqueeView here is what lets onStart and onStop control its flipping later.
            if (msg.what == 200) {
                try {
                    marqueeView = rootView.findViewById(R.id.marqueeView);
                    marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, TextView textView) {
                            Logger.log("onItemClick : " + position);

                            // The clicked position is only logged. Every item opens the same posts
                            // page in WebActivity, with the menu and ad extras set.
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("title", "活动预告");
                            intent.putExtra("url", "http://www.vendor.example/timeview/timeview_posts.php");
                            intent.putExtra("showMenu", "1");
                            intent.putExtra("showAd", true);
                            startActivity(intent);
                        }
                    });
                    // A null result leaves the marquee empty but keeps the click listener. An
                    // empty list is still passed to startWithList.
                    ArrayList<PostItem> noticeList = PostLoader.getPosts();
                    if (noticeList != null) {
                        List<String> list = new ArrayList<>();
                        for (PostItem item : noticeList) {
                            // Each notice shows as its tag in square brackets followed by its
                            // title, for example "[new]Sale" for tag "new" and title "Sale".
                            list.add("[" + item.tag + "]" + item.title);
                        }
                        marqueeView.startWithList(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning false lets the Handler fall through to its own handleMessage as well.
            return false;
        }
    });


    /**
     * Wall-clock time of the last banner that showed. It starts at 0, so the first refreshAd call
     * always passes the 30-minute check.
     */
    private long lastAdTime = 0L;


    /**
     * Shared by the notice icon and the notice row in initViews. It builds the same WebActivity
     * intent as the marquee item click.
     */
    public View.OnClickListener openNoticeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("title", "活动预告");
            intent.putExtra("url", "http://www.vendor.example/timeview/timeview_posts.php");
            intent.putExtra("showMenu", "1");
            intent.putExtra("showAd", true);
            startActivity(intent);
        }
    };

    // 根据URL同步时间执行结果
    private Handler syncHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            try {
                // The Handler uses the looper of the thread that built the fragment, so sync
                // threads can post here safely. finishRefresh runs for every message, success or
                // failure, which stops the pull-to-refresh spinner. The toast only appears when
                // obj is set, and every sender shown sets it.
                refreshLayout.finishRefresh();
                if (msg.obj != null) {
                    String tip = msg.obj.toString();
                    final String timeViewSynTime = PrefUtils.getString(getActivity(), "timeViewSynTimeTip", "");
                    final String timeViewAdvance = PrefUtils.getString(getActivity(), "timeViewAdvanceTip", "0");
                    String advanceStr = "";
                    // An advance tip that starts with the character 0 counts as no shift and is
                    // left out of the toast. A null tip or any other tip adds the offset label and
                    // tip between the result text and the source title.
                    if (timeViewAdvance == null || !timeViewAdvance.startsWith("0")) {
                        advanceStr = getString(R.string.time_pianyi) + timeViewAdvance;
                    }
                    if (TextUtils.isEmpty(advanceStr)) {
                        activity.showToast(tip + " - " + timeViewSynTime);
                    } else {
                        activity.showToast(tip + " - " + advanceStr + " - " + timeViewSynTime);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });

    /**
     * Makes sure the hourly announcement fires only once during second 57, which the 100 ms tick
     * visits about ten times. It is cleared as soon as the minute is no longer 59.
     */
    private boolean minuteAlerted = false;

    /**
     * One clock tick, posted on syncHandler and rescheduling itself. It runs from onResume until
     * onDestroy removes it, and onResume removes any pending copy first so only one chain is ever
     * running.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: with a source offset of 300 ms and an advance of 500 ms, the shown time is
            // the device time plus 800 ms.
            long diff = wuchaDuration + advanceMillis;
            long realTime = System.currentTimeMillis() + diff;
            // In countdown mode the sound alert is passed on only when sound is on and the
            // floating clock is off. This keeps the page from sounding alongside the floating
            // view.
            if (countDownSwitch.isChecked()) {
                boolean alert = soundSwitch.isChecked();
                if (alert) {
                    alert = !timeViewSwitch.isChecked();
                }

                // TimeTextFormatter builds the whole countdown text from the corrected time, the
                // target and the repeat-daily and stopwatch flags.
                String s = TimeTextFormatter.format(realTime, countDownTarget, repeatDailySwitch.isChecked(), stopWatchSwitch.isChecked(), alert);
                currentTimeText.setText(s);
            } else {
                String s = DateFormats.format(realTime, timeFormat);
                currentTimeText.setText(s);

                // 每小时 59 分 57 秒时报下一个整点
                double used = (realTime + TimeZone.getDefault().getOffset(realTime)) * 1.0D / 1000;
                // The UTC milliseconds are shifted by the default zone offset and turned into
                // seconds. minute % 60 then gives the local minute of the hour, and used % 60
                // gives the second. Example: a local time of 10:59:57.3 gives minute 59 and second
                // 57, so hour 10 comes back from "HH" and announceHour(11) is called.
                double minute = used / 60;
                int diffMinute = (int) (minute % 60);
                if (diffMinute == 59) {
                    double sec = used % 60;
                    int diffSecond = (int) sec;
                    // The chime needs all three conditions: sound is on, the floating clock is off
                    // and this second has not yet been handled.
                    if (diffSecond == 57 && !minuteAlerted) {
                        minuteAlerted = true;
                        if (!timeViewSwitch.isChecked()) {
                            if (soundSwitch.isChecked()) {
                                // The announced hour wraps at midnight, so at 23:59:57 (hour 23)
                                // announceHour(0) is called.
                                int hour = Integer.parseInt(DateFormats.format(realTime, "HH"));
                                MainApplication.getInstance().announceHour((hour + 1) % 24);
                            }
                        }
                    }
                } else {
                    minuteAlerted = false;
                }
            }
            // The delay lines the next tick up with the next 100 ms step of the corrected time.
            // Example: if realTime ends in 1234 ms, 1234 % 100 = 34, so the delay is 66 ms and the
            // next tick lands near ...1300.
            double diffValue = 100 - realTime % 100;
            syncHandler.postDelayed(tickRunnable, (long) diffValue);
        }
    };

    /**
     * Registered in onCreate for "cn.seltelor.ad.SHOW_ACTION" and unregistered in onDestroy. Each
     * broadcast only asks refreshAd, which limits banners to one per half hour.
     */
    public BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAd();
        }
    };

    public TimeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment TimeFragment.
     */
    public static TimeFragment newInstance(String param1) {
        // The string goes into the arguments bundle under ARG_PARAM, so it survives fragment
        // re-creation. onCreate reads it back into title.
        TimeFragment fragment = new TimeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        return v;
    }

    @Override
    public void initViews() {
        // A failed lookup is only printed, and the code after the try still dereferences these
        // views. The layout must therefore provide every id used here.
        try {
            refreshLayout = rootView.findViewById(R.id.refreshLayout);
            timeViewSwitch = rootView.findViewById(R.id.timeViewIsChecked);
            soundSwitch = rootView.findViewById(R.id.soundIsChecked);

            countDownSwitch = rootView.findViewById(R.id.countDownIsChecked);
            countDownLayout = rootView.findViewById(R.id.setCountDownTimeLayout);

            repeatDailySwitch = rootView.findViewById(R.id.repeatDaily);
            stopWatchSwitch = rootView.findViewById(R.id.stopWatch);

            currentTimeText = rootView.findViewById(R.id.time_current);

            timeDescText = rootView.findViewById(R.id.time_desc);

            ImageView huodong = rootView.findViewById(R.id.huodong);
            huodong.setOnClickListener(openNoticeListener);
            currentTimeText.setTypeface(MainApplication.getInstance().getTypeface(false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fills the source and advance labels from the saved titles before any dialog can change
        // them.
        updateTipTexts();

        // A pull, an autoRefresh call or the source dialog all end up in syncTimeFromSource.
        // syncHandler or the default branch then ends the spinner.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                syncTimeFromSource();
            }
        });
        // Once the first run is over, each view creation starts a sync right away.
        if (!isFirst) {
            refreshLayout.autoRefresh();
        }

        // The label areas beside each switch only toggle that switch. The switch's own checked
        // listener then does the saving and broadcasting.
        rootView.findViewById(R.id.switchLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean nowIsChecked = timeViewSwitch.isChecked();
                timeViewSwitch.setChecked(!nowIsChecked);
            }
        });
        rootView.findViewById(R.id.soundSwitchLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean nowIsChecked = soundSwitch.isChecked();
                soundSwitch.setChecked(!nowIsChecked);
            }
        });
        rootView.findViewById(R.id.countDownSwitchLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean nowIsChecked = countDownSwitch.isChecked();
                countDownSwitch.setChecked(!nowIsChecked);
            }
        });
        rootView.findViewById(R.id.repeatDailyLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean nowIsChecked = repeatDailySwitch.isChecked();
                repeatDailySwitch.setChecked(!nowIsChecked);
            }
        });
        rootView.findViewById(R.id.stopWatchLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean nowIsChecked = stopWatchSwitch.isChecked();
                stopWatchSwitch.setChecked(!nowIsChecked);
            }
        });

        // 显示系统时间开关
        boolean isChecked = PrefUtils.getBoolean(getActivity(), "timeViewIsChecked", true);
        // The saved state is applied before the listener is attached. Restoring it therefore does
        // not write the preference again, ask for overlay permission or start or stop the service.
        timeViewSwitch.setChecked(isChecked);
        timeViewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                final String key = "timeViewIsChecked";
                PrefUtils.putBoolean(getActivity(), key, checked);
                if (checked) {
                    // From Android M onward, drawing over other apps needs permission. Without it,
                    // the user is sent to the system settings page for this package and the
                    // service is not started here. Any exception only shows its class name in a
                    // toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            if (!Settings.canDrawOverlays(getActivity())) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                                startActivityForResult(intent, 0);
                            } else {
                                startFloatService();
                            }
                        } catch (Exception e) {
                            activity.showToast(e.getClass().getSimpleName());
                        }
                    } else {
                        startFloatService();
                    }
                } else {
                    stopService();
                }
            }
        });

        // 播放声音开关
        boolean soundIsChecked = PrefUtils.getBoolean(getActivity(), "soundIsChecked", false);
        // The sound state defaults to off. Changes are saved and broadcast locally under
        // "soundIsChecked" so other components can follow.
        soundSwitch.setChecked(soundIsChecked);
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                PrefUtils.putBoolean(getActivity(), "soundIsChecked", checked);

                Intent intent = new Intent("cn.seltelor.timeview.update.soundchecked");
                intent.putExtra("soundIsChecked", checked);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });


        boolean countDownIsChecked = PrefUtils.getBoolean(getActivity(), "countDownIsChecked", false);
        countDownSwitch.setChecked(countDownIsChecked);
        // When countdown is on, the panel shows and countDownTarget is parsed from the saved
        // "yyyy-MM-dd HH:mm:ss" string. An empty string leaves the target at its current value, 0
        // at first.
        if (countDownIsChecked) {
            countDownLayout.setVisibility(View.VISIBLE);

            String countDownTime = PrefUtils.getString(MainApplication.getInstance(), "CountDownTime", "");
            if (!TextUtils.isEmpty(countDownTime)) {
                countDownTarget = DateFormats.parse(countDownTime, "yyyy-MM-dd HH:mm:ss").getTime();
            }
        } else {
            countDownLayout.setVisibility(View.GONE);
        }
        // Each toggle saves its state, broadcasts it and shows or hides the panel. Turning
        // countdown on reloads the target from the saved string, so a time picked earlier is used
        // again.
        countDownSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                PrefUtils.putBoolean(getActivity(), "countDownIsChecked", checked);

                Intent intent = new Intent("cn.seltelor.timeview.update.countdownchecked");
                intent.putExtra("countDownIsChecked", checked);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                if (checked) {
                    countDownLayout.setVisibility(View.VISIBLE);
                    String countDownTime = PrefUtils.getString(MainApplication.getInstance(), "CountDownTime", "");
                    if (!TextUtils.isEmpty(countDownTime)) {
                        countDownTarget = DateFormats.parse(countDownTime, "yyyy-MM-dd HH:mm:ss").getTime();
                    }
                } else {
                    countDownLayout.setVisibility(View.GONE);
                }
            }
        });


        // The repeat-daily flag is read only when each tick calls TimeTextFormatter. Changes are
        // saved and broadcast under "repeatDaily".
        boolean repeatDailyIsChecked = PrefUtils.getBoolean(getActivity(), "repeatDaily", false);
        repeatDailySwitch.setChecked(repeatDailyIsChecked);
        repeatDailySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                PrefUtils.putBoolean(getActivity(), "repeatDaily", checked);

                Intent intent = new Intent("cn.seltelor.timeview.update.countdownrepeatdailychecked");
                intent.putExtra("repeatDaily", checked);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });

        // The stopwatch flag follows the same save-and-broadcast pattern as repeat-daily and is
        // passed to TimeTextFormatter on each tick.
        boolean stopWatchIsChecked = PrefUtils.getBoolean(getActivity(), "stopWatch", false);
        stopWatchSwitch.setChecked(stopWatchIsChecked);
        stopWatchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                PrefUtils.putBoolean(getActivity(), "stopWatch", checked);

                Intent intent = new Intent("cn.seltelor.timeview.update.countdownstopdownchecked");
                intent.putExtra("stopWatch", checked);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });


        // Shows the saved target string, if there is one, and keeps whatever the layout provides
        // otherwise.
        final TextView countDownTip = rootView.findViewById(R.id.set_count_down_tip);
        final String countDownTime = PrefUtils.getString(getActivity(), "CountDownTime", "");
        if (!TextUtils.isEmpty(countDownTime)) {
            countDownTip.setText(countDownTime);
        }
        rootView.findViewById(R.id.setCountDownTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker result becomes countDownTarget, is saved as the "CountDownTime"
                // string and is broadcast as countdown-checked true. This does not change the
                // countdown switch itself.
                DatimePicker picker = new DatimePicker(getActivity());
                DatimeWheelLayout wheelLayout = picker.getWheelLayout();
                picker.setOnDatimePickedListener(new OnDatimePickedListener() {
                    @Override
                    public void onDatimePicked(int year, int month, int day, int hour, int minute, int second) {
                        try {
                            Date date = new Date();
                            // A year, month or day of zero or less falls back to today's value
                            // from the current date. Hour, minute and second are always taken as
                            // given.
                            if (year <= 0) {
                                year = Integer.parseInt(DateFormats.formatDate(date, "yyyy"));
                            }
                            if (month <= 0) {
                                month = Integer.parseInt(DateFormats.formatDate(date, "MM"));
                            }
                            if (day <= 0) {
                                day = Integer.parseInt(DateFormats.formatDate(date, "dd"));
                            }

                            Calendar calendar = Calendar.getInstance();
                            // Calendar months start at 0, so a picked month of 3 becomes 2 here.
                            // Calendar.getInstance keeps the current milliseconds, which the next
                            // steps remove.
                            calendar.set(year, month - 1, day, hour, minute, second);

                            Date d = calendar.getTime();
                            countDownTarget = d.getTime();
                            // Cuts the target down to a whole second. Example: 12,345,678 ms
                            // becomes 12,345,678 − 678 = 12,345,000 ms.
                            countDownTarget = countDownTarget - countDownTarget % 1000;

                            String countDownTime = DateFormats.format(countDownTarget, "yyyy-MM-dd HH:mm:ss");
                            // The saved string uses the same pattern that initViews and the
                            // countdown listener parse, so the value round-trips.
                            PrefUtils.putString(getActivity(), "CountDownTime", countDownTime);
                            countDownTip.setText(countDownTime);

                            Intent intent = new Intent("cn.seltelor.timeview.update.countdownchecked");
                            intent.putExtra("countDownIsChecked", true);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                wheelLayout.setDateMode(0);
                wheelLayout.setTimeMode(1);

                // 年份只显示后两位
                wheelLayout.setDateFormatter(new SimpleDateFormatter() {
                    @Override
                    public String format(int value) {
                        // Values of 100 or more show only their last two digits, so 1234 is shown
                        // as "34". Smaller values use the default formatter.
                        if (value >= 100) {
                            String str = String.valueOf(value);
                            return str.substring((str.length() - 2));
                        }
                        return super.format(value);
                    }
                });
                // Targets can be chosen from now up to one year ahead.
                wheelLayout.setRange(DatimeEntity.now(), DatimeEntity.yearOnFuture(1));

                DatimeEntity defaultValue = new DatimeEntity();

                // 默认选中下一个整点
                TimeEntity localTime = new TimeEntity();
                String h = DateFormats.formatDate(new Date(), "HH");
                int hour = Integer.parseInt(h);
                // The default selection is the next whole hour. At hour 23 that hour is 0, so the
                // date is moved to tomorrow as well.
                if (hour == 23) {
                    defaultValue.setDate(DateEntity.dayOnFuture(1));
                }
                localTime.setHour((hour + 1) % 24);
                localTime.setMinute(0);
                localTime.setSecond(0);
                defaultValue.setTime(localTime);

                wheelLayout.setDefaultValue(defaultValue);
                // SystemUtil.isChina chooses Chinese unit labels for the wheels. Otherwise short
                // Latin letters are used.
                if (SystemUtil.isChina()) {
                    wheelLayout.setDateLabel("年", "月", "日");
                    wheelLayout.setTimeLabel("时", "分", "秒");
                } else {
                    wheelLayout.setDateLabel("Y", "M", "D");
                    wheelLayout.setTimeLabel("H", "Min", "S");
                }
                picker.show();
            }
        });


        // 同步时间源
        rootView.findViewById(R.id.timeViewSynTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final String key = "timeViewSynTime";

                OptionDialog optionDialog = new OptionDialog();
                // The dialog uses the stored "timeViewSynTime" value as its key. The title and
                // value arrays come from R.array.timeViewSynTime and R.array.timeViewSynTimeValue.
                optionDialog.show(activity, R.string.time_syn, R.array.timeViewSynTime, R.array.timeViewSynTimeValue, key, new OptionDialog.OnOptionSelectedListener() {
                    @Override
                    public void onSelected(DialogInterface dialog, String selectedTitle, String selectedValue) {
                        dialog.cancel();
                        try {
                            // The value is stored because syncTimeFromSource switches on it, and
                            // the title is stored for labels and toasts. autoRefresh then starts a
                            // sync with the new source at once, and the row's "tip" text shows the
                            // new title.
                            PrefUtils.putString(getActivity(), key, selectedValue);
                            PrefUtils.putString(getActivity(), "timeViewSynTimeTip", selectedTitle);

                            //强制刷新时间
                            refreshLayout.autoRefresh();
                            TextView textView = view.findViewWithTag("tip");
                            textView.setText(selectedTitle);
                        } catch (Exception e) {
                            activity.showToast("Exception:" + e.getClass().getName());
                        }
                    }
                });
            }
        });
        // 时间偏移
        rootView.findViewById(R.id.timeViewAdvance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final String key = "timeViewAdvance";
                OptionDialog optionDialog = new OptionDialog();
                optionDialog.show(activity, R.string.time_pianyi, R.array.timeViewAdvanceTitle, R.array.timeViewAdvanceValue, key, new OptionDialog.OnOptionSelectedListener() {
                    @Override
                    public void onSelected(DialogInterface dialog, String selectedTitle, String selectedValue) {
                        dialog.cancel();

                        try {
                            // Spaces around the value are removed before it is stored, because
                            // onResume and the line below read it with Long.parseLong.
                            selectedValue = selectedValue.trim();

                            PrefUtils.putString(getActivity(), key, selectedValue);
                            PrefUtils.putString(getActivity(), "timeViewAdvanceTip", selectedTitle);

                            // Re-broadcasts the offset stored under "wuchaDuration", so listeners
                            // can recompute with the new advance without a new network sync.
                            Intent intent1 = new Intent("cn.seltelor.timeview.update.wucha");
                            intent1.putExtra("wuchaDuration", PrefUtils.getLong(getActivity(), "wuchaDuration", 0L));
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);

                            TextView textView = view.findViewWithTag("tip");
                            textView.setText(selectedTitle);
                            // A value that is not a number has already been saved before this
                            // throws. The catch then shows the exception class and advanceMillis
                            // keeps its old value.
                            advanceMillis = Long.parseLong(selectedValue);
                        } catch (Exception e) {
                            activity.showToast("Exception:" + e.getClass().getName());
                        }
                    }
                });
            }
        });

        // The notice row opens the same page as the notice icon.
        rootView.findViewById(R.id.activityNotice).setOnClickListener(openNoticeListener);

    }

    /**
     * From Android O onward, a background start needs startForegroundService. Earlier versions use
     * startService. Failures are only printed.
     */
    public void startFloatService() {
        try {
            Intent intent = new Intent(getActivity(), FloatViewService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(intent);
            } else {
                activity.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stopping is done through getActivity, so a detached fragment makes it throw. That exception
     * is caught and printed.
     */
    private void stopService() {
        try {
            Intent intent = new Intent(getActivity(), FloatViewService.class);
            getActivity().stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each label shows the saved title if there is one. Otherwise it shows the raw saved value,
     * with defaults "本地时间" for the source and "0" for the advance.
     */
    private void updateTipTexts() {
        try {
            TextView timeSyn = rootView.findViewById(R.id.timeViewSynTime).findViewWithTag("tip");
            String tipTime = PrefUtils.getString(getActivity(), "timeViewSynTimeTip", "");
            timeSyn.setText(TextUtils.isEmpty(tipTime) ? PrefUtils.getString(getActivity(), "timeViewSynTime", "本地时间") : tipTime);

            timeSyn = rootView.findViewById(R.id.timeViewAdvance).findViewWithTag("tip");
            tipTime = PrefUtils.getString(getActivity(), "timeViewAdvanceTip", "");
            timeSyn.setText(TextUtils.isEmpty(tipTime) ? PrefUtils.getString(getActivity(), "timeViewAdvance", "0") : tipTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A banner is tried at most once every 30 × 60 × 1000 = 1,800,000 ms. The abs() lets a clock
     * moved backwards still count as time passed. lastAdTime only moves when showBanner2 reports
     * success, so a failed attempt is retried on the next call.
     */
    private void refreshAd() {
        if (Math.abs(lastAdTime - System.currentTimeMillis()) > 30 * 60 * 1000L) {
            LinearLayout adContent = rootView.findViewById(R.id.adContent);
            if (activity.showBanner2(adContent)) {
                lastAdTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Runs on its own thread and takes the time from the HTTP Date header of a request to url. It
     * is the last fallback of most sources and the only method of one.
     */
    private void syncTimeFromUrl(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long longtime = 0;
                try {
                    final long beginTime = System.currentTimeMillis();
                    URL url2 = new URL(url);
                    URLConnection uc = url2.openConnection();
                    // Connecting and reading each time out after 6 seconds. On a timeout longtime
                    // stays 0 and the failure message is sent.
                    uc.setConnectTimeout(6000);
                    uc.setReadTimeout(6000);
                    uc.connect();
                    // URLConnection.getDate returns the Date header in milliseconds, or 0 when
                    // there is none, which is treated as failure below.
                    longtime = uc.getDate();
                    final long endTime = System.currentTimeMillis();
                    if (longtime > 0) {
                        // Adds half the round trip as the estimated one-way delay. Example: begin
                        // 1000, end 1400 and a header time of 5000 give 5000 + 200 = 5200.
                        longtime = longtime + ((endTime - beginTime) / 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A positive result stores offset = server time minus device time. The handler
                // ignores what (200 or 500) and only shows msg.obj. Once the fragment is detached,
                // getActivity and getString fail and the result is dropped.
                try {
                    if (longtime > 0) {
                        Intent intent1 = new Intent("cn.seltelor.timeview.update.wucha");
                        wuchaDuration = longtime - System.currentTimeMillis();
                        intent1.putExtra("wuchaDuration", wuchaDuration);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                        syncHandler.obtainMessage(200, getString(R.string.success_set_time_www)).sendToTarget();
                    } else {
                        syncHandler.obtainMessage(500, getString(R.string.fail_set_time)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 从时间源刷新同步时间
     */
    private void syncTimeFromSource() {
        try {
            // The stored source value picks the method. Any value not listed, including the
            // default "本地时间", resets the offset to 0. Every network branch runs off the main
            // thread and reports through syncHandler.
            String timeSource = PrefUtils.getString(getActivity(), "timeViewSynTime", "本地时间");
            switch (timeSource) {
                // This source tries an NTP server first, then a JSON timestamp API and finally the
                // home page Date header through syncTimeFromUrl.
                case "淘宝时间": {
                    // 淘宝时间
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 方法一：NTP
                                NtpClient ntpClient = new NtpClient();
                                // The NTP request waits up to 6000 ms.
                                boolean result = ntpClient.requestTime("ntp.aliyun.com", 6000);
                                if (result) {
                                    long ntpTime = ntpClient.getNtpTime();
                                    long ntpTimeReference = ntpClient.getNtpTimeReference();
                                    long now = SystemClock.elapsedRealtime();
                                    // The server time at the moment of the reply plus the elapsed
                                    // time since then, minus the device clock. Example: ntpTime
                                    // 1,000,000, reference 500 and elapsedRealtime 700 give
                                    // 1,000,200. With a device time of 999,900 the offset is 300.
                                    long wucha = ntpTime + now - ntpTimeReference - System.currentTimeMillis();
                                    Intent it = new Intent("cn.seltelor.timeview.update.wucha");
                                    wuchaDuration = wucha;
                                    it.putExtra("wuchaDuration", wuchaDuration);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(it);
                                    syncHandler.obtainMessage(200, getString(R.string.success_set_time)).sendToTarget();
                                }
                                // Runs only when NTP failed. The timestamp is read from data.t, in
                                // milliseconds, and half the request time is added.
                                if (!result) {
                                    // 方法二：时间戳接口
                                    final long beginTime = System.currentTimeMillis();

                                    String url = "https://api.m.taobao.com/rest/api3.do?api=mtop.common.getTimestamp";
                                    String content = HttpUtil.get(url);
                                    final long endTime = System.currentTimeMillis();
                                    if (!TextUtils.isEmpty(content)) {
                                        JSONObject jsonObject = new JSONObject(content);
                                        // A missing "data" object or "t" field leaves result
                                        // false, so the home page fallback runs.
                                        JSONObject data = jsonObject.has("data") ? jsonObject.getJSONObject("data") : null;
                                        if (data != null) {
                                            String serverTime = data.has("t") ? data.getString("t") : null;
                                            if (!TextUtils.isEmpty(serverTime)) {
                                                long longtime = Long.parseLong(serverTime);
                                                longtime = longtime + (endTime - beginTime) / 2;

                                                Intent intent1 = new Intent("cn.seltelor.timeview.update.wucha");
                                                wuchaDuration = longtime - System.currentTimeMillis();
                                                intent1.putExtra("wuchaDuration", wuchaDuration);
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                                                syncHandler.obtainMessage(200, getString(R.string.success_set_time)).sendToTarget();
                                                result = true;
                                            }
                                        }
                                    }
                                }

                                // Only when both earlier methods failed is the Date-header method
                                // used.
                                if (!result) {
                                    syncTimeFromUrl("https://www.taobao.com/");
                                }
                            } catch (Exception e) {
                                // Any exception, such as bad JSON or a non-numeric timestamp, also
                                // falls back to the Date-header method.
                                e.printStackTrace();
                                syncTimeFromUrl("https://www.taobao.com/");
                            }
                        }
                    };
                    Thread t = new Thread(task);
                    t.start();
                    break;
                }
                // This source has no NTP step. It reads "currentTime2" as a millisecond string and
                // corrects it by half the round trip. Any failure falls back to the home page Date
                // header.
                case "京东时间": {
                    // 京东时间
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean OK = false;
                                final long beginTime = System.currentTimeMillis();

                                String url = "https://api.m.jd.com/client.action?functionId=queryMaterialProducts&client=wh5";
                                String content = HttpUtil.get(url);
                                final long endTime = System.currentTimeMillis();
                                if (!TextUtils.isEmpty(content)) {
                                    JSONObject jsonObject = new JSONObject(content);
                                    // A missing field becomes the empty string and leaves OK
                                    // false.
                                    String serverTime = jsonObject.has("currentTime2") ? jsonObject.getString("currentTime2") : "";

                                    if (!TextUtils.isEmpty(serverTime)) {
                                        long longtime = Long.parseLong(serverTime);
                                        longtime = longtime + (endTime - beginTime) / 2;

                                        Intent intent1 = new Intent("cn.seltelor.timeview.update.wucha");
                                        wuchaDuration = longtime - System.currentTimeMillis();
                                        intent1.putExtra("wuchaDuration", wuchaDuration);
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                                        syncHandler.obtainMessage(200, getString(R.string.success_set_time)).sendToTarget();
                                        OK = true;
                                    }
                                }
                                if (!OK) {
                                    syncTimeFromUrl("https://www.jd.com/");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                syncTimeFromUrl("https://www.jd.com/");
                            }
                        }
                    };
                    Thread t = new Thread(task);
                    t.start();
                    break;
                }
                // Reads "currentTime" as a millisecond number. A missing field reads as 0, which
                // fails the check and falls back to the Date header.
                case "苏宁时间": {
                    // 苏宁时间
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean OK = false;
                                final long beginTime = System.currentTimeMillis();

                                String url = "https://f.m.suning.com/api/ct.do";
                                String content = HttpUtil.get(url);
                                final long endTime = System.currentTimeMillis();
                                if (!TextUtils.isEmpty(content)) {
                                    JSONObject jsonObject = new JSONObject(content);
                                    long serverTime = jsonObject.has("currentTime") ? jsonObject.getLong("currentTime") : 0;

                                    if (serverTime > 0) {
                                        long longtime = serverTime;
                                        longtime = longtime + (endTime - beginTime) / 2;

                                        Intent intent1 = new Intent("cn.seltelor.timeview.update.wucha");
                                        wuchaDuration = longtime - System.currentTimeMillis();
                                        intent1.putExtra("wuchaDuration", wuchaDuration);
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                                        syncHandler.obtainMessage(200, getString(R.string.success_set_time)).sendToTarget();
                                        OK = true;
                                    }
                                }
                                if (!OK) {
                                    syncTimeFromUrl("https://www.suning.com/");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                syncTimeFromUrl("https://www.suning.com/");
                            }
                        }
                    };
                    Thread t = new Thread(task);
                    t.start();
                    break;
                }
                // Tries NTP first, then a JSONP endpoint, then the home page Date header, in the
                // same order as the first source.
                case "腾讯时间": {
                    // 腾讯时间
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 方法一：NTP
                                NtpClient ntpClient = new NtpClient();
                                boolean result = ntpClient.requestTime("time1.cloud.tencent.com", 6000);
                                if (result) {
                                    long ntpTime = ntpClient.getNtpTime();
                                    long ntpTimeReference = ntpClient.getNtpTimeReference();
                                    long now = SystemClock.elapsedRealtime();
                                    long wucha = ntpTime + now - ntpTimeReference - System.currentTimeMillis();
                                    Intent it = new Intent("cn.seltelor.timeview.update.wucha");
                                    wuchaDuration = wucha;
                                    it.putExtra("wuchaDuration", wuchaDuration);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(it);
                                    syncHandler.obtainMessage(200, getString(R.string.success_set_time)).sendToTarget();
                                }
                                if (!result) {
                                    // 方法二：时间戳接口
                                    final long beginTime = System.currentTimeMillis();
                                    DebugLog.log("sendBroadcast", "beginTime = " + beginTime);

                                    String url = "http://vv.video.qq.com/checktime?otype=json";
                                    String content = HttpUtil.get(url);
                                    final long endTime = System.currentTimeMillis();
                                    DebugLog.log("sendBroadcast", "endTime = " + endTime);

                                    // The substring call throws if the braces are missing. The
                                    // catch then falls back to the Date-header method.
                                    if (!TextUtils.isEmpty(content)) {
                                        // 返回内容为 JSONP，截取花括号内的 JSON
                                        content = content.substring(content.indexOf('{'), content.lastIndexOf('}') + 1);
                                        JSONObject jsonObject = new JSONObject(content);
                                        long serverTime = jsonObject.has("t") ? jsonObject.getLong("t") : 0;

                                        if (serverTime > 0) {
                                            Intent intent1 = new Intent("cn.seltelor.timeview.update.wucha");
                                            // "t" is in seconds, so it is multiplied by 1000
                                            // before half the round trip is added. Example: t =
                                            // 1,000,000 and a round trip of 400 ms give
                                            // 1,000,000,200 minus the device clock.
                                            wuchaDuration = serverTime * 1000 + (endTime - beginTime) / 2 - System.currentTimeMillis();
                                            intent1.putExtra("wuchaDuration", wuchaDuration);
                                            DebugLog.log("sendBroadcast", "begin = " + System.currentTimeMillis());
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent1);
                                            syncHandler.obtainMessage(200, getString(R.string.success_set_time)).sendToTarget();
                                            result = true;
                                        }
                                    }
                                }

                                if (!result) {
                                    syncTimeFromUrl("https://www.qq.com/");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                syncTimeFromUrl("https://www.qq.com/");
                            }
                        }
                    };
                    Thread t = new Thread(task);
                    t.start();
                    break;
                }
                // Tries two NTP servers in turn and has no HTTP fallback. If both fail, or an
                // exception is caught, the result is a failure toast or only a printed stack
                // trace.
                case "北京时间": {
                    // 北京时间
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                NtpClient ntpClient = new NtpClient();
                                boolean ok = ntpClient.requestTime("ntp.aliyun.com", 6000);
                                if (ok) {
                                    long ntpTime = ntpClient.getNtpTime();
                                    long ntpTimeReference = ntpClient.getNtpTimeReference();
                                    long diff = SystemClock.elapsedRealtime() - ntpTimeReference;
                                    long wucha = ntpTime + diff - System.currentTimeMillis();
                                    Intent it = new Intent("cn.seltelor.timeview.update.wucha");
                                    wuchaDuration = wucha;
                                    it.putExtra("wuchaDuration", wuchaDuration);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(it);

                                    syncHandler.obtainMessage(200, getString(R.string.success_set_time)).sendToTarget();
                                } else {
                                    // The second server is asked only when the first request
                                    // failed. The same NtpClient instance is reused.
                                    ok = ntpClient.requestTime("ntp.ntsc.ac.cn", 6000);
                                    if (ok) {
                                        long ntpTime = ntpClient.getNtpTime();
                                        long ntpTimeReference = ntpClient.getNtpTimeReference();
                                        long diff = SystemClock.elapsedRealtime() - ntpTimeReference;
                                        long wucha = ntpTime + diff - System.currentTimeMillis();
                                        Intent it = new Intent("cn.seltelor.timeview.update.wucha");
                                        wuchaDuration = wucha;
                                        it.putExtra("wuchaDuration", wuchaDuration);
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(it);

                                        syncHandler.obtainMessage(200, getString(R.string.success_set_time)).sendToTarget();
                                    } else {
                                        // Sending the failure message still reaches syncHandler,
                                        // which ends the refresh spinner.
                                        syncHandler.obtainMessage(500, getString(R.string.fail_set_time)).sendToTarget();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    thread.start();
                    break;
                }
                // Uses one NTP server. On failure or exception it falls back to the home page Date
                // header.
                case "谷歌时间": {
                    // 谷歌时间
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean OK = false;
                                NtpClient ntpClient = new NtpClient();
                                boolean result = ntpClient.requestTime("time.google.com", 6000);
                                if (result) {
                                    long ntpTime = ntpClient.getNtpTime();
                                    long ntpTimeReference = ntpClient.getNtpTimeReference();
                                    long now = SystemClock.elapsedRealtime();
                                    long wucha = ntpTime + now - ntpTimeReference - System.currentTimeMillis();
                                    Intent it = new Intent("cn.seltelor.timeview.update.wucha");
                                    wuchaDuration = wucha;
                                    it.putExtra("wuchaDuration", wuchaDuration);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(it);
                                    syncHandler.obtainMessage(200, getString(R.string.success_set_time)).sendToTarget();
                                    OK = true;
                                }
                                if (!OK) {
                                    syncTimeFromUrl("https://www.google.com/");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                syncTimeFromUrl("https://www.google.com/");
                            }
                        }
                    };
                    Thread t = new Thread(task);
                    t.start();
                    break;
                }
                // Uses only the Date-header method, without a separate thread here, because
                // syncTimeFromUrl starts its own.
                case "亚马逊时间": {
                    // 亚马逊时间
                    syncTimeFromUrl("https://www.amazon.com/");
                    break;
                }
                // Uses one NTP server, then the home page Date header.
                case "苹果时间": {
                    // 苹果时间
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                NtpClient ntpClient = new NtpClient();
                                boolean result = ntpClient.requestTime("time.apple.com", 6000);
                                if (result) {
                                    long ntpTime = ntpClient.getNtpTime();
                                    long ntpTimeReference = ntpClient.getNtpTimeReference();
                                    long now = SystemClock.elapsedRealtime();
                                    long wucha = ntpTime + now - ntpTimeReference - System.currentTimeMillis();
                                    Intent it = new Intent("cn.seltelor.timeview.update.wucha");
                                    wuchaDuration = wucha;
                                    it.putExtra("wuchaDuration", wuchaDuration);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(it);
                                    syncHandler.obtainMessage(200, getString(R.string.success_set_time)).sendToTarget();
                                }
                                if (!result) {
                                    syncTimeFromUrl("https://www.apple.com/");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                syncTimeFromUrl("https://www.apple.com/");
                            }
                        }
                    };
                    Thread t = new Thread(task);
                    t.start();
                    break;
                }
                default:
                    // The local source broadcasts an offset of 0 and shows the local-success toast
                    // directly, without syncHandler. finishRefresh(500) then ends the spinner
                    // after half a second. The advance offset still applies on each tick.
                    Intent it = new Intent("cn.seltelor.timeview.update.wucha");
                    wuchaDuration = 0;
                    it.putExtra("wuchaDuration", wuchaDuration);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(it);

                    activity.showToastRes(R.string.success_set_local);
                    refreshLayout.finishRefresh(500);
                    break;
            }
        } catch (Exception e) {
            // Only errors raised on this thread reach here, such as a missing activity. Failures
            // inside the started threads are handled within them.
            activity.showToast("Exception:" + e.getClass().getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Reads the first-run flag from the default SharedPreferences, not through PrefUtils, so
        // its value depends on whatever writes "isFirst".
        isFirst = sp.getBoolean("isFirst", true);

        // Paired with the unregister in onDestroy, so adReceiver lives from creation to
        // destruction, not only while visible.
        LocalBroadcastManager.getInstance(activity).registerReceiver(adReceiver, new IntentFilter("cn.seltelor.ad.SHOW_ACTION"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing tickRunnable here ends the clock loop. Without it, pending posts would keep
        // using views that no longer exist.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(adReceiver);
        syncHandler.removeCallbacks(tickRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            activity.setTitle(title);

            // After the first run, a saved floating-clock preference, which defaults to on,
            // restarts the service on each resume.
            if (!isFirst) {
                boolean isChecked = PrefUtils.getBoolean(getActivity(), "timeViewIsChecked", true);
                if (isChecked) {
                    startFloatService();
                }
            }

            // Reloads both offsets in case they changed elsewhere, before the tick loop starts
            // using them. A non-numeric advance string throws here and skips the rest of the try
            // block.
            wuchaDuration = PrefUtils.getLong(getActivity(), "wuchaDuration", 0L);
            advanceMillis = Long.parseLong(PrefUtils.getString(getActivity(), "timeViewAdvance", "0"));
            // Removing before posting keeps a single tick chain running even when onResume runs
            // again.
            syncHandler.removeCallbacks(tickRunnable);
            syncHandler.postDelayed(tickRunnable, 100L);

            // marqueeHandler builds the marquee when it gets a message with what 200.
            PostLoader.load(marqueeHandler);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Outside the try, so a banner is still tried even when the code above threw.
        refreshAd();
    }

    /**
     * marqueeView stays null until marqueeHandler has run once. On the first start nothing flips
     * until the list is loaded.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (marqueeView != null) {
            marqueeView.startFlipping();
        }
    }

    /**
     * Stops the marquee animation while the fragment is not visible. The tick loop is not stopped
     * here.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (marqueeView != null) {
            marqueeView.stopFlipping();
        }
    }

    @Override
    public void loadData() {
    }
}
