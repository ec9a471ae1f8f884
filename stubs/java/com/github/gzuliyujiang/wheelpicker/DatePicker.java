/*
 * On OK, hands the wheel layout's year, month and day to the listener, if one is set.
 */
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;

import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;

/**
 * Stand-in for the wheel picker library's date picker: a dialog with year, month and day wheels.
 */
public class DatePicker extends PickerDialog {
    private final DateWheelLayout wheelLayout;
    private OnDatePickedListener listener;

    public DatePicker(Activity activity) {
        this(activity, new DateWheelLayout(activity));
    }

    private DatePicker(Activity activity, DateWheelLayout wheelLayout) {
        super(activity, wheelLayout);
        this.wheelLayout = wheelLayout;
    }

    public DateWheelLayout getWheelLayout() {
        return wheelLayout;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    @Override
    void onPicked() {
        if (listener != null) {
            int[] date = wheelLayout.getSelected();
            listener.onDatePicked(date[0], date[1], date[2]);
        }
    }
}
