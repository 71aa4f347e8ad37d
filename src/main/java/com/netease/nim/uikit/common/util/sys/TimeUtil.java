package com.netease.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * How a message time reads in a list: the time of day for today, 昨天 for yesterday, the weekday within the
     * week, the date otherwise; abbreviate leaves the time of day off dates before yesterday.
     */
    public static String getTimeShowString(long milliseconds, boolean abbreviate) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(milliseconds);
        String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(milliseconds));
        Calendar today = (Calendar) now.clone();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long dayStart = today.getTimeInMillis();
        String day;
        if (milliseconds >= dayStart) {
            return time;
        } else if (milliseconds >= dayStart - 86400000L) {
            day = "昨天";
        } else if (milliseconds >= dayStart - 6 * 86400000L) {
            day = new SimpleDateFormat("EEEE", Locale.CHINA).format(new Date(milliseconds));
        } else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            day = new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(milliseconds));
        } else {
            day = new SimpleDateFormat("yyyy/M/d", Locale.CHINA).format(new Date(milliseconds));
        }
        return abbreviate ? day : day + " " + time;
    }

    /** Seconds as mm:ss, or HH:mm:ss from an hour on. */
    public static String secToTime(int seconds) {
        if (seconds <= 0) return "00:00";
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
