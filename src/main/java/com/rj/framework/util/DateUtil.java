package com.rj.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtil {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The time from date2 to date1, both "yyyy-MM-dd HH:mm:ss"; a date that can't be read gives
     * no difference.
     */
    public static DateDifferent compareDate(String date1, String date2) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT);
        try {
            long millis = format.parse(date1).getTime() - format.parse(date2).getTime();
            return new DateDifferent(millis);
        } catch (ParseException | NullPointerException e) {
            return new DateDifferent(0);
        }
    }
}
