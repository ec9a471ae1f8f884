/*
 * On OK, hands the six selected values, year through second, to the listener; without a listener
 * OK only closes the dialog.
 */
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;

import com.github.gzuliyujiang.wheelpicker.contract.OnDatimePickedListener;
import com.github.gzuliyujiang.wheelpicker.widget.DatimeWheelLayout;

/**
 * Stand-in for the wheel picker library's date-and-time picker: a dialog with date wheels above
 * hour, minute and second wheels.
 */
public class DatimePicker extends PickerDialog {
    private final DatimeWheelLayout wheelLayout;
    private OnDatimePickedListener listener;

    public DatimePicker(Activity activity) {
        this(activity, new DatimeWheelLayout(activity));
    }

    private DatimePicker(Activity activity, DatimeWheelLayout wheelLayout) {
        super(activity, wheelLayout);
        this.wheelLayout = wheelLayout;
    }

    public DatimeWheelLayout getWheelLayout() {
        return wheelLayout;
    }

    public void setOnDatimePickedListener(OnDatimePickedListener listener) {
        this.listener = listener;
    }

    @Override
    void onPicked() {
        if (listener != null) {
            int[] at = wheelLayout.getSelected();
            listener.onDatimePicked(at[0], at[1], at[2], at[3], at[4], at[5]);
        }
    }
}
