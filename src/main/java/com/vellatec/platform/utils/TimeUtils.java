/*
 * Formats dates and millisecond times as text in the Chinese locale and default time zone. It also
 * parses full date-time text back, returning null or -1 on failure instead of throwing.
 */
package com.vellatec.platform.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtils {

    public static final String PATTERN_FULL = "yyyy-MM-dd HH:mm:ss";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday, value 1, maps to index 0.
     */
    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 格式 "yyyy-MM-dd HH:mm"，日期和时间之间一个空格
     */
    public static String date2String2(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /**
     * 星期几，如 "星期四"
     */
    public static String getWeek(Date date) {
        // Uses the default time zone and locale, so the weekday follows local time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 毫秒转 "yyyy-MM-dd"
     */
    public static String milliseconds2StringOnlyDay(long milliseconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(milliseconds));
    }

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss"，失败返回 null
     */
    public static Date string2Date(String time) {
        if (time == null) {
            return null;
        }
        try {
            // A new formatter is built on each call, because SimpleDateFormat is not thread-safe.
            // Parsing is lenient and reads from the start, so month 13 rolls into the next year,
            // and text after the seconds is ignored. Only text that cannot be read at all gives
            // null.
            return new SimpleDateFormat(PATTERN_FULL, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            LogUtil.e("TimeUtils", "string2Date " + time, e);
            return null;
        }
    }

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss" 为毫秒，失败返回 -1
     */
    public static long string2Milliseconds(String time) {
        Date date = string2Date(time);
        // Milliseconds since the epoch, with the text read in the default time zone. -1 means null
        // or unparsable input.
        return date == null ? -1 : date.getTime();
    }
}
