/*
 * Serializable country record holding only an id and a name.
 */
package club.brivoza.app.district.model;

import java.io.Serializable;

public class Country implements Serializable {
    public int id;
    public String name;
}
