/*
 * Formats timestamps with a pattern in the default locale and time zone, and millisecond durations
 * as clock strings; today and yesterday come out as yyyy-MM-dd.
 */
package com.beltadex.magicen.adr.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期和时长格式化
 */
public final class TimeUtils {
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    private TimeUtils() {
    }

    public static String formatDate(long timeMillis, String pattern) {
        // A new SimpleDateFormat per call avoids sharing one formatter, which is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * 毫秒时长：不足一小时为 mm:ss，否则 HH:mm:ss
     */
    public static String formatDuration(long duration) {
        // Integer division drops leftover milliseconds: 3725999 ms is 3725 s, so 1 h, 2 min, 5 s
        // gives "01:02:05", while 125000 ms gives "02:05".
        long seconds = duration / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.ROOT, "%02d:%02d", minutes, secs);
    }

    public static String getTodayDate() {
        return formatDate(System.currentTimeMillis(), DAY_PATTERN);
    }

    public static String getYesterdayDate() {
        Calendar calendar = Calendar.getInstance();
        // Subtracting a calendar day instead of 24 hours keeps the date right across
        // daylight-saving changes and year boundaries.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return formatDate(calendar.getTimeInMillis(), DAY_PATTERN);
    }
}
