/*
 * Lets the user pick a free period from a dialog; the choice fills the free-time field of
 * TcjsActivity and is saved under tc_free_time, which that activity reads back as the field's
 * starting value.
 */
package cn.seltelor.timeview.activitysv2;

import android.view.View;

import cn.seltelor.timeview.R;
import cn.seltelor.utils.PrefUtils;

import android.app.AlertDialog;

public class FreeTimeClickListener implements View.OnClickListener {

    private final TcjsActivity activity;

    public FreeTimeClickListener(TcjsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String[] items = {"15分钟", "20分钟", "30分钟", "40分钟", "45分钟", "50分钟", "1小时", "2小时", "3小时", "4小时"};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("选择免费时长");

        // Parallel to items: the tapped index picks from both, e.g. 1小时 at index 6 maps to 60
        // minutes.
        int[] minutes = {15, 20, 30, 40, 45, 50, 60, 120, 180, 240};

        builder.setItems(items, (dialogInterface, which) -> {
            activity.getFreeTimeLayout().getEditText().setText(String.valueOf(minutes[which]));
            PrefUtils.putString(activity,"tc_free_time",String.valueOf(minutes[which]));
        });

        builder.setNegativeButton(R.string.action_close, (dialog, which) -> dialog.dismiss());

        builder.show();
    }
}
