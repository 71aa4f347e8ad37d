/*
 * City record with a display order and a link to its province.
 */
package club.brivoza.app.district.model;

import java.io.Serializable;

public class City implements Serializable {
    public int id;
    public String name;
    public int orders;

    public Province province;

    /**
     * Joins the two names with a full-width comma, so province "A" and city "B" give "A，B";
     * province must not be null.
     */
    public String getFullCity() {
        return province.name + "，" + name;
    }
}
