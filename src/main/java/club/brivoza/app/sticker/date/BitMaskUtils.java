package club.brivoza.app.sticker.date;

public class BitMaskUtils {
    /**
     * 判断值是否包含全部指定的位
     *
     * @param value 值
     * @param bits  位
     * @return value 中是否设置了 bits 的全部位
     */
    public static boolean hasFlags(int value, int bits) {
        // True when every bit of bits is set in value, so bits of 0 is always true. For example,
        // value 0b110 with bits 0b010 is true.
        return (value & bits) == bits;
    }


}
