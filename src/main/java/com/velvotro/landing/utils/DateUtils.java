/*
 * Formats dates as text, creating a new SimpleDateFormat on each call because SimpleDateFormat
 * instances are not thread-safe.
 */
package com.velvotro.landing.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtils {

    public static String date2String(Date date, String pattern) {
        // Locale.CHINA fixes the formatting locale regardless of the device setting.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 当前时间，yyyy-MM-dd HH:mm:ss
     */
    public static String currentDate2String() {
        return date2String(new Date(), "yyyy-MM-dd HH:mm:ss");
    }
}
