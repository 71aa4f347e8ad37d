/*
 * Serializable province record with a display order and a parent country.
 */
package club.brivoza.app.district.model;

import java.io.Serializable;

public class Province implements Serializable {
    public int id;
    public String name;
    public int orders;

    public Country country;
}
