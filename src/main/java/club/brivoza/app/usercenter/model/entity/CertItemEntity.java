/*
 * Holds one certification entry for display: an int icon, a title, two descriptions, a type string
 * and an expansion flag.
 */
package club.brivoza.app.usercenter.model.entity;

import java.io.Serializable;

public class CertItemEntity implements Serializable {
     public int icon;
     public String title;
     public String description;
     public String description2;
     public String type;
     /**
      * The constructor does not set this flag, so it starts false.
      */
     public boolean isExpended;

    public CertItemEntity(int icon, String title, String description, String description2,String type) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.description2 = description2;
        this.type=type;
    }
}
