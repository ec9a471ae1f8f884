package com.github.gzuliyujiang.wheelpicker.entity;

/**
 * Stand-in for the wheel picker library's time value: hour (0 to 23), minute and second.
 */
public class TimeEntity {
    private int hour;
    private int minute;
    private int second;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
