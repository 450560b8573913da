/*
 * Parses and formats date strings in fixed patterns, and compares instants by calendar day. It
 * also builds display labels: chat-style times (today, yesterday, earlier), activity date ranges,
 * coarse elapsed-time labels and year ranges. Each pattern has its own SimpleDateFormat, created
 * on first use and then shared. Static helpers need no context; the instance methods read string
 * resources through the application context captured by the first getInstance call.
 */
package com.valdevio.im.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.valdevio.im.R;
import com.rj.framework.util.DateDifferent;
import com.rj.framework.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Thirty seconds in milliseconds.
     */
    private final static long INTERVAL_IN_MILLISECONDS = 30 * 1000;

    public final static String MAXYEAR = "9999";

    /**
     * buildActivityDate and buildActivityDate2 treat this value as no date.
     */
    public final static String MAXDATE = "9999-12-31 00:00:00";

    /**
     * 180000 ms is three minutes, the window used by isCloseEnough.
     */
    public final static long CLOSETIME = 180000;

    private static DateUtils instance;
    private static SimpleDateFormat defaultShortTimeFormat;
    private static SimpleDateFormat defaultDateTimeFormat;
    private static SimpleDateFormat defaultDateTimeFormat2;
    private static SimpleDateFormat monthDayFormat;
    private static SimpleDateFormat defaultMonthTimeFormat;
    private static SimpleDateFormat yearMonthTimeFormat;
    private static SimpleDateFormat defaultYearMonthDayFormat;

    private Context mContext;

    /**
     * Only the first call's context is used; later arguments are ignored once the instance exists.
     */
    public static DateUtils getInstance(Context context){
        if(instance==null){
            instance = new DateUtils(context);
        }
        return  instance;
    }

    /**
     * Each format takes the default locale and time zone at the moment it is created.
     */
    private static SimpleDateFormat getDefaultShortTimeFormat(){
        if(defaultShortTimeFormat==null) defaultShortTimeFormat = new SimpleDateFormat("HH:mm");
        return defaultShortTimeFormat;
    }

    private static SimpleDateFormat getDefaultDateTimeFormat(){
        if(defaultDateTimeFormat==null) defaultDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return defaultDateTimeFormat;
    }

    private static SimpleDateFormat getDefaultDateTimeFormat2(){
        if(defaultDateTimeFormat2 == null) defaultDateTimeFormat2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return defaultDateTimeFormat2;
    }

    private static SimpleDateFormat getDefaultMonthTimeFormat(){
        if(defaultMonthTimeFormat == null) defaultMonthTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
        return defaultMonthTimeFormat;
    }

    private static SimpleDateFormat getYearMonthTimeFormat(){
        if(yearMonthTimeFormat == null) yearMonthTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return yearMonthTimeFormat;
    }

    private static SimpleDateFormat getYearMonthDayFormat(){
        if(defaultYearMonthDayFormat == null) defaultYearMonthDayFormat = new SimpleDateFormat("yyyy-MM-dd");
        return defaultYearMonthDayFormat;
    }

    private static SimpleDateFormat getMonthDayFormat(){
        if(monthDayFormat == null) monthDayFormat = new SimpleDateFormat("MM-dd");
        return monthDayFormat;
    }

    /**
     * 构造函数
     * @param context
     */
    public DateUtils(Context context){
        // Keeping the application context means the singleton holds no activity.
        this.mContext = context.getApplicationContext();
    }

    /**
     * 转Date
     * @param value
     * @return
     */
    public static Date getDateTime(String value){
        // On a parse failure the current time is returned, not null; a slash-separated string
        // passed here comes back as now.
        Date d = new Date();
        try {
            d = getDefaultDateTimeFormat().parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    public static Date getDateTime2(String value){
        Date d = new Date();
        try {
            d = getDefaultDateTimeFormat2().parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    public static Date getDateTime3(String value){
        Date d = new Date();
        try {
            d = getYearMonthTimeFormat().parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * 获取完整日期时间字符串
     * @param date
     * @return
     */
    public static String toFullDataTime(Date date){
        return getDefaultDateTimeFormat().format(date);
    }


    /**
     * 转换为Date毫秒值
     * @param value
     * @return
     */
    public static long getDateTimeLong(String value){
        // Returns -1 when the string does not match yyyy-MM-dd HH:mm:ss.
        long reValue = -1;
        try {
            Date d = getDefaultDateTimeFormat().parse(value);
            reValue = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return reValue;
    }
    /**
     * 在时间间隔之内
     *
     * @param one
     * @param two
     * @return
     */
    public static boolean isCloseEnough(long one, long two) {
        // Times 100000 ms apart give true; times exactly 180000 ms apart give false.
        return Math.abs(two - one) < CLOSETIME;
    }

    public static boolean isSameDay(long lastTime,long currentTime){
        // Days are counted in UTC here, with no zone offset, unlike isToyday. In UTC+8, 07:00 and
        // 09:00 local on one day fall on different UTC days and give false.
        long lastDay = lastTime / (86400*1000);
        long currentDay = currentTime / (86400*1000);
        return lastDay == currentDay;
    }

    public static boolean isYesterday(long lastTime){
        long now  = new Date().getTime();
        return isYesterday(now,lastTime);
    }

    public static boolean isYesterday(long now,long lastTime){
        // Adding the zone offset in effect at each instant turns UTC milliseconds into local day
        // numbers; a difference of exactly one is yesterday, and isToyday uses the same day
        // numbers.
        long nowDay = (now + TimeZone.getDefault().getOffset(now)) / (86400 * 1000);
        long lastDay = (lastTime + TimeZone.getDefault().getOffset(lastTime)) / (86400 * 1000);
        return (nowDay - lastDay) == 1;
    }

    public static boolean isToyday(long lastTime){
        long now  = new Date().getTime();
        return isToyday(now,lastTime);
    }

    public static boolean isToyday(long now,long lastTime){
        long nowDay = (now + TimeZone.getDefault().getOffset(now)) / (86400 * 1000);
        long lastDay = (lastTime + TimeZone.getDefault().getOffset(lastTime)) / (86400 * 1000);
        return nowDay == lastDay;
    }

    public static String toTime(Date time){
        return getDefaultShortTimeFormat().format(time);
    }

    public static String toMonthTime(Date time){
        return getDefaultMonthTimeFormat().format(time);
    }

    public static String toFullDay(Date date){
        return getYearMonthDayFormat().format(date);
    }

    public static String toMonthDay(Date time){
        return getMonthDayFormat().format(time);
    }

    public static String toYearMonthTime(Date time){return getYearMonthTimeFormat().format(time);}

    /**
     * Today shows HH:mm, yesterday shows the yesterday string plus HH:mm, and anything else,
     * future times included, shows MM-dd HH:mm; null gives an empty string.
     */
    public String getShowTime(Date time) {
        String timeTxt = "";
        if (time != null) {
            long now = new Date().getTime();
            if (isToyday(now, time.getTime()))//今天
                timeTxt = toTime(time);
            else if (isYesterday(now, time.getTime()))//昨天
                timeTxt = mContext.getString(R.string.yestoday) + " " + toTime(time);
            else//今天之前
                timeTxt=toMonthTime(time);
        }
        return timeTxt;
    }

    /**
     * Same choice as getShowTime with shorter labels: HH:mm, the yesterday string alone, or MM-dd.
     */
    public  String getShowShortTime(Date time) {
        String timeTxt = "";
        if (time != null) {
            long now = new Date().getTime();
            if (isToyday(now, time.getTime()))//今天
                timeTxt = toTime(time);
            else if (isYesterday(now, time.getTime()))//昨天
                timeTxt = mContext.getString(R.string.yestoday);
            else//今天之前
                timeTxt=toMonthDay(time);
        }
        return timeTxt;
    }



    /**
     * Reads the current year in the device's local time zone.
     */
    public static int getNowYear(){
        Time now = new Time();
        now.setToNow();
        return now.year;
    }

    /**
     * Sentinel year that getFromToYearString shows as the until-now label.
     */
    public static final int NOW_YEAR = 10000;

    /**
     * Each side keeps only its date part and is skipped when null, empty or MAXDATE. The separator
     * is added only when both sides are present, e.g. a start with MAXDATE as the end gives just
     * the start date.
     */
    public String buildActivityDate(String startDate, String endDate) {
        String resString = "";
        if (startDate != null &&
                !startDate.isEmpty() &&
                !MAXDATE.equals(startDate)) {
            resString = getDateString(startDate);
        }

        if (endDate != null &&
                !endDate.isEmpty() &&
                !MAXDATE.equals(endDate)) {
            if (resString.length() > 0) {
                resString += " " + mContext.getString(R.string.date_split) + " ";
            }
            resString += getDateString(endDate);
        }
        return resString;
    }

    public String buildActivityDate2(String startDate, String endDate) {
        String resString = "";
        if (startDate != null &&
                !startDate.isEmpty() &&
                !MAXDATE.equals(startDate)) {
            resString = getDateString(startDate);
        }

        if (endDate != null &&
                !endDate.isEmpty() &&
                !MAXDATE.equals(endDate)) {
            if (resString.length() > 0) {
                resString += " " + mContext.getString(R.string.date_split2) + " ";
            }
            // The end loses its year through getShortDateString, e.g. yyyy-MM-dd HH:mm:ss becomes
            // MM-dd.
            resString += getShortDateString(endDate);
        }
        return resString;
    }

    /**
     * Both strings must parse as yyyy-MM-dd HH:mm:ss. Different years show both sides as
     * yyyy-MM-dd HH:mm, the same month and day show only the end's HH:mm, and anything else shows
     * the end as MM-dd HH:mm. Empty or unparsable input gives the preparation status string.
     */
    public String buildActivityDate3(String startDateStr,String endDateStr){
        if(TextUtils.isEmpty(startDateStr)||TextUtils.isEmpty(endDateStr))
            return mContext.getString(R.string.activity_orgactivity_status_preparation);
        String retDate ;

        try {
            Date startDate = getDefaultDateTimeFormat().parse(startDateStr);
            Date endDate = getDefaultDateTimeFormat().parse(endDateStr);

            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(endDate);
            if(startCalendar.get(Calendar.YEAR)!=endCalendar.get(Calendar.YEAR)){//不同年
                retDate = DateUtils.toYearMonthTime(startDate)+mContext.getString(R.string.date_split)+DateUtils.toYearMonthTime(endDate);
            }else if (startCalendar.get(Calendar.MONTH)==endCalendar.get(Calendar.MONTH)&&
                    startCalendar.get(Calendar.DAY_OF_MONTH)==endCalendar.get(Calendar.DAY_OF_MONTH)){//同一天
                retDate = DateUtils.toYearMonthTime(startDate)+mContext.getString(R.string.date_split)+DateUtils.toTime(endDate);
            }else {
                retDate = DateUtils.toYearMonthTime(startDate)+mContext.getString(R.string.date_split)+DateUtils.toMonthTime(endDate);
            }
        }catch (Exception e){
            retDate = mContext.getString(R.string.activity_orgactivity_status_preparation);
        }

        return retDate;
    }

    public static String getDateString(String datetime){
        if(datetime==null||datetime.isEmpty()){
            return "";
        }

        // Cuts at the first space; a string with no space, or one starting with a space, is
        // returned unchanged.
        int index = datetime.indexOf(" ");
        if(index>0){
            datetime = datetime.substring(0,index);
        }
        return datetime;
    }

    public static String getShortDateString(String datetime){
        if(datetime==null||datetime.isEmpty()){
            return "";
        }

        int index = datetime.indexOf(" ");
        if(index>0){
            datetime = datetime.substring(0,index);
            // Drops everything through the first '-' of the date part, leaving month and day;
            // without a space the whole string, year included, is returned.
            index = datetime.indexOf("-");
            if(index>0){
                datetime = datetime.substring(index+1,datetime.length());
            }
        }
        return datetime;
    }

    public static String getYearString(String datetime){
        if(datetime==null||datetime.isEmpty()){
            return "";
        }

        // Keeps the text before the first '-', e.g. yyyy-MM-dd gives yyyy.
        int index = datetime.indexOf("-");
        if(index>0){
            datetime = datetime.substring(0,index);
        }
        return datetime;
    }

    public static String getDataStringCutSecond(String datetime){
        if(datetime==null||datetime.isEmpty()){
            return "";
        }

        // Cuts at the last ':', so HH:mm:ss becomes HH:mm; a value with only one colon loses its
        // minutes instead.
        int index = datetime.lastIndexOf(":");
        if (index > 0) {
            datetime = datetime.substring(0,index);
        }

        return datetime;
    }


    /**
     * The current time is passed to DateUtil.compareDate as a yyyy-MM-dd HH:mm:ss string beside
     * date. The day, hour and minute fields of the result are tried in that order. Minutes are
     * rounded down to 45, 30 or 15, e.g. 50 gives 45, and exactly 15 gives the just-now string.
     */
    public String getTimeName(String date) {
        DateDifferent item = DateUtil.compareDate(toFullDataTime(new Date()), date);
        String getTimeName;
        if (item.getDay() > 0)
            getTimeName = item.getDay() + mContext.getString(R.string.dayago);
        else if (item.getHour() > 0)
            getTimeName = item.getHour() + mContext.getString(R.string.hourago);
        else if (item.getMinute()>=45) {
            getTimeName = "45" + mContext.getString(R.string.minutego);
        }else if (item.getMinute()>=30) {
            getTimeName = "30" + mContext.getString(R.string.minutego);
        }else if (item.getMinute()>15) {
            getTimeName = "15" + mContext.getString(R.string.minutego);
        } else
            getTimeName = mContext.getString(R.string.just);
        return getTimeName;
    }

    public String getFromToYearString(int fromYear,int toYear){
        // Returns an empty string only when both years are below 1; a single missing year is still
        // formatted, e.g. as 0.
        if(fromYear<1 && toYear<1){
            return "";
        }
        String fromYearStr = mContext.getString(R.string.edu_date, fromYear);
        String toYearStr;
        // NOW_YEAR as the end year shows the until-now string instead of a number.
        if(toYear==NOW_YEAR){
            toYearStr = mContext.getString(R.string.edu_date_now);
        }else{
            toYearStr = mContext.getString(R.string.edu_date, toYear);
        }
        return mContext.getString(R.string.edu_date_str, fromYearStr, toYearStr);
    }
}
