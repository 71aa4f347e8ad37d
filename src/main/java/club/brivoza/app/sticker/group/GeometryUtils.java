/*
 * Distance and direction helpers for {x, y} float-array points.
 */
package club.brivoza.app.sticker.group;

public class GeometryUtils {

    public static double distanceBetween(float[] p1, float[] p2) {
        float x1 = p1[0];
        float y1 = p1[1];
        float x2 = p2[0];
        float y2 = p2[1];
        return Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
    }

    public static double angleBetween(float[] p1, float[] p2) {
        float x1 = p1[0];
        float y1 = p1[1];
        float x2 = p2[0];
        float y2 = p2[1];
        if (x1 == x2 && y1 == y2) return 0d;
        // atan2 takes the x difference first, so 0 degrees points along +y. For example, p1 (1,0)
        // from the origin gives 90, and (-1,0) gives -90, which is normalized to 270.
        double angle = Math.atan2(x1 - x2, y1 - y2) * (180 / Math.PI);
        return angle < 0 ? angle % -360 + 360 : angle % 360;
    }
}
