/*
 * Runs a timer over a chosen free period. The started flag, start time, free minutes, location and
 * notification choice live in preferences (tc_started, tc_start_time, tc_free_time, tc_location,
 * tc_show_in_notification). These are shared with ToggleClickListener, which starts and stops the
 * timer, and with FreeTimeClickListener, which picks the minutes. A main-looper Handler calls
 * updateCountdown once a second to redraw the start, end, elapsed and remaining times from those
 * values. onPause drops the pending tick, and onResume reposts it only when the timer is started
 * and may show a banner at most once per half hour.
 */
package cn.seltelor.timeview.activitysv2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import androidx.annotation.NonNull;

import cn.seltelor.timeview.BaseActivity;
import cn.seltelor.timeview.MainApplication;
import cn.seltelor.timeview.R;
import cn.seltelor.timeview.services.TcService;
import cn.seltelor.utils.DateUtil;
import cn.seltelor.utils.PrefUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

public class TcjsActivity extends BaseActivity {

    public TextView remainingView, endTimeView, startTimeView,elapsedView;
    public TextInputLayout freeTimeLayout, locationLayout;
    public View freeTimeRow;
    public Button toggleButton;
    public CheckBox notificationCheck;
    public Handler tickHandler;
    public Runnable tickRunnable;
    public long tickCount = 0;

    /**
     * Time the last banner was shown; starting at 0 makes the first check pass, since the gap from
     * 0 far exceeds the threshold.
     */
    public long lastPromptTime = 0;

    /**
     * Public wrappers such as this let the listener classes reach the private service and toggle
     * helpers.
     */
    public void startTcService() {
        startService();
    }

    public void stopTcService() {
        stopService();
    }

    public TextInputLayout getFreeTimeLayout() {
        return freeTimeLayout;
    }

    public boolean refreshToggleState() {
        return updateToggleState();
    }

    public Handler getTickHandler() {
        return tickHandler;
    }

    public Runnable getTickRunnable() {
        return tickRunnable;
    }

    public TextInputLayout getLocationLayout() {
        return locationLayout;
    }

    public CheckBox getNotificationCheck() {
        return notificationCheck;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tcjs);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initView();

        initData();

        // Starts ticking whether or not a timer is running; updateCountdown simply draws nothing
        // while tc_started is false.
        startTicking();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tickHandler != null && tickRunnable != null) {
            tickHandler.removeCallbacks(tickRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tickHandler != null && tickRunnable != null) {
            tickHandler.removeCallbacks(tickRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAdIfDue();
        // The returned flag decides whether to resume ticking: a stopped timer needs no redraw,
        // and updateToggleState has already zeroed the remaining time.
        boolean started = updateToggleState();
        if(started && tickHandler != null && tickRunnable != null){
            // Removing first keeps a single tick chain even if one is still pending.
            tickHandler.removeCallbacks(tickRunnable);
            tickHandler.post(tickRunnable);
        }
    }

    @Override
    public void initView() {
        remainingView = findViewById(R.id.time);
        endTimeView = findViewById(R.id.end_time);
        startTimeView = findViewById(R.id.start_time);
        elapsedView = findViewById(R.id.elapsed_time);

        freeTimeLayout = findViewById(R.id.input_free_time);
        freeTimeRow = findViewById(R.id.input_free_time_row);
        locationLayout = findViewById(R.id.input_location);
        toggleButton = findViewById(R.id.btn_toggle);

        notificationCheck = findViewById(R.id.show_in_notification);

        try {
            // Defaults are 30 minutes and an empty location when nothing is stored.
            freeTimeLayout.getEditText().setText(PrefUtils.getString(this,"tc_free_time","30"));
            locationLayout.getEditText().setText(PrefUtils.getString(this,"tc_location", ""));
            // 监听输入变化
            locationLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Saves on every keystroke, so the stored location matches the field even if
                    // the timer is never started.
                    PrefUtils.putString(TcjsActivity.this, "tc_location",charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

            // 是否显示在通知栏
            boolean tcShowInNotification = PrefUtils.getBoolean(this, "tc_show_in_notification", false);
            notificationCheck.setChecked(tcShowInNotification);
            notificationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(@NonNull CompoundButton compoundButton, boolean isChecked) {
                    PrefUtils.putBoolean(TcjsActivity.this,"tc_show_in_notification",isChecked);
                    // Ticking the box acts at once, starting or stopping TcService without
                    // checking whether a timer is running.
                    if(isChecked){
                        startTcService();
                    }else {
                        stopTcService();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        freeTimeRow.setOnClickListener(new FreeTimeClickListener(this));
        toggleButton.setOnClickListener(new ToggleClickListener(this));
    }

    private void startTicking() {
        tickHandler = new Handler(Looper.getMainLooper());
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                updateCountdown();
                tickCount++;
                tickHandler.postDelayed(this, 1000);
            }
        };
        // The first tick runs as soon as the main queue reaches it; each tick then reposts itself
        // one second later.
        tickHandler.post(tickRunnable);
    }

    private void updateCountdown() {
        boolean started = PrefUtils.getBoolean(getApplicationContext(), "tc_started", false);
        if (started) {
            long startTime = PrefUtils.getLong(getApplicationContext(), "tc_start_time", 0L);
            // Free minutes come from the field, not from tc_free_time, so editing the field while
            // the timer runs moves the end time on the next tick.
            int freeTime = Integer.parseInt(freeTimeLayout.getEditText().getText().toString());
            // 开始时间 + free_time
            long endTime = startTime + freeTime * 60 * 1000L;
            long currentTime = System.currentTimeMillis();
            long remaining = endTime - currentTime;
            // 结束时间
            endTimeView.setText(DateUtil.format(endTime, "HH:mm:ss"));
            // 开始时间
            startTimeView.setText(DateUtil.format(startTime, "HH:mm:ss"));
            // 已计时长
            long elapsedMillis = currentTime - startTime;
            // Split into hours, minutes and seconds: at 10:12:15 the elapsed time is 735 s, shown
            // as 00:12:15; hours are padded but not capped at 24.
            long elapsedSec = elapsedMillis / 1000;
            long elapsedHours = elapsedSec / 3600;
            long elapsedMinutes = (elapsedSec % 3600) / 60;
            long elapsedSeconds = elapsedSec % 60;
            elapsedView.setText(String.format("%02d:%02d:%02d", elapsedHours, elapsedMinutes, elapsedSeconds));
            // 剩余时间
            if (remaining > 0) {
                long seconds = remaining / 1000;

                long hours = seconds / 3600;
                long minutes = (seconds % 3600) / 60;
                long secs = seconds % 60;

                String countdown = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, secs);
                remainingView.setText(countdown);
            } else {
                remainingView.setText("00:00:00");
            }
        }

    }

    private void startService(){
        try {
            Intent serviceIntent = new Intent(this, TcService.class);
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Started as a foreground service; any exception from the start is printed and the
            // method returns.
            startForegroundService(serviceIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void stopService(){
        try {
            Intent serviceIntent = new Intent(this, TcService.class);
            // This one-argument call resolves to Context.stopService(Intent), not back to this
            // private method, which takes no arguments.
            stopService(serviceIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final boolean updateToggleState(){
        // Reads the flag from preferences, so the button label follows whatever
        // ToggleClickListener last stored.
        boolean started = PrefUtils.getBoolean(getApplicationContext(), "tc_started", false);
        if (started) {
            toggleButton.setText("停止计时");
        } else {
            toggleButton.setText("开始计时");
            // Zeroing here clears a stale countdown, since updateCountdown leaves the views
            // untouched while stopped.
            remainingView.setText("00:00:00");
        }
        return started;
    }

    public void refreshAdIfDue() {
        // 1,800,000 ms is 30 minutes; the absolute value also lets the check pass if the system
        // clock has moved back by more than that.
        if (Math.abs(System.currentTimeMillis() - lastPromptTime) > 1800000) {
            MainApplication app = MainApplication.getInstance();
            if (app.isAdEnabled()) {
                // The time is recorded only when ads are enabled, so with ads off the check runs
                // again on every resume.
                lastPromptTime = System.currentTimeMillis();

                LinearLayout adContainer = findViewById(R.id.ad_container);

                showBanner2(adContainer);
            }
        }
    }
}
