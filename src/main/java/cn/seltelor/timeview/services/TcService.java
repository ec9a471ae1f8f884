package cn.seltelor.timeview.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.seltelor.utils.DateUtil;
import cn.seltelor.utils.PrefUtils;

/**
 * The parking timer in the notification bar: a foreground notification with the start time, the end
 * of the free time and the location that TcjsActivity stored, counting down to the end.
 */
public class TcService extends Service {

    private static final String CHANNEL_ID = "tc_timer";
    private static final int NOTIFICATION_ID = 8;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW).setName("停车计时").build());
        long startTime = PrefUtils.getLong(this, "tc_start_time", 0L);
        long endTime = startTime + Integer.parseInt(PrefUtils.getString(this, "tc_free_time", "30")) * 60 * 1000L;
        String location = PrefUtils.getString(this, "tc_location", "");
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(location.isEmpty() ? "停车计时" : location)
                .setContentText("开始 " + DateUtil.format(startTime, "HH:mm:ss") + "  结束 " + DateUtil.format(endTime, "HH:mm:ss"))
                .setWhen(endTime)
                .setUsesChronometer(true)
                .setChronometerCountDown(true)
                .setOngoing(true)
                .build());
        // With no timer running it takes the notification down at once and stops; it goes to the
        // foreground first all the same, as a start by startForegroundService must.
        if (!PrefUtils.getBoolean(this, "tc_started", false)) {
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
