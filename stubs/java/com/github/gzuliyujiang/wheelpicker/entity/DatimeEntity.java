package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.Calendar;

/**
 * Stand-in for the wheel picker library's date-and-time value; a new one holds today at 00:00:00.
 */
public class DatimeEntity {
    private DateEntity date = DateEntity.dayOnFuture(0);
    private TimeEntity time = new TimeEntity();

    public static DatimeEntity now() {
        return yearOnFuture(0);
    }

    /** This moment, the given number of years on. */
    public static DatimeEntity yearOnFuture(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, years);
        DatimeEntity entity = new DatimeEntity();
        entity.date = DateEntity.target(calendar.getTime());
        entity.time.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        entity.time.setMinute(calendar.get(Calendar.MINUTE));
        entity.time.setSecond(calendar.get(Calendar.SECOND));
        return entity;
    }

    public DateEntity getDate() {
        return date;
    }

    public void setDate(DateEntity date) {
        this.date = date;
    }

    public TimeEntity getTime() {
        return time;
    }

    public void setTime(TimeEntity time) {
        this.time = time;
    }
}
