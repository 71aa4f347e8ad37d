package club.brivoza.app.sticker.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {

    /**
     * 按格式把时间转成字符串（用作保存图片的文件名）
     */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String dateFormatToString(Date date, String pattern) {
        return format(date, pattern);
    }
}
