/*
 * Handles the start and stop button of TcjsActivity. Starting writes tc_started, the start time,
 * the free minutes and the location to preferences and restarts the activity's tick. It then
 * starts TcService if the notification box is checked, asking for notification permission first on
 * Android 13 and later; otherwise it stops the service. Stopping goes through a confirmation
 * dialog whose OK button clears tc_started, halts the tick and stops the service.
 */
package cn.seltelor.timeview.activitysv2;

import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;

import cn.seltelor.timeview.R;
import cn.seltelor.utils.PrefUtils;

import com.hjq.permissions.permission.base.IPermission;

import android.app.AlertDialog;

import com.hjq.permissions.permission.PermissionLists;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

public class ToggleClickListener implements View.OnClickListener {

    private final TcjsActivity activity;

    public ToggleClickListener(TcjsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The stored flag, not the button text, decides which branch runs.
        boolean started = PrefUtils.getBoolean(activity.getApplicationContext(), "tc_started", false);
        if (!started) {
            // 更改为开始
            PrefUtils.putBoolean(activity.getApplicationContext(),"tc_started", true);
            activity.refreshToggleState();
            if (activity.getTickHandler() != null && activity.getTickRunnable() != null) {
                activity.getTickHandler().removeCallbacks(activity.getTickRunnable());
                // The posted tick runs only after this click handler returns on the main thread,
                // so it already sees the start time written below.
                activity.getTickHandler().post(activity.getTickRunnable());
            }
            // 设置开始时间
            PrefUtils.putLong(activity.getApplicationContext(),"tc_start_time",System.currentTimeMillis());
            // 设置免费时长
            PrefUtils.putString(activity.getApplicationContext(),"tc_free_time",activity.getFreeTimeLayout().getEditText().getText().toString());
            // 设置地点
            PrefUtils.putString(activity.getApplicationContext(),"tc_location",activity.getLocationLayout().getEditText().getText().toString());

            // 是否在通知栏显示
            boolean showInNotification = activity.getNotificationCheck().isChecked();
            if(showInNotification){
                // 检查通知权限
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    // On API 33 and later, posting notifications needs a runtime grant; if it is
                    // already held the service starts at once, otherwise the callback decides.
                    if(XXPermissions.isGrantedPermission(activity, PermissionLists.getPostNotificationsPermission())){
                        activity.startTcService();
                    }else {
                        // 请求权限
                        XXPermissions.with(activity)
                                .permission(PermissionLists.getPostNotificationsPermission())
                                .request(new PermissionCallback(this));
                    }
                }else {
                    activity.startTcService();
                }
            }else{
                // 结束计时器服务
                activity.stopTcService();
            }
        } else {
            // 弹窗提示 - 确认要停止计时吗？
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setMessage("确定要停止计时吗？");
            builder.setPositiveButton(R.string.action_ok,(dialogInterface, i) -> {
                // Clearing the flag before refreshToggleState makes the button offer to start
                // again and zeroes the remaining time.
                PrefUtils.putBoolean(activity.getApplicationContext(),"tc_started",false);
                activity.refreshToggleState();
                if (activity.getTickHandler() != null && activity.getTickRunnable() != null) {
                    // Only the pending tick is removed; with the flag cleared, onResume will not
                    // repost it.
                    activity.getTickHandler().removeCallbacks(activity.getTickRunnable());
                }
                // 结束计时器服务
                activity.stopTcService();
            });
            builder.setNegativeButton(R.string.action_close,(dialogInterface, i) -> {
                dialogInterface.dismiss();
            });
            builder.show();
        }
    }

    /**
     * An inner class, so onResult reaches the outer listener's activity directly.
     */
    public class PermissionCallback implements OnPermissionCallback {

        private final ToggleClickListener listener;

        public PermissionCallback(ToggleClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(@NonNull List<IPermission> grantedList, @NonNull List<IPermission> deniedList) {
            // If any permission is refused, the timer keeps running without TcService, and the
            // checkbox and its stored value stay as they are.
            if(!deniedList.isEmpty()){
                return;
            }
            activity.startTcService();
        }
    }
}
