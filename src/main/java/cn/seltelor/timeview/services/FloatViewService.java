/*
 * Runs the clock window as a foreground service. onCreate posts the notification, reads the stored
 * offset, builds and styles the view, adds the overlay, registers for the update broadcasts and
 * starts the tick. The tick reposts itself about every 100 ms, and any broadcast rereads every
 * setting into the shared fields below. Both run on the main thread: the handler through the main
 * looper, and local broadcasts through their main-thread dispatch. onDestroy undoes the tick, the
 * receiver and the window.
 */
package cn.seltelor.timeview.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.seltelor.timeview.MainApplication;
import cn.seltelor.timeview.R;

import util.DateFormats;
import util.PreferenceUtil;
import util.TimeTextFormatter;

/**
 * The floating clock: a window over other apps showing the phone's time corrected by the synced
 * offset ("wuchaDuration") and the manual advance ("timeViewAdvance"), in the chosen format, size,
 * colour, background and font, or the countdown / stopwatch. It speaks the hour while the sound
 * switch is on, runs as a foreground service, and applies the settings the screens broadcast.
 */
public class FloatViewService extends Service {
    /**
     * The same id names the channel made on Android 8 and later and the notification built for it.
     */
    public static final String CHANNEL_ID = "float_clock";
    public static final int NOTIFICATION_ID = 1;
    /**
     * All of these are registered in one filter. Any of them triggers a full reload, and only the
     * wucha action also carries a value.
     */
    public static final String[] ACTIONS = {"cn.seltelor.timeview.update", "cn.seltelor.timeview.update.wucha",
            "cn.seltelor.timeview.update.format", "cn.seltelor.timeview.update.textcolor",
            "cn.seltelor.timeview.update.bg", "cn.seltelor.timeview.update.ledfontchecked",
            "cn.seltelor.timeview.update.showminbtnchecked", "cn.seltelor.timeview.update.soundchecked",
            "cn.seltelor.timeview.update.countdownchecked", "cn.seltelor.timeview.update.countdownrepeatdailychecked",
            "cn.seltelor.timeview.update.countdownstopdownchecked"};

    public WindowManager windowManager;
    public View floatView;
    public TextView timeText;
    public TextView minButton;
    /**
     * Held only in memory, so a new service starts expanded.
     */
    public boolean minimized = false;
    /**
     * The synced offset in ms: read from the settings at start, then replaced by each wucha
     * broadcast.
     */
    public long wuchaMillis = 0;
    public long advanceMillis = 0;
    /**
     * Epoch ms of the stored countdown time; it keeps its last value when none is stored.
     */
    public long countDownTarget = 0;
    public boolean soundIsChecked, countDownIsChecked, repeatDaily, stopWatch;
    public Handler handler = new Handler(Looper.getMainLooper());

    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A sync result (the home screen keeps it for the next start).
            if ("cn.seltelor.timeview.update.wucha".equals(intent.getAction())) {
                wuchaMillis = intent.getLongExtra("wuchaDuration", 0L);
            }
            // The screens save each setting before they broadcast it.
            loadSettings();
        }
    };

    public Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            // Corrected time, e.g. a phone clock at 12:00:00.000 with offset 1500 and advance 2000
            // shows 12:00:03.500.
            long now = System.currentTimeMillis() + wuchaMillis + advanceMillis;
            if (countDownIsChecked) {
                // Countdown mode hands the whole text to TimeTextFormatter; the hourly
                // announcement below happens only in clock mode.
                timeText.setText(TimeTextFormatter.format(now, countDownTarget, repeatDaily, stopWatch, soundIsChecked));
            } else {
                timeText.setText(DateFormats.formatTime(now, MainApplication.getInstance().timeFormat));
                if (soundIsChecked) {
                    TimeTextFormatter.announceHour(now);
                }
            }
            // Waits for the next 100 ms boundary of the corrected time. When now ends in 437 the
            // delay is 63 ms, and at an exact boundary it is a full 100, so the tenths digit
            // changes close to on time.
            handler.postDelayed(timeTask, 100L - now % 100L);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes first, so the service is in the foreground before the slower setup.
        startForeground(NOTIFICATION_ID, createNotification());
        wuchaMillis = PreferenceUtil.getLong(this, "wuchaDuration", 0L);
        floatView = LayoutInflater.from(this).inflate(R.layout.float_view, null);
        timeText = floatView.findViewById(R.id.float_time);
        minButton = floatView.findViewById(R.id.float_min);
        minButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minimized = !minimized;
                timeText.setVisibility(minimized ? View.GONE : View.VISIBLE);
                minButton.setText(minimized ? R.string.float_expand : R.string.float_minimize);
            }
        });
        // Needs timeText, minButton and floatView found above, and runs before addView so the
        // window first appears already styled.
        loadSettings();
        // Uses TYPE_APPLICATION_OVERLAY on Android 8 and later, where apps must use it for
        // overlays. The window is not focusable, so keys and input stay with the app below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        try {
            windowManager.addView(floatView, params);
        } catch (Exception e) {
            // Without the overlay permission there is no window; the screens ask for it.
            e.printStackTrace();
        }
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
        handler.post(timeTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; the intent, which may then
        // be null, is never read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the tick first, so no run touches the window after it is removed.
        handler.removeCallbacks(timeTask);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        // addView may have failed above, and removing a view that was never added would throw.
        if (floatView.isAttachedToWindow()) {
            windowManager.removeView(floatView);
        }
    }

    /** Reads the settings the screens save and applies them to the window. */
    public void loadSettings() {
        MainApplication app = MainApplication.getInstance();
        // Stored as text and added to the time in ms.
        advanceMillis = Long.parseLong(PreferenceUtil.getString(this, "timeViewAdvance", "0"));
        soundIsChecked = PreferenceUtil.getBoolean(this, "soundIsChecked", false);
        countDownIsChecked = PreferenceUtil.getBoolean(this, "countDownIsChecked", false);
        repeatDaily = PreferenceUtil.getBoolean(this, "repeatDaily", false);
        stopWatch = PreferenceUtil.getBoolean(this, "stopWatch", false);
        String countDownTime = PreferenceUtil.getString(this, "CountDownTime", "");
        if (!TextUtils.isEmpty(countDownTime)) {
            countDownTarget = DateFormats.parse(countDownTime, "yyyy-MM-dd HH:mm:ss").getTime();
        }
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, app.fontSize);
        // Takes the typeface the application holds; the switch is read only when none is held yet.
        timeText.setTypeface(app.getTypeface(false));
        // White text and a half-transparent black background (alpha 0x80) when no colour is
        // stored.
        timeText.setTextColor(color(PreferenceUtil.getString(this, "timeViewTextColor", ""), Color.WHITE));
        floatView.setBackgroundColor(color(PreferenceUtil.getString(this, "bgType", ""), 0x80000000));
        minButton.setVisibility(PreferenceUtil.getBoolean(this, "showMinBtnSwitchIsChecked", false) ? View.VISIBLE : View.GONE);
    }

    /** A colour value such as "#FF0000", or the default one for any other value ("Default", "默认"). */
    public static int color(String value, int defaultColor) {
        // Color.parseColor takes #RRGGBB or #AARRGGBB, and a value not starting with # never
        // reaches it.
        return value.startsWith("#") ? Color.parseColor(value) : defaultColor;
    }

    public android.app.Notification createNotification() {
        // Channels exist only from Android 8; creating one that already exists keeps it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.float_running))
                .setOngoing(true)
                .build();
    }
}
