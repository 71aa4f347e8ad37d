/*
 * Casts before dividing, so divide(1, 2) is 0.5; a zero divisor yields Infinity or NaN instead of
 * an exception.
 */
package club.brivoza.app.utils;

public class MathUtils {

    public static float divide(int dividend, int divisor) {
        return (float) dividend / divisor;
    }
}
