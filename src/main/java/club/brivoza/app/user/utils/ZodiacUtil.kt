package club.brivoza.app.user.utils

import club.brivoza.app.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 星座和年龄：由生日（yyyy-M-d）算出星座名和年龄，由星座名找到它的图标（没有图标为 0）。
 */
object ZodiacUtil {

    private val SIGNS = arrayOf("摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座")

    /** 每月里进入下一个星座的日子（1 月 20 日起为水瓶座 ...）。 */
    private val EDGE_DAYS = intArrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)

    private val ICONS = intArrayOf(R.drawable.ic_zodiac_capricorn, R.drawable.ic_zodiac_aquarius,
            R.drawable.ic_zodiac_pisces, R.drawable.ic_zodiac_aries, R.drawable.ic_zodiac_taurus,
            R.drawable.ic_zodiac_gemini, R.drawable.ic_zodiac_cancer, R.drawable.ic_zodiac_leo,
            R.drawable.ic_zodiac_virgo, R.drawable.ic_zodiac_libra, R.drawable.ic_zodiac_scorpio,
            R.drawable.ic_zodiac_sagittarius)

    private val ICONS_WHITE = intArrayOf(R.drawable.ic_zodiac_capricorn_white, R.drawable.ic_zodiac_aquarius_white,
            R.drawable.ic_zodiac_pisces_white, R.drawable.ic_zodiac_aries_white, R.drawable.ic_zodiac_taurus_white,
            R.drawable.ic_zodiac_gemini_white, R.drawable.ic_zodiac_cancer_white, R.drawable.ic_zodiac_leo_white,
            R.drawable.ic_zodiac_virgo_white, R.drawable.ic_zodiac_libra_white, R.drawable.ic_zodiac_scorpio_white,
            R.drawable.ic_zodiac_sagittarius_white)

    /** "yyyy-M-d" 或 "yyyy-MM-dd"；解析不了为 null。 */
    @JvmStatic
    fun parseDate(date: String?): Date? {
        if (date.isNullOrEmpty()) return null
        return try {
            SimpleDateFormat("yyyy-M-d", Locale.getDefault()).parse(date)
        } catch (e: ParseException) {
            null
        }
    }

    /** 到今天的周岁；没有生日为 0。 */
    @JvmStatic
    fun getAge(birthday: Date?): Int {
        if (birthday == null) return 0
        val now = Calendar.getInstance()
        val birth = Calendar.getInstance()
        birth.time = birthday
        var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) age--
        return if (age < 0) 0 else age
    }

    /** 生日所在的星座名；解析不了为 ""。 */
    @JvmStatic
    fun getZodiacSign(birthday: String?): String {
        val date = parseDate(birthday) ?: return ""
        val c = Calendar.getInstance()
        c.time = date
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        val index = if (day < EDGE_DAYS[month]) month else (month + 1) % 12
        return SIGNS[index]
    }

    @JvmStatic
    fun getZodiacIcon(sign: String?): Int {
        val i = SIGNS.indexOf(sign)
        return if (i < 0) 0 else ICONS[i]
    }

    @JvmStatic
    fun getZodiacIconWhite(sign: String?): Int {
        val i = SIGNS.indexOf(sign)
        return if (i < 0) 0 else ICONS_WHITE[i]
    }
}
