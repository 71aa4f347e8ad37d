/*
 * Null-tolerant string checks, plus joining object arrays with a separator.
 */
package club.brivoza.app.utils;

public class StringUtils {
    public static boolean isBlank(String str) {
        // Whitespace-only text counts as blank: "  " gives true, and so does null.
        return str == null || str.trim().length() == 0;
    }

    /**
     * null safe equals
     */
    public static boolean equalsNullSafe(String one, String another) {
        if (one == null) {
            // Two nulls are equal; null and any string are not.
            return another == null;
        }
        return one.equals(another);
    }


    /**
     * 注意 in存在null 会NPE
     */

    public static String join(Object[] in, String spliter) {
        if (spliter == null) {
            // A null separator joins the elements with nothing between them.
            spliter = "";
        }
        int len = in.length;
        int spliterLength = spliter.length();
        // Only the initial buffer size, estimated from the first element. ["ab","c","def"] with
        // "," gives (2+1)*3 = 9 for an 8-character result; the builder grows as needed. Null
        // elements after the first append "null".
        int capacity = len == 0 ? 0 : (in[0].toString().length() + spliterLength) * len;
        StringBuilder builder = new StringBuilder(capacity);
        for (int k = 0; k < len; k++) {
            if (k > 0) {
                builder.append(spliter);
            }
            builder.append(in[k]);
        }
        return builder.toString();
    }

}
