package com.rj.framework.util;

/**
 * A time span split into whole days, the hours left over, and the minutes left over.
 */
public class DateDifferent {

    private final long day;
    private final long hour;
    private final long minute;

    public DateDifferent(long millis) {
        day = millis / (24 * 3600 * 1000L);
        hour = millis / (3600 * 1000L) % 24;
        minute = millis / (60 * 1000L) % 60;
    }

    public long getDay() {
        return day;
    }

    public long getHour() {
        return hour;
    }

    public long getMinute() {
        return minute;
    }
}
