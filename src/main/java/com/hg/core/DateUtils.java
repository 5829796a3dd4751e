/*
 * Formats and parses dates with three pattern strings that loadFormats can replace from AppConfig.
 * Each helper builds a new SimpleDateFormat from the current pattern, so a changed pattern takes
 * effect on the next call and no formatter is shared between threads. parseAny and the string form
 * of diffMillis build on the parsers and never throw for bad input.
 */
package com.hg.core;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static String dateFormat = "yyyy-MM-dd";
    public static String timeFormat = "HH:mm:ss";
    public static String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    public static String formatDate(Date date){
        return format(date, dateFormat);
    }
    public static String formatTime(Date date){
        return format(date, timeFormat);
    }
    public static String formatDateTime(Date date){
        return format(date, dateTimeFormat);
    }

    /**
     * Any parse failure, including a null string, becomes an AppException. DateFormat.parse may
     * stop before the end of the text, so trailing characters after a match are accepted.
     */
    public static Date parseWithFormat(String dateStr, String format) throws AppException{
        DateFormat dateFormat = new SimpleDateFormat(format);
        Date result;
        try {
            result = dateFormat.parse(dateStr);
        } catch (Exception e) {
            throw new AppException("日期字符串格式错误");
        }
        return result;
    }

    public static Date parseDate(String dateStr) throws AppException {
        return parseWithFormat(dateStr, dateFormat);
    }

    public static Date parseDateTime(String dateTimeStr) throws AppException {
        return parseWithFormat(dateTimeStr, dateTimeFormat);
    }

    public static String currentDate() {
        Calendar calendar = Calendar.getInstance();
        return format(calendar.getTime(), dateFormat);
    }

    public static String currentTime() {
        Calendar calendar = Calendar.getInstance();
        return format(calendar.getTime(), timeFormat);
    }

    public static String currentDateTime() {
        Calendar calendar = Calendar.getInstance();
        return format(calendar.getTime(), dateTimeFormat);
    }

    /**
     * The result is positive when date1 is later; the Calendar round trip gives the same
     * milliseconds as getTime.
     */
    public static long diffMillis(Date date1, Date date2) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1);
        long time1 = cal.getTimeInMillis();
        cal.setTime(date2);
        long time2 = cal.getTimeInMillis();
        return time1 - time2;
    }

    /**
     * Unparseable strings count as the current time through parseAny. For example, a bad date1
     * against a valid past date2 yields a positive gap of roughly the time since date2.
     */
    public static long diffMillis(String date1, String date2) {
        return diffMillis(parseAny(date1), parseAny(date2));
    }

    /**
     * Keys missing from the configuration keep the current pattern. This must run after
     * AppConfig.load, since get reads props.
     */
    public static void loadFormats() throws AppException {
        try {
            dateFormat = AppConfig.get("sys.dateFormat", dateFormat);
            timeFormat = AppConfig.get("sys.timeFormat", timeFormat);
            dateTimeFormat = AppConfig.get("sys.datetimeFormat", dateTimeFormat);
        } catch (Exception e) {
            throw new AppException("日期时间格式配置参数错误");
        }
    }

    // Tries date-time, then date only; falls back to the current time
    public static Date parseAny(String dateStr) {
        Date result;
        try {
            result = parseDateTime(dateStr);
        } catch (Exception e) {
            try {
                result = parseDate(dateStr);
            } catch (Exception e2) {
                result = new Date();
            }
        }
        return result;
    }
}
