package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.github.gzuliyujiang.wheelpicker.contract.DateFormatter;
import com.github.gzuliyujiang.wheelpicker.entity.DatimeEntity;
import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity;

/**
 * Stand-in for the wheel picker library's date-and-time wheels: the date wheels above hour
 * (0 to 23), minute and second wheels. The range bounds the date only.
 */
public class DatimeWheelLayout extends LinearLayout {
    private final DateWheelLayout dateWheel;
    private final WheelRow timeWheel;

    public DatimeWheelLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        dateWheel = new DateWheelLayout(context);
        timeWheel = new WheelRow(context);
        timeWheel.wheels[0].setMaxValue(23);
        timeWheel.wheels[1].setMaxValue(59);
        timeWheel.wheels[2].setMaxValue(59);
        addView(dateWheel);
        addView(timeWheel);
    }

    public void setDateMode(int mode) {
        dateWheel.setDateMode(mode);
    }

    /** The callers ask only for 1, hour, minute and second: the three wheels, always shown. */
    public void setTimeMode(int mode) {
    }

    public void setDateFormatter(DateFormatter formatter) {
        dateWheel.setDateFormatter(formatter);
    }

    public void setRange(DatimeEntity start, DatimeEntity end) {
        dateWheel.setRange(start.getDate(), end.getDate());
    }

    public void setDefaultValue(DatimeEntity value) {
        dateWheel.setDefaultValue(value.getDate());
        TimeEntity time = value.getTime();
        timeWheel.wheels[0].setValue(time.getHour());
        timeWheel.wheels[1].setValue(time.getMinute());
        timeWheel.wheels[2].setValue(time.getSecond());
    }

    public void setDateLabel(String year, String month, String day) {
        dateWheel.setDateLabel(year, month, day);
    }

    public void setTimeLabel(String hour, String minute, String second) {
        timeWheel.setLabels(hour, minute, second);
    }

    /** Year, month, day, hour, minute and second. */
    public int[] getSelected() {
        int[] date = dateWheel.getSelected();
        int[] time = timeWheel.getSelected();
        return new int[]{date[0], date[1], date[2], time[0], time[1], time[2]};
    }
}
