/*
 * Formats millisecond timestamps and Dates into display strings: absolute dates, 今天/昨天 labels,
 * relative "ago" text, year-month, 12-hour clock times, and localized year, month and day parts.
 * Most public methods first replace the shared static mCalendar with a fresh Calendar set to their
 * input. getDisplayName reads that field, so it relies on getYearMonthDay having just set it.
 * getDisplayNameArray turns a Calendar field and style into the DateFormatSymbols name array used
 * for that lookup.
 */
package com.baidu.cloud.gallery.util;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static final String DATE_TYPE_DEFAULT = "MM-dd";
    public static final String DATE_TYPE_Y_M_D = "yyyy-MM-dd";
    public static final String DATE_TYPE_CHINESE = "yyyy年M月d日";
    public static final String DATE_TYPE_CN_Y_M_D_M_S = "yyyy年MM月dd日";
    public static final String DATE_TYPE_EN_Y_M_D_M_S = "yyyy年MM月dd日";
    public static final String DATE_TYPE_CN_Y_M = "yyyy年M月";
    public static final String DATE_TYPE_EN_Y_M = "yyyy-M";

    /**
     * Overwritten by most methods; it holds the last input they set, which getDisplayName reads.
     */
    private static Calendar mCalendar = null;
    private static final String TAG = "DateUtil";
    private static final String AM = "上午";
    private static final String PM = "下午";
    private static final String COLON = ":";
    private static final String SPACE = " ";

    private final static String NOON = "正午";
    private final static String MIDNIGHT = "午夜";

    /**
     * Chinese characters are not ASCII pattern letters, so SimpleDateFormat copies 今天 and 昨天 as
     * literal text before the hour and minute.
     */
    static String todaySDF = "今天 HH:mm";
    static String yesterDaySDF = "昨天 HH:mm";
    static String ThisYearSDF = "M-d HH:mm";
    static String otherSDF = "yyyy-M-d HH:mm";

    /**
     * Uses the MM-dd pattern when the timestamp's year equals the current year, else yyyy-MM-dd;
     * both are computed in the default time zone.
     */
    public static String format(long milliSeconds, boolean chinese) {

        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(milliSeconds);
        DateFormat format = new SimpleDateFormat(
                (mCalendar.get(Calendar.YEAR) == Calendar.getInstance().get(
                        Calendar.YEAR) ? DATE_TYPE_DEFAULT : DATE_TYPE_Y_M_D));
        return format.format(mCalendar.getTime());
    }

    /**
     * The boundary is midnight today: hour, minutes, seconds and milliseconds are zeroed, so
     * 00:30 today is labelled 今天.
     */
    public static String getTime(long milliSeconds) {

        String time = "";
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(milliSeconds);

        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(new Date());
        targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
        targetCalendar.set(Calendar.MINUTE, 0);
        targetCalendar.set(Calendar.SECOND, 0);
        targetCalendar.set(Calendar.MILLISECOND, 0);

        // after is strict, so a timestamp of exactly midnight today falls to the yesterday test;
        // any future timestamp, even days ahead, is labelled 今天.
        if (mCalendar.after(targetCalendar)) {
            SimpleDateFormat sfd = new SimpleDateFormat(todaySDF);
            time = sfd.format(mCalendar.getTime());
        } else {
            // Moves the boundary to midnight yesterday: 23:59 yesterday prints 昨天 23:59, while
            // older times fall through to the date patterns.
            targetCalendar.add(Calendar.DATE, -1);

            if (mCalendar.after(targetCalendar)) {
                SimpleDateFormat sfd = new SimpleDateFormat(yesterDaySDF);
                time = sfd.format(mCalendar.getTime());
            } else {
                // The year comes from now, not from the yesterday boundary.
                int curYear = Calendar.getInstance().get(Calendar.YEAR);
                int tarYear = mCalendar.get(Calendar.YEAR);

                // Writes both years to standard output each time this branch runs.
                System.out.println(curYear + "," + tarYear);

                // The same year gives M-d HH:mm, with month and day not zero-padded; other years
                // add yyyy in front.
                if (tarYear == curYear) {
                    SimpleDateFormat sfd = new SimpleDateFormat(ThisYearSDF);
                    time = sfd.format(mCalendar.getTime());
                } else {
                    SimpleDateFormat sfd = new SimpleDateFormat(otherSDF);
                    time = sfd.format(mCalendar.getTime());
                }
            }
        }
        return time;
    }

    /**
     * Buckets the age in whole seconds and truncates each quotient to int: 45 days gives 1月前
     * (using 30-day months), 90000 seconds gives 1天前, and 7200 gives 2小时前.
     */
    public static String getTime2(long date) {
        String shortstring = null;
        long now = Calendar.getInstance().getTimeInMillis();
        long deltime = (now - date) / 1000;

        // An age over 365 days goes to format(date, false) for an absolute date; exactly 3600
        // seconds is not over an hour, so it prints 60分钟前.
        if (deltime > (365 * 24 * 60 * 60)) {
            shortstring = DateUtil.format(date, false);
        } else if (deltime > (30 * 24 * 60 * 60)) {
            shortstring = (int) (deltime / (30 * 24 * 60 * 60)) + "月前";
        } else if (deltime > (24 * 60 * 60)) {
            shortstring = (int) (deltime / (24 * 60 * 60)) + "天前";
        } else if (deltime > (60 * 60)) {
            shortstring = (int) (deltime / (60 * 60)) + "小时前";
        } else if (deltime > 60) {
            shortstring = (int) (deltime / 60) + "分钟前";
        } else if (deltime > 1) {
            shortstring = "1分钟前";
        } else {
            shortstring = "1分钟前";
        }

        return shortstring;
    }

    /**
     * Same bucketing as getTime(long), with the boundary at midnight today, but it formats the
     * given Date directly.
     */
    public static String getTime(Date date) {
        String time = "";
        mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);

        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(new Date());
        targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
        targetCalendar.set(Calendar.MINUTE, 0);
        targetCalendar.set(Calendar.SECOND, 0);
        targetCalendar.set(Calendar.MILLISECOND, 0);

        if (mCalendar.after(targetCalendar)) {
            SimpleDateFormat sfd = new SimpleDateFormat(todaySDF);
            time = sfd.format(date);
        } else {
            targetCalendar.add(Calendar.DATE, -1);

            if (mCalendar.after(targetCalendar)) {
                SimpleDateFormat sfd = new SimpleDateFormat(yesterDaySDF);
                time = sfd.format(date);
            } else {
                int curYear = Calendar.getInstance().get(Calendar.YEAR);
                int tarYear = mCalendar.get(Calendar.YEAR);

                System.out.println(curYear + "," + tarYear);

                if (tarYear == curYear) {
                    SimpleDateFormat sfd = new SimpleDateFormat(ThisYearSDF);
                    time = sfd.format(date);
                } else {
                    SimpleDateFormat sfd = new SimpleDateFormat(otherSDF);
                    time = sfd.format(date);
                }
            }
        }
        return time;
    }

    /**
     * The output always uses the yyyy年MM月dd日 pattern, with zero-padded month and day, built with
     * Locale.CHINA.
     */
    public static String formatAllDate(long milliSeconds, boolean chinese) {

        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(milliSeconds);
        DateFormat format = new SimpleDateFormat(
                DATE_TYPE_CN_Y_M_D_M_S, Locale.CHINA);
        return format.format(mCalendar.getTime());
    }

    /**
     * 根据系统语言设置年月格式
     * 
     * @param milliSeconds
     * @return
     */
    public static String formatYM(long milliSeconds) {

        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(milliSeconds);
        Locale locale = Locale.getDefault();
        // Locale.equals needs an exact match with zh_CN, so zh_TW or a bare zh locale gets the
        // yyyy-M pattern instead.
        boolean isSimplifiedChinese = Locale.SIMPLIFIED_CHINESE.equals(locale);
        DateFormat format = new SimpleDateFormat(isSimplifiedChinese ? DATE_TYPE_CN_Y_M
                : DATE_TYPE_EN_Y_M);
        return format.format(mCalendar.getTime());
    }

    public static String getLocalShortTime(long milliSeconds) {
        String period;
        int hours;
        int minutes;

        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(milliSeconds);
        // Calendar.HOUR runs 0–11, so 0 is shown as 12. Minutes are zero-padded:
        // 9:05 in the morning prints as 上午 9:05.
        period = mCalendar.get(Calendar.AM_PM) == 0 ? AM : PM;
        hours = mCalendar.get(Calendar.HOUR) == 0 ? 12 : mCalendar.get(Calendar.HOUR);
        minutes = mCalendar.get(Calendar.MINUTE);
        // Hours are not padded: 00:07 prints 上午 12:07, and 13:30 prints 下午 1:30.
        return (period + SPACE + hours + COLON + (minutes < 10 ? "0" : "") + minutes);
    }

    private static String getTimePeriodName(int hourOfDay, int minute) {
        // 00:00-00:01 显示“午夜”
        if ((hourOfDay == 0 && minute <= 1)
        // 或者23:59 显示午夜
                || (hourOfDay == 23 && minute == 59)) {
            return MIDNIGHT;
        }
        // 11:59-12:01 显示“正午”
        else if ((hourOfDay == 11 && minute == 59)
                || (hourOfDay == 12 && minute <= 1)) {
            return NOON;
        }
        // 01:00-11:58 显示“上午”
        else if (hourOfDay > 0 && hourOfDay < 12) {
            return AM;
        }
        // 其余显示“下午”
        return PM;
    }

    public static int getHour(long milliSeconds) {
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(milliSeconds);

        // HOUR_OF_DAY gives 0 to 23 in the default time zone.
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long milliSeconds) {
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(milliSeconds);

        return mCalendar.get(Calendar.MINUTE);
    }

    /**
     * Returns year, month and day strings at indexes 0, 1 and 2; the month adds 1 because
     * Calendar.MONTH is zero-based.
     */
    public static String[] getYearMonthDay(long milliSeconds) {
        String year;
        String month;
        String day;

        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(milliSeconds);
        String[] result = new String[3];
        Locale locale = Locale.getDefault();
        // Builds a tag such as zh-CN; a locale without a country gives zh-, which misses the
        // Chinese branch.
        String systemLanguage = String.format("%s-%s",
                locale.getLanguage(),
                locale.getCountry());
        if ("zh-CN".equalsIgnoreCase(systemLanguage)) {
            // 中国
            year = mCalendar.get(Calendar.YEAR) + "年";
            month = mCalendar.get(Calendar.MONTH) + 1 + "月";
        } else if ("ko".equalsIgnoreCase(locale.getLanguage())
                || "ko-KR".equalsIgnoreCase(systemLanguage)) {
            // 韩国
            year = mCalendar.get(Calendar.YEAR) + "년";
            // This branch is reached for any Korean-language locale, whatever its country, because
            // the language test comes first.
            month = mCalendar.get(Calendar.MONTH) + 1 + "월";
        } else {
            // 海外非韩国
            year = mCalendar.get(Calendar.YEAR) + "";
            // Other locales get the full English month name; getDisplayName reads mCalendar, which
            // is set above, so that set must come first.
            month = getDisplayName(Calendar.MONTH, Calendar.LONG,
                    Locale.ENGLISH);
        }
        // The day is not padded, for example 7 rather than 07.
        day = mCalendar.get(Calendar.DAY_OF_MONTH) + "";

        result[0] = year;
        result[1] = month;
        result[2] = day;

        return result;
    }

    /**
     * ALL_STYLES is narrowed to SHORT. The field's current value indexes the array directly, which
     * fits MONTH because 0 to 11 match getMonths; the result is null when no array is found.
     */
    private static String getDisplayName(int field, int style, Locale locale) {
        String name = null;
        String[] array = getDisplayNameArray(field, style == Calendar.ALL_STYLES ? Calendar.SHORT : style,
                locale);
        int value = mCalendar.get(field);
        if (array != null) {
            name = array[value];
        }
        return name;
    }

    private static String[] getDisplayNameArray(int field, int style, Locale locale) {

        DateFormatSymbols symbols;
        String[] result = null;

        // These locals equal Calendar.ERA, MONTH, DAY_OF_WEEK and AM_PM (0, 2, 7 and 9) and serve
        // as the switch labels.
        final int ERA = 0;

        final int MONTH = 2;

        final int DAY_OF_WEEK = 7;

        final int AM_PM = 9;

        // A field outside 0 to FIELD_COUNT-1 is logged and yields null rather than an exception.
        if (field < 0 || field >= Calendar.FIELD_COUNT) {
            LogUtils.e(TAG, "IllegalArgumentException bad field " + field);
            return result;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // Throws IllegalArgumentException for any style other than SHORT, LONG and ALL_STYLES; it
        // runs after the locale check, so a bad style fails even with a null locale.
        checkStyle(style);

        symbols = new DateFormatSymbols(locale);
        switch (field) {
            case ERA:
                result = symbols.getEras();
                break;

            case MONTH:
                result = (style == Calendar.LONG) ? symbols.getMonths()
                        : symbols.getShortMonths();
                break;

            // DateFormatSymbols weekday arrays leave index 0 empty, so DAY_OF_WEEK values 1 to 7
            // index them directly.
            case DAY_OF_WEEK:
                result = (style == Calendar.LONG) ? symbols.getWeekdays()
                        : symbols.getShortWeekdays();
                break;

            case AM_PM:
                result = symbols.getAmPmStrings();
                break;
            // Valid fields other than these four return null.
            default:
                break;
        }

        return result;
    }

    private static void checkStyle(int style) {
        if (style != Calendar.SHORT && style != Calendar.LONG
                && style != Calendar.ALL_STYLES) {
            throw new IllegalArgumentException("bad style " + style);
        }
    }
}
