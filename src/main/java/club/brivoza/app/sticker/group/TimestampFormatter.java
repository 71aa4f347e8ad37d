package club.brivoza.app.sticker.group;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampFormatter {

    /**
     * 按格式把时间转成字符串（用作保存图片的文件名）
     */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
