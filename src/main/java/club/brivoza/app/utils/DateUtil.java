/*
 * Formats timestamps into date strings with Chinese-locale patterns and compares calendar years;
 * isBeforeYear fixes its formatting to GMT+8, while the other formatters use the device's default
 * zone.
 */
package club.brivoza.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtil {

    /**
     * Returns true only when the target falls in a later calendar year than now: a target next
     * year gives true, and one this year or earlier gives false. A parse failure also yields
     * false.
     */
    public static boolean isBeforeYear(long time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // Formatting to day precision and parsing back drops the time of day, so both values
            // become midnight of their GMT+8 date before the year is read.
            String nowTime = format.format(System.currentTimeMillis());
            String targetTime = format.format(time);
            // Date
            Date now = format.parse(nowTime);
            Date target = format.parse(targetTime);
            // Calendar
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTime(now);
            Calendar calendarTarget = Calendar.getInstance();
            calendarTarget.setTime(target);
            return calendarNow.get(Calendar.YEAR) < calendarTarget.get(Calendar.YEAR);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * format is any SimpleDateFormat pattern, and an invalid one makes the constructor throw
     * IllegalArgumentException.
     */
    public static String formatTime(long date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        return sdf.format(date);
    }

    public static String getTodayDate() {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(System.currentTimeMillis()));
    }

    public static String getToday() {
        return getTodayDate();
    }
}
