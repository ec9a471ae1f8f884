package com.github.gzuliyujiang.wheelpicker.contract;

/**
 * Stand-in for the wheel picker library: told the date and time chosen with OK (month 1 to 12).
 */
public interface OnDatimePickedListener {
    void onDatimePicked(int year, int month, int day, int hour, int minute, int second);
}
