package com.github.gzuliyujiang.wheelpicker.contract;

/**
 * Stand-in for the wheel picker library: told the date chosen with OK (month 1 to 12).
 */
public interface OnDatePickedListener {
    void onDatePicked(int year, int month, int day);
}
