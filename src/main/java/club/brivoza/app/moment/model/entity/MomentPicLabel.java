/*
 * A serializable picture label with a position and a direction; toString calls floatValue on x and
 * y, so both must be non-null.
 */
package club.brivoza.app.moment.model.entity;

import java.io.Serializable;

public class MomentPicLabel  implements Serializable {
    public String label;
    public Number x;
    public Number y;
    public int direction;

    @Override
    public String toString() {
        return "label:"+label+"; x:"+x.floatValue() + ",y:" + y.floatValue();
    }
}
