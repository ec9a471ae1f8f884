package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Stand-in for the wheel picker library (com.github.gzuliyujiang.wheelpicker): the dialog that
 * holds a wheel layout above cancel and OK buttons; OK closes it and hands the choice on.
 */
abstract class PickerDialog extends Dialog {

    PickerDialog(Activity activity, View wheelLayout) {
        super(activity);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(activity);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            dismiss();
            onPicked();
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(wheelLayout);
        root.addView(buttons);
        setContentView(root);
    }

    abstract void onPicked();
}
