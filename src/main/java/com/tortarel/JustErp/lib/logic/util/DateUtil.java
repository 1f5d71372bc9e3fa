package com.tortarel.JustErp.lib.logic.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具。Offsets count from today: getNextDay(YMD, -1) is yesterday, getNextMonday(YMD, 0)
 * the Monday of this week, getNextMonthFirstDay(YMD, 1) the first day of next month.
 */
public class DateUtil {
    public static final String YMD = "yyyy-MM-dd";
    public static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";

    private static String format(Calendar calendar, String pattern) {
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }

    private static Date parse(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 当前时间
     */
    public static String getNowTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getNowTimeStr() {
        return getNowTime(YMDHMS);
    }

    /**
     * 当前毫秒数（文本），用作上传文件名
     */
    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 今天加 day 天
     */
    public static String getNextDay(String pattern, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return format(calendar, pattern);
    }

    /**
     * date (in pattern) plus the given hours, in the same pattern. Unparsable input is returned
     * as it is.
     */
    public static String getNextHour(String date, String pattern, int hours) {
        Date d = parse(date, pattern);
        if (d == null) {
            return date;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return format(calendar, pattern);
    }

    /**
     * 第 week 周（0 为本周）的周一
     */
    public static String getNextMonday(String pattern, int week) {
        Calendar calendar = mondayOf(week);
        return format(calendar, pattern);
    }

    /**
     * 第 week 周（0 为本周）的周日
     */
    public static String getNextSunday(String pattern, int week) {
        Calendar calendar = mondayOf(week);
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return format(calendar, pattern);
    }

    private static Calendar mondayOf(int week) {
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Sunday belongs to the week that started on the Monday before it.
        int fromMonday = dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY;
        calendar.add(Calendar.DAY_OF_MONTH, -fromMonday + week * 7);
        return calendar;
    }

    /**
     * 第 month 个月（0 为本月）的第一天
     */
    public static String getNextMonthFirstDay(String pattern, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, month);
        return format(calendar, pattern);
    }

    /**
     * 第 month 个月（0 为本月）的最后一天
     */
    public static String getNextMonthEndDay(String pattern, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format(calendar, pattern);
    }

    /**
     * True when date1 is the same as or later than date2 (both yyyy-MM-dd, longer text is cut at
     * the day). Unparsable dates give false.
     */
    public static boolean compareDate(String date1, String date2) {
        return compareDate(date1, date2, YMD);
    }

    /**
     * True when date1 is the same as or later than date2, both read with pattern.
     */
    public static boolean compareDate(String date1, String date2, String pattern) {
        if (date1 == null || date2 == null) {
            return false;
        }
        Date d1 = parse(date1, pattern);
        Date d2 = parse(date2, pattern);
        if (d1 == null || d2 == null) {
            return false;
        }
        return d1.getTime() >= d2.getTime();
    }

    /**
     * 两个日期（yyyy-MM-dd）相差的天数 end - begin，例如 2021-01-01 到 2021-01-31 为 30
     */
    public static int getDiscrepantDays(String begin, String end) {
        if (begin == null || end == null) {
            return 0;
        }
        Date d1 = parse(begin, YMD);
        Date d2 = parse(end, YMD);
        if (d1 == null || d2 == null) {
            return 0;
        }
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        // Counted on UTC day numbers so a daylight-saving change does not lose a day.
        long day1 = (d1.getTime() + c1.get(Calendar.ZONE_OFFSET) + c1.get(Calendar.DST_OFFSET)) / 86400000L;
        long day2 = (d2.getTime() + c2.get(Calendar.ZONE_OFFSET) + c2.get(Calendar.DST_OFFSET)) / 86400000L;
        return (int) (day2 - day1);
    }

    /**
     * Milliseconds from start to end, both read with pattern; 0 when either cannot be read.
     */
    public static long subDateLong(String pattern, String start, String end) {
        if (start == null || end == null) {
            return 0;
        }
        Date d1 = parse(start, pattern);
        Date d2 = parse(end, pattern);
        if (d1 == null || d2 == null) {
            return 0;
        }
        return d2.getTime() - d1.getTime();
    }

    /**
     * Rewrites a date text ("yyyy-MM-dd HH:mm:ss[.SSS]" or "yyyy-MM-dd") in pattern, e.g.
     * "2021-05-06 10:20:30" with "yyyy-MM-dd HH:mm" gives "2021-05-06 10:20". Unparsable text is
     * returned as it is.
     */
    public static String transForm(String date, String pattern) {
        if (date == null || date.trim().length() == 0) {
            return date;
        }
        String s = date.trim().replace("T", " ");
        Date d = parse(s, YMDHMS);
        if (d == null) {
            d = parse(s, YMD);
        }
        if (d == null) {
            return date;
        }
        return new SimpleDateFormat(pattern).format(d);
    }
}
