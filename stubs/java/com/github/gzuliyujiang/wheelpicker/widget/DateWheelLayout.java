/*
 * After any wheel change, new range or default, limit narrows the month and day wheels, bounding
 * them at the range's ends and to the month's length, such as 29 days in a leap-year February.
 */
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.contract.DateFormatter;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;

import java.util.Calendar;

/**
 * Stand-in for the wheel picker library's date wheels: year, month (1 to 12) and day, kept inside
 * the range and the month's length.
 */
public class DateWheelLayout extends WheelRow {
    private DateEntity start;
    private DateEntity end;

    public DateWheelLayout(Context context) {
        super(context);
        for (NumberPicker wheel : wheels) {
            wheel.setOnValueChangedListener((picker, oldValue, newValue) -> limit());
        }
    }

    /** The callers ask only for 0, year, month and day: the three wheels, always shown. */
    public void setDateMode(int mode) {
    }

    public void setDateFormatter(DateFormatter formatter) {
        for (NumberPicker wheel : wheels) {
            wheel.setFormatter(formatter::format);
        }
    }

    public void setRange(DateEntity start, DateEntity end) {
        this.start = start;
        this.end = end;
        wheels[0].setMinValue(start.getYear());
        wheels[0].setMaxValue(end.getYear());
        limit();
    }

    public void setDefaultValue(DateEntity value) {
        wheels[0].setValue(value.getYear());
        limit();
        wheels[1].setValue(value.getMonth());
        limit();
        wheels[2].setValue(value.getDay());
    }

    public void setDateLabel(String year, String month, String day) {
        setLabels(year, month, day);
    }

    private void limit() {
        int year = wheels[0].getValue();
        wheels[1].setMinValue(year == start.getYear() ? start.getMonth() : 1);
        wheels[1].setMaxValue(year == end.getYear() ? end.getMonth() : 12);
        int month = wheels[1].getValue();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        wheels[2].setMinValue(year == start.getYear() && month == start.getMonth() ? start.getDay() : 1);
        wheels[2].setMaxValue(year == end.getYear() && month == end.getMonth()
                ? end.getDay() : calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
