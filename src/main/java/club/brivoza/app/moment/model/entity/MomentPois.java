/*
 * Serializable place entry holding a name, description, coordinates and a selection flag, with
 * equality decided by name.
 */
package club.brivoza.app.moment.model.entity;

import java.io.Serializable;

public class MomentPois implements Serializable {
    public String name;
    public String desc;
    public double latitude;
    public double longitude;

    public boolean isSel;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MomentPois) {
            MomentPois pois = (MomentPois) obj;
            // When either name is null, the comparison falls back to object identity, and
            // coordinates and the selection flag never affect equality.
            if (pois.name != null && this.name != null) {
                return pois.name.equals(this.name);
            }
        }
        return super.equals(obj);
    }
}
