/*
 * Serializable record of one tag's label, top-left position and direction flag; DragTagLayout
 * writes x and y while a tag is dragged and fills viewWidth and viewHeight when it collects the
 * points.
 */
package club.brivoza.app.moment.ui.view;

import java.io.Serializable;

public class DragPoint implements Serializable {
    public String label;

    public int direction;

    public float x;

    public float y;

    public int viewWidth;

    public int viewHeight;

    /**
     * Flips direction between 0 and 1; any value other than 0 becomes 0.
     */
    public void toggerPoint() {
        if (direction == 0) {
            direction = 1;
        } else {
            direction = 0;
        }
    }

    public DragPoint(float x, float y, String label, int direction) {
        this.x = x;
        this.y = y;
        this.label = label;
        this.direction = direction;
    }

    @Override
    public String toString() {
        return "label:" + label + " direction:" + direction + " x:" + x + " y:" + y;
    }
}
