/*
 * Formats millisecond timestamps into Chinese- or default-pattern date strings and splits them
 * into year, month, day and weekday parts. Every public method first stores a fresh Calendar for
 * the timestamp in the static mCalendar, then reads fields from it. getDisplayName reads that same
 * shared calendar instead of taking a timestamp, so it only gives the right month when called
 * after mCalendar has been set, as getYearMonthDay does. Month names come from DateFormatSymbols
 * via getDisplayNameArray, and weekday names come from the fixed weekDays table.
 */
package com.baidu.baiducamera.album;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The basic class for handle date information.<br>
 *
 */
public class DateUtil {
    public static final String DATE_TYPE_DEFAULT = "yyyy-M-d";
    public static final String DATE_TYPE_CHINESE = "yyyy年M月d日";
    public static final String DATE_TYPE_DEFAULT_LONG = "yyyy-MM-dd";
    public static final String DATE_TYPE_CHINESE_LONG = "yyyy年MM月dd日";
    public static final String DATE_TYPE_EN_Y_M = "yyyy-M";
    public static final String DATE_TYPE_CN_Y_M = "yyyy年M月";
    public static final String DATE_TYPE_EN_Y_M_LONG = "yyyy-MM";
    public static final String DATE_TYPE_CN_Y_M_LONG = "yyyy年MM月";
    private static final String AM = "上午";
    private static final String PM = "下午";
    private static final String MIDNIGHT = "午夜";
    private static final String NOON = "正午";
    private static final String COLON = ":";
    private static final String SPACE = " ";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so the entries must run in Calendar order
     * starting at Sunday.
     */
    public static String[] weekDays = {"\u661F\u671F\u65E5", "\u661F\u671F\u4E00", "\u661F\u671F\u4E8C", "\u661F\u671F\u4E09", "\u661F\u671F\u56DB", "\u661F\u671F\u4E94", "\u661F\u671F\u516D"};
    /**
     * Shared by every method and overwritten on each call; getDisplayName depends on the value the
     * caller just set.
     */
    private static Calendar mCalendar = null;

    /**
     * 获取yyyy-M-d或者yyyy年M月d日格式的时间，由参数chinese控制
     */
    public static String format(long milliSeconds, boolean chinese) {
        // Month and day are unpadded here, so month 3 and day 7 give "3-7", while formatToLongDate
        // gives "03-07".
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(milliSeconds);
        DateFormat format = new SimpleDateFormat(chinese ? DATE_TYPE_CHINESE
                : DATE_TYPE_DEFAULT, Locale.CHINA);
        return format.format(mCalendar.getTime());
    }

    /**
     * @return yyyy-MM-dd或者yyyy年MM月dd日格式的时间，chinese为真返回后者，否则前者
     */
    public static String formatToLongDate(long milliSeconds, boolean chinese) {
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(milliSeconds);
        DateFormat format = new SimpleDateFormat(chinese ? DATE_TYPE_CHINESE_LONG
                : DATE_TYPE_DEFAULT_LONG, Locale.CHINA);
        return format.format(mCalendar.getTime());
    }

    public static String formatYM(long milliSeconds) {
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(milliSeconds);
        // Only an exact zh_CN default locale selects the Chinese pattern; zh_TW or plain zh get
        // the dash pattern.
        boolean is_cn = Locale.SIMPLIFIED_CHINESE.equals(Locale.getDefault());

        // No locale is passed, so SimpleDateFormat uses the default locale; both patterns are
        // numeric anyway.
        DateFormat format = new SimpleDateFormat(is_cn ? DATE_TYPE_CN_Y_M
                : DATE_TYPE_EN_Y_M);
        return format.format(mCalendar.getTime());
    }

    /**
     * 获得本地短时间（不带秒）
     */
    public static String getLocalShortTime(long milliSeconds) {
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(milliSeconds);
        // AM_PM is AM for hours 0 to 11, so the value selects the AM constant then and the PM
        // constant otherwise.
        boolean isNoon = mCalendar.get(Calendar.AM_PM) == Calendar.AM;
        String period = isNoon ? AM : PM;
        // HOUR runs 0–11, so noon and midnight give 0, which is shown as 12. Minutes are padded to
        // two digits, so 21:05 yields "下午 9:05".
        int hour = mCalendar.get(Calendar.HOUR);
        if (hour == 0) {
            hour = 12;
        }
        int minute = mCalendar.get(Calendar.MINUTE);
        return period + SPACE + hour + COLON + (minute < 10 ? "0" : "") + minute;
    }

    /**
     * 根据时分获取文字描述的时间段
     */
    private static String getTimePeriodName(int hour, int minute) {
        // Times within a minute of midnight (23:59, 0:00, 0:01) and of noon (11:59, 12:00, 12:01)
        // get their own names; 12:02 falls through to PM.
        if ((hour == 0 && minute <= 1) || (hour == 23 && minute == 59)) {
            return MIDNIGHT;
        } else if ((hour == 11 && minute == 59) || (hour == 12 && minute <= 1)) {
            return NOON;
        }
        // Hour 0 outside the midnight window also gives PM, because the AM test needs hour > 0.
        return hour > 0 && hour < 12 ? AM : PM;
    }

    /**
     * 获得小时
     *
     * @return 小时
     */
    public static int getHour(long milliSeconds) {
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(milliSeconds);
        // HOUR_OF_DAY runs 0 to 23, unlike the 12-hour field used in getLocalShortTime.
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 获得分钟
     *
     * @return 分钟
     */
    public static int getMinute(long milliSeconds) {
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(milliSeconds);
        return mCalendar.get(Calendar.MINUTE);
    }

    /**
     * 获取年、月、日、星期的数组，获取当地中文显示字格式
     */
    public static String[] getYearMonthDay(long milliSeconds) {
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(milliSeconds);

        // Holds year, month name, day of month and weekday name, in that order.
        String[] array = new String[4];
        Locale defaultLocale = Locale.getDefault();
        if (Locale.SIMPLIFIED_CHINESE.equals(defaultLocale)) {
            array[0] = mCalendar.get(Calendar.YEAR) + "年";
            // The month name is looked up from mCalendar, which was set just above.
            array[1] = getDisplayName(Calendar.MONTH, Calendar.LONG,
                    defaultLocale);
        } else {
            array[0] = "" + mCalendar.get(Calendar.YEAR);
            array[1] = getDisplayName(Calendar.MONTH, Calendar.LONG,
                    Locale.ENGLISH);
        }
        array[2] = mCalendar.get(Calendar.DAY_OF_MONTH) + "";

        // DAY_OF_WEEK runs 1 to 7 with Sunday as 1, so subtracting one gives a 0 to 6 index into
        // weekDays.
        int weekday = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekday < 0) {
            weekday = 0;
        }
        array[3] = weekDays[weekday];

        return array;
    }

    /**
     * Returns the name of the current calendar field in the given {@code style} and {@code locale}.
     */
    private static String getDisplayName(int field, int style, Locale locale) {
        // ALL_STYLES is mapped to the short form before the lookup, since the array helper only
        // returns one set of names.
        String[] strs = getDisplayNameArray(field, style == Calendar.ALL_STYLES ? Calendar.SHORT_FORMAT : style, locale);
        // MONTH is zero-based, matching DateFormatSymbols month arrays; DAY_OF_WEEK values 1 to 7
        // match the weekday arrays, whose index 0 is empty.
        int index = mCalendar.get(field);
        // Fields the helper does not handle give a null array and so a null name.
        return strs != null ? strs[index] : null;
    }

    private static void checkStyle(int style) {
        // Any other style value is rejected with an IllegalArgumentException.
        if (style != Calendar.ALL_STYLES && style != Calendar.SHORT && style != Calendar.LONG) {
            throw new IllegalArgumentException("bad style " + style);
        }
    }

    private static String[] getDisplayNameArray(int field, int style, Locale locale) {
        if (field < 0 || field >= Calendar.FIELD_COUNT) {
            throw new IllegalArgumentException("bad field " + field);
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        checkStyle(style);

        DateFormatSymbols dfs = new DateFormatSymbols(locale);
        String[] result = null;
        // Only MONTH, ERA, AM_PM and DAY_OF_WEEK are handled; every other valid field leaves
        // result null.
        switch (field) {
            case Calendar.MONTH:
                result = (style == Calendar.LONG_FORMAT) ? dfs.getMonths() : dfs.getShortMonths();
                break;
            case Calendar.ERA:
                result = dfs.getEras();
                break;
            case Calendar.AM_PM:
                result = dfs.getAmPmStrings();
                break;
            case Calendar.DAY_OF_WEEK:
                result = (style == Calendar.LONG_FORMAT) ? dfs.getWeekdays() : dfs.getShortWeekdays();
                break;
        }
        return result;
    }
}
