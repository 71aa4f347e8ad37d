/*
 * Date and time helpers for labels, comparisons and formatting. Most comparison methods format a
 * timestamp with a day-only pattern in GMT+8 and parse it back, which truncates it to the start of
 * that day. They then read or shift the result with a Calendar in the device's default time zone.
 * The formatting methods use SimpleDateFormat with the Chinese locale or the default locale, in
 * the default time zone. formatElapsed and formatDuration do plain arithmetic on milliseconds.
 */
package club.brivoza.app.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    //计算日期间隔天数
    public static int daysBetween(long oldTime, long newTime) {
        // Stays -1 when parsing fails, which is also the result for a timestamp one day earlier.
        int betweenDays = -1;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // The format/parse round trip drops the time of day, so two times on the same GMT+8
            // day compare as equal days.
            Date date_old = simpleDateFormat.parse(simpleDateFormat.format(oldTime));
            Date date_new = simpleDateFormat.parse(simpleDateFormat.format(newTime));
            Calendar cal = Calendar.getInstance();
            cal.setTime(date_old);
            int d_old = cal.get(Calendar.DAY_OF_YEAR);
            int y_old = cal.get(Calendar.YEAR);
            cal.setTime(date_new);
            int d_new = cal.get(Calendar.DAY_OF_YEAR);
            int y_new = cal.get(Calendar.YEAR);

            // Adds the full length of each year between y_old and y_new (negated when y_new is
            // earlier), then the DAY_OF_YEAR
            // difference. Day 365 of a 365-day year to day 2 of the next gives (2-365)+365 = 2.
            if (y_old != y_new) {
                int daySum = 0;
                for (int i = Math.min(y_old, y_new); i < Math.max(y_old, y_new); i++) {
                    // Gregorian leap rule: 2024 and 2000 count 366 days, while 1900 counts 365.
                    if ((i % 4 == 0 && i % 100 != 0) || i % 400 == 0) {
                        daySum += 366;
                    } else {
                        daySum += 365;
                    }
                }
                // Backwards case: old is 2024 day 2 and new is 2023 day 365. daySum covers 2023
                // only, which is 365, so (365-2)-365 = -2.
                betweenDays = (d_new - d_old) + (y_old < y_new ? daySum : -daySum);
            } else {
                betweenDays = d_new - d_old;
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }


        return betweenDays;
    }

    //格式化时间
    public static String getRelativeDayLabel(long timestamp) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // Here date_old is today and date_new is the given timestamp, so d_old - d_new == -1
            // means the timestamp is tomorrow.
            Date date_old = simpleDateFormat.parse(simpleDateFormat.format(System.currentTimeMillis()));
            Date date_new = simpleDateFormat.parse(simpleDateFormat.format(timestamp));
            Calendar cal = Calendar.getInstance();
            cal.setTime(date_old);
            int y_old = cal.get(Calendar.YEAR);
            int m_old = cal.get(Calendar.MONTH) + 1;
            int d_old = cal.get(Calendar.DATE);
            cal.setTime(date_new);
            int y_new = cal.get(Calendar.YEAR);
            int m_new = cal.get(Calendar.MONTH) + 1;
            int d_new = cal.get(Calendar.DATE);
            // Any year or month difference shows the full date, even for adjacent days: Jan 31
            // versus Feb 1 prints the date, not 昨天 or 明天.
            if (y_old > y_new || y_old < y_new || m_old > m_new || m_old < m_new || d_old - d_new < -1 || d_old - d_new > 1) {
                return formatDateZh(timestamp, "yyyy年MM月dd日");
            } else {
                if (d_old - d_new == -1) {
                    return "明天";
                } else if (d_old - d_new == 0) {
                    return "今天";
                } else if (d_old - d_new == 1) {
                    return "昨天";
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a ParseException, because the else branch leaves a difference of -1,
        // 0 or 1, and each of those returns.
        return "";
    }

    public static boolean isFutureYear(long timestamp) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Date date_old = simpleDateFormat.parse(simpleDateFormat.format(System.currentTimeMillis()));
            Date date_new = simpleDateFormat.parse(simpleDateFormat.format(timestamp));
            Calendar cal = Calendar.getInstance();
            cal.setTime(date_old);
            int y_old = cal.get(Calendar.YEAR);
            cal.setTime(date_new);
            int y_new = cal.get(Calendar.YEAR);
            // True only when the timestamp's year is later than the current year; the current year
            // gives false.
            return y_old >= y_new ? false : true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    //格式化时间
    public static String getTimeAgo(long oldTime) {
        // The default covers any difference from -60 s to +60 s inclusive.
        String showTime = "刚刚";
        long currentTimeMillis = System.currentTimeMillis();
        long interaction = currentTimeMillis - oldTime;
        // Six days is 518,400,000 ms, which still fits in an int before it is compared with the
        // long.
        if (interaction > 1000 * 60 * 60 * 24 * 6) {
            showTime = formatDateZh( oldTime,"yyyy年MM月dd日");
        } else if (interaction > 1000 * 60 * 60 * 24) {
            // Integer division floors, so 2.5 days prints 2天前. Exactly 24 h is not greater than a
            // day and falls through to 24小时前.
            showTime = String.format("%s天前", interaction / (1000 * 60 * 60 * 24));
        } else if (interaction > 1000 * 60 * 60) {
            showTime = String.format("%s小时前", interaction / (1000 * 60 * 60));
        } else if (interaction > 1000 * 60) {
            showTime = String.format("%s分钟前", interaction / (1000 * 60));
        } else if (interaction < -1000 * 60) {
            showTime = "来自未来";
            Log.e("md", "currentTimeMillis:" + currentTimeMillis);
            Log.e("md", "oldTime:" + oldTime);
        }
        return showTime;
    }

    public static String formatElapsed(long elapsed, String pattern) {
        int day = (int)(elapsed/86400000);
        // hour is the total number of hours, not wrapped at a day, so 25 hours prints 25.
        int hour = (int)(elapsed/3600000);
        int minute = (int)(elapsed - hour*3600000)/60000;
        // Example: 3,725,000 ms gives hour 1, minute (3,725,000-3,600,000)/60,000 = 2, second
        // (125,000-120,000)/1000 = 5, so HH:mm:ss becomes 01:02:05.
        int second = (int)(elapsed - 3600000*hour - 60000*minute)/1000;


        // Only HH, mm and ss tokens are replaced; any other text in the pattern is kept as
        // written.
        return pattern.replace("HH",(hour<10?"0":"")+hour)
                .replace("mm",(minute<10?"0":"")+minute)
                .replace("ss",(second<10?"0":"")+second);
    }

    public static String formatDateZh(long timestamp,String pattern){
        return formatDateWithLocale(timestamp, pattern, Locale.CHINA);
    }

    /**
     * 按指定格式和区域格式化时间戳
     * @param timestamp 时间戳数据
     * @param pattern 格式
     * @return 格式化后的字符串
     */
    public static String formatDateWithLocale(long timestamp,String pattern, Locale locale) {
        // No time zone is set, so the output uses the device's default zone, unlike the GMT+8
        // comparisons above.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern,locale);
        return simpleDateFormat.format(timestamp);
    }

    /**
     *@param precInt  精度，取 Calendar 字段：1 年，2 月，5 日，10 小时，12 分，其它为秒
     */
    public static String formatDateByPrecision(long timestamp, int precInt){
        String pattern = "yyyy-MM-dd HH:mm:ss";

        // Any value not listed keeps the full pattern with seconds.
        switch (precInt){
            case 2:
                pattern = "yyyy-MM";
                break;
            case 5:
                pattern = "yyyy-MM-dd";
                break;
            case 12:
                pattern = "yyyy-MM-dd HH:mm";
                break;
            case 10:
                pattern = "yyyy-MM-dd HH";
                break;
            case 1:
                pattern = "yyyy";
                break;
        }

        return formatDateZh(timestamp, pattern);
    }

    //判断时间是否在一个月以前
    public static boolean isOlderThanOneMonth(long oldTime) {
        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            long date_old = simpleDateFormat.parse(simpleDateFormat.format(oldTime)).getTime();
            // Both sides are truncated to day start, so the time of day does not matter.
            Date date_now = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
            Calendar cal = Calendar.getInstance();
            cal.setTime(date_now);
            // Calendar clamps the day of month: from Mar 31 one month back is Feb 28, or Feb 29 in
            // a leap year.
            cal.add(Calendar.MONTH, -1);
            long date_minus_month = cal.getTime().getTime();
            // The boundary counts as older, so a date exactly one month ago returns true.
            if ( date_old<= date_minus_month) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    //判断时间是否在14天以前
    public static boolean isOlderThanTwoWeeks(long oldTime) {
        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            long date_old = simpleDateFormat.parse(simpleDateFormat.format(oldTime)).getTime();
            Date date_now = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
            Calendar cal = Calendar.getInstance();
            cal.setTime(date_now);
            // Subtracts 14 calendar days from today's start; a date exactly 14 days ago returns
            // true.
            cal.add(Calendar.DATE, -14);
            long date_minus_day = cal.getTime().getTime();
            if ( date_old<= date_minus_day) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 时间是否在昨天或更早
     */
    public static boolean isBeforeYesterday(long date) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            long date_old = simpleDateFormat.parse(simpleDateFormat.format(date)).getTime();
            Date date_now = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
            Calendar cal = Calendar.getInstance();
            cal.setTime(date_now);
            cal.add(Calendar.DATE, -1);
            long date_minus_day = cal.getTime().getTime();
            // Equality counts, so any moment yesterday returns true, while today and future dates
            // return false.
            if ( date_old<= date_minus_day) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 格式化日期 yyyy-MM-dd
     */
    public static String formatDay(long mils) {
        return formatDateWithPattern(mils, "yyyy-MM-dd");
    }


    /**
     * 格式化日期 yyyyMMdd
     */
    public static String formatCompactDay(long mils) {
        return formatDateWithPattern(mils, "yyyyMMdd");
    }

    public static String formatDateWithPattern(long milliseconds, String pattern) {
        Date date = new Date(milliseconds);
        // Uses the default locale and default time zone.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(date);
    }


    public static String formatDuration(long milliseconds) {
        // Negative input is clamped to 0, and the millisecond remainder is dropped by integer
        // division.
        int timeInMs = (int) ((milliseconds < 0 ? 0 : milliseconds) / 1000);
        // Hours are not wrapped, so 100 hours gives 100:00:00; 3,725,000 ms gives 01:02:05.
        int hours = timeInMs / 3600;
        int minutes = (timeInMs / 60) % 60;
        int seconds = timeInMs % 60;
        StringBuilder durationBuilder = new StringBuilder();

        if (hours < 10) {
            durationBuilder.append('0');
        }
        durationBuilder.append(hours).append(':');

        if (minutes < 10) {
            durationBuilder.append('0');
        }
        durationBuilder.append(minutes).append(':');

        if (seconds < 10) {
            durationBuilder.append('0');
        }
        durationBuilder.append(seconds);

        return durationBuilder.toString();
    }
}
