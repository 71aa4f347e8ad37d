/*
 * Plane geometry helpers over [x, y] float pairs: the angle of one point about another, either in
 * degrees normalized to 0–360 or snapped in radians, plus straight-line distance.
 */
package club.brivoza.app.sticker.date;

public class GeometryUtils {


    /**
     * 两点之间的角度（度）
     *
     * @param point1        第一个点
     * @param point2        第二个点
     */
    public static double angleOf(float[] point1, float[] point2) {
        // point1 is passed as the touch and point2 as the anchor; a snap of 0 means the result is
        // always in degrees.
        return snappedAngle(point1[0], point1[1], point2[0], point2[1], 0);
    }

    /**
     * Angle between the two points in degrees (0..360), or snapped to a multiple of
     * snapInRadians when that is positive
     */
    public static double snappedAngle(float touchX, float touchY, float anchorX, float anchorY,
                                      float snapInRadians) {
        double deltaX = touchX - anchorX;
        double deltaY = touchY - anchorY;

        double angle = 0.0;
        // Two identical points skip atan2 and return 0.
        if (touchY != anchorY || touchX != anchorX) {
            // deltaX is the first argument, so 0° points along +Y and angles grow toward +X: a
            // point at (1,0) about the origin gives 90°, and one at (0,-1) gives 180°.
            angle = Math.atan2(deltaX, deltaY);
            // snap
            if (snapInRadians > (float) 0.0)
                angle = Math.round(angle / snapInRadians) * snapInRadians;
            else
                angle = normalizeDegrees(toDegrees(angle));
        }
        return angle;
    }

    public static double normalizeDegrees(double degrees) {
        if (degrees < 0) {
            // For example, -90 % -360 is -90, and adding 360 gives 270.
            return (degrees % -360) + 360;
        }
        return degrees % 360;
    }

    public static double toDegrees(double radians) {
        return radians * (180 / Math.PI);
    }

    public static double pointDistance(float[] p1, float[] p2) {
        return distance(p1[0], p1[1], p2[0], p2[1]);
    }

    public static double distance(float x0, float y0, float x1, float y1) {
        return Math.sqrt(Math.pow(x0 - x1, 2) + Math.pow(y0 - y1, 2));
    }


}
