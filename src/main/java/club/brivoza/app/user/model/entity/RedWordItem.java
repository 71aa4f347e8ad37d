/*
 * Describes one highlighted word in a message: its text, a replacement, its kind, whether it is a
 * user id, and a color.
 */
package club.brivoza.app.user.model.entity;

import android.graphics.Color;

import java.io.Serializable;

public class RedWordItem implements Serializable {

    public boolean isUserId;
    public String redText;
    public int redType;
    public String replaceText;
    public long color;

    /**
     * The color is written as hex after "#", so 0xFF5856D6 gives "#ff5856d6". Zero, negative or
     * unparsable values fall back to black.
     */
    public int getRedColor() {
        int value = Color.parseColor("#000000");
        if (color > 0) {
            try {
                value = Color.parseColor("#" + Long.toHexString(color));
            } catch (Exception e) {
                // invalid color value, keep the default black
            }
        }
        return value;
    }

}
