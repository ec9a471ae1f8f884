package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Stand-in for the wheel picker library: a row of three number wheels, each followed by its label.
 */
class WheelRow extends LinearLayout {
    final NumberPicker[] wheels = new NumberPicker[3];
    final TextView[] labels = new TextView[3];

    WheelRow(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < 3; i++) {
            wheels[i] = new NumberPicker(context);
            labels[i] = new TextView(context);
            addView(wheels[i]);
            addView(labels[i]);
        }
    }

    void setLabels(String... texts) {
        for (int i = 0; i < 3; i++) {
            labels[i].setText(texts[i]);
        }
    }

    /** The three selected values, left to right. */
    public int[] getSelected() {
        return new int[]{wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue()};
    }
}
