/*
 * Shows a live clock corrected by an offset measured against a time source the user picks, and
 * holds the switches for the floating clock service, the sound, a countdown, daily repeat and a
 * stopwatch. syncTime reads the chosen source from preferences and starts a worker thread that
 * queries NTP, a JSON endpoint or an HTTP Date header. The worker sets wuchaMillis to server time
 * minus device time, sends it in a local broadcast, then posts a result to timeHandler. On the
 * main thread, timeHandler ends the refresh spinner, saves the offset on success and shows a
 * toast. timeTask, started in onResume and reposting itself, draws the device time plus
 * wuchaMillis plus advanceMillis. Each switch saves its state to preferences and announces it with
 * a local broadcast, and postHandler fills the marquee once posts arrive.
 */
package cn.seltelor.timeview.fragments;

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
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.seltelor.timeview.MainApplication;
import cn.seltelor.timeview.R;
import cn.seltelor.timeview.WebActivity;
import cn.seltelor.timeview.services.FloatViewService;

import com.github.gzuliyujiang.wheelpicker.DatimePicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnDatimePickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.entity.DatimeEntity;
import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity;
import com.github.gzuliyujiang.wheelpicker.impl.SimpleDateFormatter;
import com.github.gzuliyujiang.wheelpicker.widget.DatimeWheelLayout;
import com.quavitra.ads.utils.Log;
import com.quavitra.ads.utils.SystemUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.sunfusheng.marqueeview.MarqueeView;

import model.PostItem;

import util.TimeTextFormatter;
import util.DateFormats;
import util.HttpUtil;
import util.DebugLog;
import util.PreferenceUtil;
import util.NtpClient;
import util.PostLoader;

import dialog.OptionDialog;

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
 * 首页
 */
public class HomeFragment extends BaseFragment {
    /**
     * Bundle key that newInstance writes and onCreate reads back into title, which onResume then
     * sets as the activity title.
     */
    public static final String ARG_PARAM1 = "param1";
    public String title;
    public SmartRefreshLayout refreshLayout;
    public Switch timeSwitch;
    public Switch soundSwitch;
    public Switch countDownSwitch;
    public View countDownLayout;
    public Switch repeatDailySwitch;
    public Switch stopWatchSwitch;
    /**
     * Replaced in onCreate by the "isFirst" flag from the default shared preferences. While it is
     * true, initViews skips the automatic sync and onResume does not start the float service.
     */
    public boolean firstRun = true;
    /**
     * Epoch milliseconds of the countdown target, passed to TimeTextFormatter.format. It stays 0
     * until a stored "CountDownTime" is parsed or the picker sets a new value.
     */
    public long countDownTarget = 0; //倒计时
    /**
     * Display pattern used by timeTask when the countdown is off; the trailing S is the
     * milliseconds field.
     */
    public final String timePattern = "HH:mm:ss.S"; //时间样式
    public TextView timeCurrentText;
    public TextView timeDescText;//说明文字
    public SimpleDateFormat timeFormatter = null;
    public BroadcastReceiver emptyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * Milliseconds the selected source is ahead of the device clock (positive) or behind it
     * (negative). Sync worker threads write it and timeTask reads it on the main thread. It is
     * saved as "wuchaDuration" only when timeHandler handles a what of 200.
     */
    public long wuchaMillis = 0; //误差数值
    /**
     * Manual adjustment in milliseconds, parsed from the "timeViewAdvance" preference. It only
     * shifts the time shown here and is not part of the offset broadcasts.
     */
    public long advanceMillis = 0; //手动调整时间
    public MarqueeView marqueeView = null; //活动预告
    /**
     * Day ("yyyy-MM-dd") on which a posts message was last handled. onResume reloads posts when
     * this is empty or differs from today.
     */
    public String lastPostDate = ""; //最后一次获取的时间
    /**
     * Receives the result of PostLoader.load. Only what 200 is handled, and other codes are
     * ignored.
     */
    public Handler postHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 200) {
                try {
                    // The date is recorded before any view work, so a failure further down still
                    // stops onResume from reloading posts again on the same day.
                    lastPostDate = DateFormats.formatDate(new Date(), "yyyy-MM-dd");
                    // The marquee is looked up here and not in initViews, so marqueeView stays
                    // null until the first posts message. Until then onStart and onStop skip it.
                    marqueeView = rootView.findViewById(R.id.marqueeView);
                    marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, TextView view) {
                            Log.e("onItemClick : " + position);
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("title", "活动预告");
                            intent.putExtra("url", "http://www.clockapp.example/timeview/timeview_posts.php");
                            intent.putExtra("showMenu", "1");
                            intent.putExtra("showAd", true);
                            startActivity(intent);
                        }
                    });
                    // A null list leaves the marquee empty. Each entry is shown as "[tag]title",
                    // so tag "new" with title "Sale" becomes "[new]Sale".
                    ArrayList<PostItem> posts = PostLoader.getPosts();
                    if (posts != null) {
                        List<String> list = new ArrayList<>();
                        for (PostItem item : posts){
                            list.add("["+item.tag+"]"+item.title);
                        }
                        marqueeView.startWithList(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning false lets Handler go on to its own handleMessage, which does nothing for
            // this plain Handler.
            return false;
        }
    });

    /**
     * One listener is shared by the huodong and activityNotice views. Both open WebActivity on the
     * posts page with the menu and ad extras set.
     */
    public View.OnClickListener activityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("title", "活动预告");
            intent.putExtra("url", "http://www.clockapp.example/timeview/timeview_posts.php");
            intent.putExtra("showMenu", "1");
            intent.putExtra("showAd", true);
            startActivity(intent);
        }
    };
    /**
     * Main-thread end point for the sync workers: what 200 means success, 500 means failure, and
     * obj holds the text for the toast. The same Handler also runs the timeTask loop and the
     * delayed ad refresh from adReceiver.
     */
    public Handler timeHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            try {
                // A refresh started by the user or by autoRefresh keeps spinning until a result
                // arrives here. The only exception is syncTime's local branch, which closes the
                // spinner itself.
                refreshLayout.finishRefresh();
                // A synced offset is kept, so the next resume and the float's next start have it.
                if (msg.what == 200) {
                    PreferenceUtil.putLong(getActivity(), "wuchaDuration", wuchaMillis);
                }
                if (msg.obj != null) {
                    // Tip strings are the display titles saved by the option dialogs. The advance
                    // tip defaults to "0" so that, with nothing saved, no adjustment text is
                    // added.
                    String timeViewSynTimeTip = PreferenceUtil.getString(getActivity(), "timeViewSynTimeTip", "");
                    String timeViewAdvanceTip = PreferenceUtil.getString(getActivity(), "timeViewAdvanceTip", "0");
                    String advanceText = "";
                    // A tip starting with "0" counts as no adjustment. Tip "0" gives "text -
                    // source", while tip "100" gives "text - " + time_pianyi + "100 - source".
                    if (timeViewAdvanceTip != null && timeViewAdvanceTip.startsWith("0")) {
                        advanceText = "";
                    } else {
                        advanceText = getString(R.string.time_pianyi) + timeViewAdvanceTip;
                    }
                    if (TextUtils.isEmpty(advanceText)) {
                        activity.showToast(msg.obj.toString()+" - "+timeViewSynTimeTip);
                    } else {
                        activity.showToast(msg.obj.toString() + " - " + advanceText + " - " + timeViewSynTimeTip);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });

    /**
     * Standard factory: the title travels in the arguments Bundle so it survives the fragment
     * being recreated.
     */
    public static HomeFragment newInstance(final String param1) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Counterpart of startFloatService. If the fragment is detached, getActivity returns null and
     * the resulting exception is caught and printed.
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
     * Set once the 57th second of minute 59 has been handled and cleared in any other minute. Only
     * timeTask reads or writes it, always on the main thread.
     */
    public boolean hourAnnounced = false;

    /**
     * Fills the "tip" labels under the two option rows. Each label prefers the saved display title
     * (the key with "Tip" appended) and falls back to the raw value, so with no tip saved and an
     * advance value of "0" the label shows "0".
     */
    public final void refreshTips() {
        try {
            String value;
            //同步时间方式 说明文字
            TextView timeViewSynTimeTextView = rootView.findViewById(R.id.timeViewSynTime).findViewWithTag("tip");
            String timeViewSynTimeTip = PreferenceUtil.getString(getActivity(), "timeViewSynTimeTip", "");
            value = PreferenceUtil.getString(getActivity(), "timeViewSynTime", "本地时间");
            timeViewSynTimeTextView.setText(TextUtils.isEmpty(timeViewSynTimeTip) ?
                    value : timeViewSynTimeTip);

            //时间误差 说明文字
            TextView timeViewAdvanceTextView = rootView.findViewById(R.id.timeViewAdvance).findViewWithTag("tip");
            String timeViewAdvanceTip = PreferenceUtil.getString(getActivity(), "timeViewAdvanceTip", "");
            value = PreferenceUtil.getString(getActivity(), "timeViewAdvance", "0");
            timeViewAdvanceTextView.setText(TextUtils.isEmpty(timeViewAdvanceTip) ?
                    value : timeViewAdvanceTip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Limits banner refreshes to one per 30 * 60 * 1000 = 1,800,000 ms. abs also lets a device
     * clock that moved backwards pass the check, and the initial lastAdTime of 0 makes the first
     * call try. The time is recorded only when showBanner2 returns true, so a failed show is
     * retried on the next call.
     */
    public final void refreshAd() {
        if (Math.abs(lastAdTime - System.currentTimeMillis()) > 30 * 60 * 1000) {
            //刷新广告
            if (activity.showBanner2(rootView.findViewById(R.id.adContent))) {
                lastAdTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Last-resort sync that reads the HTTP Date header on its own thread. The Date header only
     * carries whole seconds, so this offset is only accurate to about one second.
     */
    public final void syncFromUrl(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long timestamp = 0;
                try{
                    URL tUrl = new URL(url);
                    long begin = System.currentTimeMillis();
                    URLConnection uc = tUrl.openConnection();
                    // Connect and read each time out after 6000 ms, so a failing host can take
                    // about 12 s before the failure toast.
                    uc.setConnectTimeout(6000);
                    uc.setReadTimeout(6000);
                    uc.connect();// 发起连接
                    // getDate returns 0 when the response has no Date header, which then counts as
                    // a failure below.
                    timestamp = uc.getDate();// 读取网站日期时间
                    // Half the round trip is added on the guess that the header was stamped
                    // midway. For example, a 300 ms request adds 150 ms to the header value.
                    long delay = (System.currentTimeMillis() - begin)/2;
                    if (timestamp > 0) {
                        timestamp += delay;
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // A timestamp of 0 covers both a thrown exception and a missing header. In both
                // cases the offset is left unchanged. Once the fragment is detached, getActivity
                // and getString fail and the result is dropped.
                try {
                    if(timestamp > 0){
                        Intent intent = new Intent("cn.seltelor.timeview.update.wucha");
                        // The device time is read again after the request, so the offset compares
                        // the server estimate with the device clock at nearly the same moment.
                        wuchaMillis = timestamp - System.currentTimeMillis();
                        intent.putExtra("wuchaDuration", wuchaMillis);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);//接收时间误差，并设置
                        // The broadcast goes out before the main-thread message, so receivers get
                        // the new offset even though preferences are only updated once timeHandler
                        // runs.
                        timeHandler.obtainMessage(200, getString(R.string.success_set_time_www)).sendToTarget();
                    }else{
                        timeHandler.obtainMessage(500, getString(R.string.fail_set_time)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * On Android 8.0 (O) and later a service started this way must call startForeground soon after
     * it starts, or the platform stops it. Earlier versions use a plain startService.
     */
    public void startFloatService() {
        try {
            Intent intent = new Intent(getActivity(), FloatViewService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//开启浮动窗口时间的服务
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
     * Switches are set from preferences before their listeners are attached, so restoring saved
     * state does not write preferences again or send broadcasts.
     */
    @Override
    public void initViews() {
        try {
            refreshLayout = rootView.findViewById(R.id.refreshLayout);
            timeSwitch = rootView.findViewById(R.id.timeViewIsChecked);
            soundSwitch = rootView.findViewById(R.id.soundIsChecked);
            countDownSwitch = rootView.findViewById(R.id.countDownIsChecked);
            countDownLayout = rootView.findViewById(R.id.setCountDownTimeLayout);
            repeatDailySwitch = rootView.findViewById(R.id.repeatDaily);
            stopWatchSwitch = rootView.findViewById(R.id.stopWatch);
            timeCurrentText = rootView.findViewById(R.id.time_current);
            timeDescText = rootView.findViewById(R.id.time_desc);
            rootView.findViewById(R.id.huodong).setOnClickListener(activityClickListener);
            timeCurrentText.setTypeface(MainApplication.getInstance().getTypeface(false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // refreshTips runs after the view lookups and before the listeners are attached, so the
        // labels show saved choices as soon as the view appears.
        refreshTips();

        //刷新布局
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                syncTime();
            }
        });
        // On a first run no sync starts by itself. On any later run each view creation pulls and
        // syncs once.
        if (!firstRun) {
            refreshLayout.autoRefresh();
        }

        // setChecked fires the switch's change listener, so tapping the label area has the same
        // effect as tapping the switch. The next four labels work the same way for their switches.
        rootView.findViewById(R.id.switchLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = timeSwitch.isChecked();
                timeSwitch.setChecked(!checked);
            }
        });

        rootView.findViewById(R.id.soundSwitchLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = soundSwitch.isChecked();
                soundSwitch.setChecked(!checked);
            }
        });

        rootView.findViewById(R.id.countDownSwitchLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = countDownSwitch.isChecked();
                countDownSwitch.setChecked(!checked);
            }
        });

        rootView.findViewById(R.id.repeatDailyLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = repeatDailySwitch.isChecked();
                repeatDailySwitch.setChecked(!checked);
            }
        });

        rootView.findViewById(R.id.stopWatchLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = stopWatchSwitch.isChecked();
                stopWatchSwitch.setChecked(!checked);
            }
        });

        //读取配置数据，然后设置
        boolean timeViewIsChecked = PreferenceUtil.getBoolean(getActivity(), "timeViewIsChecked", true);
        // Default true: the floating clock is on unless the user turned it off.
        timeSwitch.setChecked(timeViewIsChecked);
        timeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                // The preference is written before the permission check. If overlay permission is
                // missing on Android 6.0 (M) or later, the system settings page opens and the
                // service is not started here. onResume starts it later when the switch is on and
                // this is not a first run.
                PreferenceUtil.putBoolean(getActivity(), "timeViewIsChecked", isChecked);
                if(isChecked){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            if (!Settings.canDrawOverlays(getActivity())) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getActivity().getPackageName()));
                                startActivityForResult(intent, 0);
                            } else {
                                startFloatService();
                            }
                        } catch (Exception e) {
                            // Only the exception's simple class name reaches the user as a toast.
                            activity.showToast(e.getClass().getSimpleName());
                        }
                    }else{
                        startFloatService();
                    }
                }else{
                    stopService();
                }
            }
        });

        //声音播报
        boolean soundIsChecked = PreferenceUtil.getBoolean(getActivity(), "soundIsChecked", false);
        soundSwitch.setChecked(soundIsChecked);
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                // The new value goes to preferences and also out on a local broadcast, so any
                // receiver registered for this action learns of the change without reading
                // preferences.
                PreferenceUtil.putBoolean(getActivity(), "soundIsChecked", isChecked);
                Intent intent = new Intent("cn.seltelor.timeview.update.soundchecked");
                intent.putExtra("soundIsChecked", isChecked);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });

        //倒计时是否开启
        boolean countDownIsChecked = PreferenceUtil.getBoolean(getActivity(), "countDownIsChecked", false);
        countDownSwitch.setChecked(countDownIsChecked);
        // The saved target is stored as a "yyyy-MM-dd HH:mm:ss" string and parsed back to epoch
        // milliseconds. If nothing is saved, countDownTarget stays at 0.
        if(countDownIsChecked){
            countDownLayout.setVisibility(View.VISIBLE);
            String CountDownTime = PreferenceUtil.getString(MainApplication.getInstance(), "CountDownTime", "");
            if(!TextUtils.isEmpty(CountDownTime)){
                countDownTarget = DateFormats.parse(CountDownTime, "yyyy-MM-dd HH:mm:ss").getTime();
            }
        }else{
            countDownLayout.setVisibility(View.GONE);
        }
        countDownSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                PreferenceUtil.putBoolean(getActivity(), "countDownIsChecked", isChecked);
                Intent intent = new Intent("cn.seltelor.timeview.update.countdownchecked");
                intent.putExtra("countDownIsChecked", isChecked);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                // Turning the countdown on re-reads the saved target. Turning it off only hides
                // the layout and leaves countDownTarget as it was.
                if(isChecked){
                    countDownLayout.setVisibility(View.VISIBLE);
                    String CountDownTime = PreferenceUtil.getString(MainApplication.getInstance(), "CountDownTime", "");
                    if(!TextUtils.isEmpty(CountDownTime)){
                        countDownTarget = DateFormats.parse(CountDownTime, "yyyy-MM-dd HH:mm:ss").getTime();
                    }
                }else{
                    countDownLayout.setVisibility(View.GONE);
                }
            }
        });

        //每日重复,周期循环
        boolean repeatDaily = PreferenceUtil.getBoolean(getActivity(), "repeatDaily", false);
        repeatDailySwitch.setChecked(repeatDaily);
        repeatDailySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                PreferenceUtil.putBoolean(getActivity(), "repeatDaily", isChecked);
                Intent intent = new Intent("cn.seltelor.timeview.update.countdownrepeatdailychecked");
                intent.putExtra("repeatDaily", isChecked);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });

        //正计时
        boolean stopWatch = PreferenceUtil.getBoolean(getActivity(), "stopWatch", false);
        stopWatchSwitch.setChecked(stopWatch);
        stopWatchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                PreferenceUtil.putBoolean(getActivity(), "stopWatch", isChecked);
                Intent intent = new Intent("cn.seltelor.timeview.update.countdownstopdownchecked");
                intent.putExtra("stopWatch", isChecked);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });

        // The label keeps its layout text until a target has been saved.
        final TextView tipText = rootView.findViewById(R.id.set_count_down_tip);
        String CountDownTime = PreferenceUtil.getString(getActivity(), "CountDownTime", "");
        if(!TextUtils.isEmpty(CountDownTime)){
            tipText.setText(CountDownTime);
        }
        //设置倒计时时间
        rootView.findViewById(R.id.setCountDownTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatimePicker picker = new DatimePicker(getActivity());
                DatimeWheelLayout datimePickerConfig = picker.getWheelLayout();
                picker.setOnDatimePickedListener(new OnDatimePickedListener() {

                    @Override
                    public void onDatimePicked(int year, int month, int day, int hour, int minute, int second) {
                        try{
                            Date now = new Date();
                            if(year <= 0){
                                year = Integer.parseInt(DateFormats.formatDate(now, "yyyy"));
                            }
                            if(month <= 0){
                                month = Integer.parseInt(DateFormats.formatDate(now, "MM"));
                            }
                            if(day <= 0){
                                day = Integer.parseInt(DateFormats.formatDate(now, "dd"));
                            }
                            Calendar calendar = Calendar.getInstance();
                            // Calendar.set with these fields leaves the instance's current
                            // millisecond in place. If that field was 456, the target ends in 456
                            // ms, and the next step subtracts 456 to land on the whole second.
                            calendar.set(year, month - 1, day, hour, minute, second);
                            countDownTarget = calendar.getTime().getTime();
                            //去除毫秒数
                            countDownTarget-= (countDownTarget % 1000);
                            //数字转字符串
                            String datetime = DateFormats.formatTime(countDownTarget, "yyyy-MM-dd HH:mm:ss");
                            // The string is saved in the same format the restore code parses, so
                            // the switch listener and the next initViews read back the same
                            // second.
                            PreferenceUtil.putString(getActivity(), "CountDownTime", datetime);
                            tipText.setText(datetime);
                            // Receivers get countDownIsChecked true on the switch's action. The
                            // switch state and its "countDownIsChecked" preference are not changed
                            // here.
                            Intent intent = new Intent("cn.seltelor.timeview.update.countdownchecked");
                            intent.putExtra("countDownIsChecked", true);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
                datimePickerConfig.setDateMode(0);
                datimePickerConfig.setTimeMode(1);
                // Years of 100 or more are shown by their last two digits, so 2345 appears as
                // "45". Smaller values use the default formatting.
                datimePickerConfig.setDateFormatter(new SimpleDateFormatter() {
                    @Override
                    public String format(int year) {
                        if(year >= 100){
                            String yearText = String.valueOf(year);
                            return yearText.substring(yearText.length() - 2);
                        }
                        return super.format(year);
                    }
                });
                // Only moments from now until one year ahead can be picked.
                datimePickerConfig.setRange(DatimeEntity.now(), DatimeEntity.yearOnFuture(1));
                DatimeEntity datimeValue = new DatimeEntity();
                TimeEntity timeValue = new TimeEntity();
                // The default selection is the next whole hour at minute 0 and second 0. At hour
                // 14 it is 15:00:00. At hour 23, (23 + 1) % 24 gives 0 and the date is moved to
                // tomorrow.
                int hour = Integer.parseInt(DateFormats.formatDate(new Date(), "HH"));
                if(hour == 23){
                    datimeValue.setDate(DateEntity.dayOnFuture(1));
                }
                hour = ((hour + 1) % 24);
                timeValue.setHour(hour);
                timeValue.setMinute(0);
                timeValue.setSecond(0);
                datimeValue.setTime(timeValue);
                datimePickerConfig.setDefaultValue(datimeValue);
                // Wheel labels depend on SystemUtil.isChina: Chinese unit characters when it
                // returns true, short Latin letters otherwise.
                if(SystemUtil.isChina()){
                    datimePickerConfig.setDateLabel("年", "月", "日");
                    datimePickerConfig.setTimeLabel("时", "分", "秒");
                }else{//英文版本
                    datimePickerConfig.setDateLabel("Y", "M", "D");
                    datimePickerConfig.setTimeLabel("H", "Min", "S");
                }
                picker.show();
            }
        });

        //同步时间方式
        rootView.findViewById(R.id.timeViewSynTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The dialog lists the titles and values from the two arrays and marks the one
                // saved under "timeViewSynTime". The value is saved before autoRefresh is called,
                // so the syncTime that autoRefresh triggers reads the new source.
                new OptionDialog().show(activity, R.string.time_syn, R.array.timeViewSynTime, R.array.timeViewSynTimeValue, "timeViewSynTime", new OptionDialog.OnOptionSelectedListener(){
                    @Override
                    public void onSelected(DialogInterface dlg, String title, String value){
                        dlg.cancel();
                        try {
                            String key = "timeViewSynTime";
                            PreferenceUtil.putString(getActivity(), key, value);
                            PreferenceUtil.putString(getActivity(), key+"Tip", title);
                            // The tip is updated after autoRefresh, so if autoRefresh throws, the
                            // label keeps its old text and a toast shows the exception class.
                            refreshLayout.autoRefresh();
                            ((TextView)view.findViewWithTag("tip")).setText(title);
                        } catch (Exception ex) {
                            activity.showToast("Exception:"+ex.getClass().getName());
                        }
                    }
                });
            }
        });

        //时间误差提前
        rootView.findViewById(R.id.timeViewAdvance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new OptionDialog().show(activity, R.string.time_pianyi, R.array.timeViewAdvanceTitle, R.array.timeViewAdvanceValue, "timeViewAdvance", new OptionDialog.OnOptionSelectedListener(){
                    @Override
                    public void onSelected(DialogInterface dlg, String title, String value){
                        dlg.cancel();
                        try {
                            String key = "timeViewAdvance";
                            // The value is trimmed because Long.parseLong rejects surrounding
                            // spaces. For example, " 200" is saved as "200" and parsed to 200.
                            value = value.trim();
                            PreferenceUtil.putString(getActivity(), key, value);
                            PreferenceUtil.putString(getActivity(), key+"Tip", title);
                            Intent intent = new Intent("cn.seltelor.timeview.update.wucha");
                            // The broadcast re-sends the saved offset, not the in-memory
                            // wuchaMillis, with the same action the sync paths use.
                            long wuchaDuration = PreferenceUtil.getLong(getActivity(), "wuchaDuration", 0);
                            intent.putExtra("wuchaDuration", wuchaDuration);//接收时间误差，并设置
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            ((TextView)view.findViewWithTag("tip")).setText(title);

                            // The in-memory adjustment is updated last, so if parsing fails the
                            // display keeps the old value until onResume parses the saved string
                            // again.
                            advanceMillis = Long.parseLong(value);
                        } catch (Exception ex) {
                            activity.showToast("Exception:"+ex.getClass().getName());
                        }
                    }
                });
            }
        });

        //活动预告
        rootView.findViewById(R.id.activityNotice).setOnClickListener(activityClickListener);
    }

    /**
     * Chooses a sync path by comparing the saved source value with each case label. The default
     * branch handles the stored default and any value that matches no case. Network branches run
     * on new threads and report through timeHandler, and syncFromUrl is their last fallback.
     */
    public final void syncTime() {
        try{
            String timeViewSynTime = PreferenceUtil.getString(getActivity(), "timeViewSynTime", "本地时间");
            switch (timeViewSynTime) {
                default:
                    Intent intent = new Intent("cn.seltelor.timeview.update.wucha");
                    // The local clock needs no network: the offset is cleared, saved and broadcast
                    // at once on the main thread.
                    wuchaMillis = 0;
                    PreferenceUtil.putLong(getActivity(), "wuchaDuration", 0L);
                    intent.putExtra("wuchaDuration", 0L);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);//接收时间误差，并设置
                    activity.showToastRes(R.string.success_set_local);
                    // Closes the spinner after 500 ms. This branch sends no timeHandler message,
                    // so it must finish the refresh itself.
                    refreshLayout.finishRefresh(500);

                    break;
                case "北京时间":
                    new Thread(){
                        @Override
                        public void run(){
                            try{
                                NtpClient ntpClient = new NtpClient();
                                // Two NTP hosts are tried in order, each with a 6000 ms timeout.
                                // If both fail, the failure toast is posted and no HTTP fallback
                                // is tried.
                                boolean isSuccess = ntpClient.requestTime("ntp.aliyun.com", 6000);
                                if(!isSuccess){
                                    isSuccess = ntpClient.requestTime("ntp.ntsc.ac.cn", 6000);
                                }
                                if(isSuccess){
                                    // The server's current time is its NTP time plus the elapsed
                                    // time since the reply, minus the device wall clock. For
                                    // example, NTP time 1,000,000, reference elapsedRealtime
                                    // 50,000, current elapsedRealtime 50,200 and currentTimeMillis
                                    // 999,900 give 1,000,000 + 200 - 999,900 = 300 ms ahead.
                                    long wuchaDuration = ntpClient.getNtpTime() + SystemClock.elapsedRealtime() - ntpClient.getNtpTimeReference() - System.currentTimeMillis();
                                    wuchaMillis = wuchaDuration;
                                    Intent intent = new Intent("cn.seltelor.timeview.update.wucha");
                                    intent.putExtra("wuchaDuration", wuchaDuration);//接收时间误差，并设置
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    timeHandler.obtainMessage(200, getString(R.string.success_set_time)).sendToTarget();
                                }else{
                                    timeHandler.obtainMessage(500, getString(R.string.fail_set_time)).sendToTarget();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                case "淘宝时间":
                    // Three layers are tried in turn: NTP, then a JSON endpoint whose "data.t"
                    // field holds milliseconds, then the Date header via syncFromUrl. isSuccess
                    // records whether either of the first two succeeded.
                    Runnable tbTask = new Runnable(){
                        @Override
                        public void run() {
                            try {
                                boolean isSuccess = false;
                                NtpClient ntpClient2 = new NtpClient();
                                boolean isTbSuccess2 = ntpClient2.requestTime("ntp.aliyun.com", 6000);
                                if(isTbSuccess2){
                                    long wuchaDuration = ntpClient2.getNtpTime() + SystemClock.elapsedRealtime() - ntpClient2.getNtpTimeReference() - System.currentTimeMillis();
                                    wuchaMillis = wuchaDuration;

                                    Intent intent = new Intent("cn.seltelor.timeview.update.wucha");
                                    intent.putExtra("wuchaDuration", wuchaDuration);//接收时间误差，并设置
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    timeHandler.obtainMessage(200,
                                            getString(R.string.success_set_time)).sendToTarget();
                                    isSuccess = true;
                                }else{
                                    long begin = System.currentTimeMillis();
                                    String json = HttpUtil.get("https://api.m.taobao.com/rest/api3.do?api=mtop.common.getTimestamp");
                                    long end = System.currentTimeMillis();
                                    if (!TextUtils.isEmpty(json)) {
                                        JSONObject jsonObject = new JSONObject(json);
                                        // A missing "data" object or "t" field leaves serverTime
                                        // null, so isSuccess stays false and the header fallback
                                        // runs.
                                        JSONObject data = jsonObject.has("data") ? jsonObject.getJSONObject("data") : null;
                                        String serverTime = data != null ? (data.has("t") ? data.getString("t") : null) : null;
                                        if (!TextUtils.isEmpty(serverTime)) {
                                            // Half the request time is added to the server value.
                                            // With begin 0, end 400 and t = X, the estimate is X +
                                            // 200, and the offset then compares it with the device
                                            // clock read just after.
                                            end = Long.parseLong(serverTime) + (end - begin) / 2;
                                            Intent intent = new Intent("cn.seltelor.timeview.update.wucha");
                                            long wuchaDuration = end - System.currentTimeMillis();
                                            wuchaMillis = wuchaDuration;
                                            intent.putExtra("wuchaDuration", wuchaDuration);//接收时间误差，并设置
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                            timeHandler.obtainMessage(200,
                                                    getString(R.string.success_set_time)).sendToTarget();
                                            isSuccess = true;
                                        }
                                    }
                                }
                                // Reached when NTP failed and the HTTP reply was empty or held no
                                // time.
                                if (!isSuccess) {
                                    syncFromUrl("https://www.taobao.com/");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception, including an invalid JSON reply or a non-numeric
                                // "t", also falls back to the Date header.
                                syncFromUrl("https://www.taobao.com/");
                            }
                        }
                    };
                    new Thread(tbTask).start();
                    break;
                case "京东时间":
                    // No NTP step here: the JSON field "currentTime2" holds milliseconds as a
                    // string. An empty or missing field falls back to the Date header.
                    Runnable jdTask = new Runnable(){
                        @Override
                        public void run() {
                            try {
                                boolean isSuccess = false;
                                long begin = System.currentTimeMillis();
                                String json = HttpUtil.get("https://api.m.jd.com/client.action?functionId=queryMaterialProducts&client=wh5");
                                long end = System.currentTimeMillis();
                                if (!TextUtils.isEmpty(json)) {
                                    JSONObject jsonObject = new JSONObject(json);
                                    String serverTime = jsonObject.has("currentTime2") ? jsonObject.getString("currentTime2") : "";
                                    if (!TextUtils.isEmpty(serverTime)) {
                                        end = Long.parseLong(serverTime) + (end - begin) / 2;
                                        Intent intent = new Intent("cn.seltelor.timeview.update.wucha");
                                        long wuchaDuration = end - System.currentTimeMillis();
                                        wuchaMillis = wuchaDuration;
                                        intent.putExtra("wuchaDuration", wuchaDuration);//接收时间误差，并设置
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        timeHandler.obtainMessage(200, getString(R.string.success_set_time)).sendToTarget();
                                        isSuccess = true;
                                    }
                                }
                                if (!isSuccess) {
                                    syncFromUrl("https://www.jd.com/");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                syncFromUrl("https://www.jd.com/");
                            }
                        }
                    };
                    new Thread(jdTask).start();
                    break;
                case "苏宁时间":
                    // "currentTime" is read as a long. If it is missing it is treated as 0, which
                    // fails the check and falls back to the Date header.
                    Runnable snTask = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean isSuccess = false;
                                long begin = System.currentTimeMillis();
                                String json = HttpUtil.get("https://f.m.suning.com/api/ct.do");
                                long end = System.currentTimeMillis();
                                if (!TextUtils.isEmpty(json)) {
                                    JSONObject jsonObject = new JSONObject(json);
                                    long serverTime = jsonObject.has("currentTime") ? jsonObject.getLong("currentTime") : 0;
                                    if (serverTime > 0) {
                                        end = serverTime + (end - begin) / 2;
                                        Intent intent = new Intent("cn.seltelor.timeview.update.wucha");
                                        long wuchaDuration = end - System.currentTimeMillis();
                                        wuchaMillis = wuchaDuration;
                                        intent.putExtra("wuchaDuration", wuchaDuration);//接收时间误差，并设置
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        timeHandler.obtainMessage(200, getString(R.string.success_set_time)).sendToTarget();
                                        isSuccess = true;
                                    }
                                }
                                if (!isSuccess) {
                                    syncFromUrl("https://www.suning.com/");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                syncFromUrl("https://www.suning.com/");
                            }
                        }
                    };
                    new Thread(snTask).start();
                    break;
                case "谷歌时间":
                    // NTP only, with the Date header as the fallback on failure or exception.
                    Runnable googleTask = new Runnable() {
                        @Override
                        public void run() {
                            try{
                                NtpClient ntpClient3 = new NtpClient();
                                boolean isSuccess3 = ntpClient3.requestTime("time.google.com", 6000);
                                if(isSuccess3){
                                    long wuchaDuration = ntpClient3.getNtpTime() + SystemClock.elapsedRealtime() - ntpClient3.getNtpTimeReference() - System.currentTimeMillis();
                                    wuchaMillis = wuchaDuration;
                                    Intent intent = new Intent("cn.seltelor.timeview.update.wucha");
                                    intent.putExtra("wuchaDuration", wuchaDuration);//接收时间误差，并设置
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    timeHandler.obtainMessage(200,
                                            getString(R.string.success_set_time)).sendToTarget();
                                }else{
                                    syncFromUrl("https://www.google.com/");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                syncFromUrl("https://www.google.com/");
                            }
                        }
                    };
                    new Thread(googleTask).start();
                    break;
                case "亚马逊时间":
                    // Only the Date header is used for this source, so its precision is whole
                    // seconds.
                    syncFromUrl("https://www.amazon.com/");
                    break;
                case "苹果时间":
                    // Same shape as the previous NTP branch: one NTP host, then the Date header on
                    // failure or exception.
                    Runnable appleTask = new Runnable() {
                        @Override
                        public void run() {
                            try{
                                NtpClient ntpClient4 = new NtpClient();
                                boolean isSuccess4 = ntpClient4.requestTime("time.apple.com", 6000);
                                if(isSuccess4){
                                    long wuchaDuration = ntpClient4.getNtpTime() + SystemClock.elapsedRealtime() - ntpClient4.getNtpTimeReference() - System.currentTimeMillis();
                                    wuchaMillis = wuchaDuration;
                                    Intent intent = new Intent("cn.seltelor.timeview.update.wucha");
                                    intent.putExtra("wuchaDuration", wuchaDuration);//接收时间误差，并设置
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    timeHandler.obtainMessage(200,
                                            getString(R.string.success_set_time)).sendToTarget();
                                }else{
                                    syncFromUrl("https://www.apple.com/");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                syncFromUrl("https://www.apple.com/");
                            }
                        }
                    };
                    new Thread(appleTask).start();
                    break;
                case "腾讯时间":
                    // Three layers, like the branch with the "data.t" endpoint: NTP, then an HTTP
                    // endpoint whose "t" is in seconds, then the Date header.
                    Runnable tencentTask = new Runnable() {
                        @Override
                        public void run() {
                            try{
                                boolean isSuccess5 = false;
                                NtpClient ntpClient5 = new NtpClient();
                                boolean isNtpSuccess = ntpClient5.requestTime("time1.cloud.tencent.com", 6000);
                                if(isNtpSuccess){
                                    long wuchaDuration = ntpClient5.getNtpTime() + SystemClock.elapsedRealtime() - ntpClient5.getNtpTimeReference() - System.currentTimeMillis();
                                    wuchaMillis = wuchaDuration;
                                    Intent intent = new Intent("cn.seltelor.timeview.update.wucha");
                                    intent.putExtra("wuchaDuration", wuchaDuration);//接收时间误差，并设置
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    timeHandler.obtainMessage(200,
                                            getString(R.string.success_set_time)).sendToTarget();
                                    isSuccess5 = true;
                                }else {
                                    long begin = System.currentTimeMillis();
                                    DebugLog.log("sendBroadcast", "beginTime = " + begin);
                                    String json = HttpUtil.get("http://vv.video.qq.com/checktime?otype=json");
                                    long end = System.currentTimeMillis();
                                    DebugLog.log("sendBroadcast", "endTime = " + end);
                                    if (!TextUtils.isEmpty(json)) {
                                        // The reply may wrap the JSON in other text, so everything
                                        // from the first '{' to the last '}' is kept: 'x={"t":5};'
                                        // becomes '{"t":5}'. A reply with no '{' makes substring
                                        // throw, which leads to the header fallback.
                                        String tencentTime = json.substring(json.indexOf('{'), json.lastIndexOf('}') + 1);
                                        JSONObject jobj = new JSONObject(tencentTime);
                                        long t = jobj.has("t") ? jobj.getLong("t") : 0;
                                        if (t > 0) {
                                            Intent intent = new Intent("cn.seltelor.timeview.update.wucha");
                                            // "t" is in seconds, so it is scaled to milliseconds
                                            // before half the request duration is added.
                                            end = t * 1000 + (end - begin) / 2;
                                            long wuchaDuration = end - System.currentTimeMillis();
                                            wuchaMillis = wuchaDuration;
                                            intent.putExtra("wuchaDuration", wuchaDuration);//接收时间误差，并设置
                                            DebugLog.log("sendBroadcast", "begin = " + System.currentTimeMillis());
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                            timeHandler.obtainMessage(200,
                                                    getString(R.string.success_set_time)).sendToTarget();
                                            isSuccess5 = true;
                                        }
                                    }
                                }
                                if(!isSuccess5){
                                    syncFromUrl("https://www.qq.com/");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                syncFromUrl("https://www.qq.com/");
                            }
                        }
                    };
                    new Thread(tencentTask).start();
                    break;
            }
        }catch (Exception e){
            activity.showToast("Exception:"+e.getClass().getName());
        }
    }

    @Override
    public void loadData(){
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
        }
        // Preferences are read in onCreate, before initViews and onResume check firstRun.
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        firstRun = sharedPreference.getBoolean("isFirst", true);// 是否首次启动
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment instance.
        LocalBroadcastManager.getInstance(activity).registerReceiver(adReceiver, new IntentFilter("cn.seltelor.ad.SHOW_ACTION")); //刷新广告
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(adReceiver);//取消注册广播
        // Removing timeTask ends the display loop, because it would otherwise keep reposting
        // itself. Delayed ad runnables posted by adReceiver are not removed.
        timeHandler.removeCallbacks(timeTask);
    }

    @Override
    public void onResume(){
        super.onResume();
        try{
            // Shows the title from the fragment arguments, which is null if none was given.
            activity.setTitle(title);
            if(!firstRun){
                boolean timeViewIsChecked = PreferenceUtil.getBoolean(getActivity(), "timeViewIsChecked", true);
                if(timeViewIsChecked) {
                    startFloatService();
                }
            }
            //刷新误差
            wuchaMillis = PreferenceUtil.getLong(getActivity(), "wuchaDuration", 0L);
            advanceMillis = Long.parseLong(PreferenceUtil.getString(getActivity(), "timeViewAdvance", "0"));
            // Removing any pending run before posting keeps repeated resumes from starting a
            // second loop. The first tick comes after 100 ms.
            timeHandler.removeCallbacks(timeTask);
            timeHandler.postDelayed(timeTask, 100L);

            String date = DateFormats.formatDate(new Date(), "yyyy-MM-dd");
            // Posts load at most once per calendar day, because lastPostDate is only set when
            // postHandler handles what 200.
            boolean updateDate = TextUtils.isEmpty(lastPostDate) || !date.equalsIgnoreCase(lastPostDate);
            if (updateDate) {
                PostLoader.load(postHandler);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Kept outside the try block so the banner check still runs when something above throws.
        refreshAd(); //显示广告
    }

    @Override
    public void onStart(){
        super.onStart();
        // The marquee only exists after the first posts message, so before that starting and
        // stopping it is skipped.
        if(marqueeView != null){
            marqueeView.startFlipping(); //卷动起来
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        if(marqueeView != null){
            marqueeView.stopFlipping(); //卷动暂停
        }
    }

    /**
     * Display loop. It reposts itself on timeHandler, so it keeps running after onResume until
     * onDestroy removes it.
     */
    public Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            //在系统时间的基础上，加上时间误差和手动调整的时间
            long offsetMillis = wuchaMillis + advanceMillis;//负数 或者 正数
            long nowMillis = System.currentTimeMillis() + offsetMillis;//带有误差
            // In countdown mode the text comes from TimeTextFormatter. Its announce flag is true
            // only when sound is on and the floating clock is off, the same condition that gates
            // the hourly announcement below.
            if(countDownSwitch.isChecked()){
                boolean announce = soundSwitch.isChecked() && !timeSwitch.isChecked();
                String data = TimeTextFormatter.format(nowMillis, countDownTarget,
                        repeatDailySwitch.isChecked(), stopWatchSwitch.isChecked(),
                        announce);
                timeCurrentText.setText(data);
            }else{
                //显示时间
                String data = DateFormats.formatTime(nowMillis, timePattern);
                timeCurrentText.setText(data);
                //整点前三秒报时
                double sec = (nowMillis + TimeZone.getDefault().getOffset(nowMillis)) * 1.0 / 1000;
                double min = sec / 60;
                int mnt = (int) (min % 60);
                int secn = (int) (sec % 60);
                if (mnt == 59) {
                    // The task runs about ten times per second, so second 57 is seen several
                    // times. hourAnnounced lets the announcement fire only once per hour, and it is
                    // cleared once the minute is no longer 59.
                    if (secn == 57 && !hourAnnounced) {
                        hourAnnounced = true;
                        if(!timeSwitch.isChecked() && soundSwitch.isChecked()){
                            // The next hour is announced, and (23 + 1) % 24 makes the announcement
                            // before midnight say 0.
                            int currentHour = Integer.parseInt(DateFormats.formatTime(nowMillis, "HH"));
                            currentHour = ((currentHour + 1) % 24);
                            MainApplication.getInstance().announceHour(currentHour);
                        }
                    }
                }else{
                    hourAnnounced = false;
                }
            }
            // The next run is aimed at the next 100 ms boundary of the adjusted time. If nowMillis
            // ends in 1,234, then 1234 % 100 = 34 and the delay is 66 ms; on an exact boundary the
            // delay is the full 100 ms.
            long delay = 100L - nowMillis % 100L;
            timeHandler.postDelayed(timeTask, delay);
        }
    };

    /**
     * Time of the last banner that showBanner2 reported as shown. The initial 0 lets the first
     * refreshAd call try at once.
     */
    public long lastAdTime = 0;
    /**
     * Each ad broadcast schedules refreshAd one second later on timeHandler. It still passes
     * through the 30-minute gate, so a broadcast soon after a shown banner changes nothing.
     */
    public BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            timeHandler.postDelayed(new Runnable() {
                public void run() {
                    refreshAd();
                }
            }, 1000);
        }
    };
}
