/*
 * A serializable alias made of a name, an icon and a canChat flag.
 */
package club.brivoza.app.moment.model.entity;

import java.io.Serializable;

public class SAliasVO implements Serializable {
    public String name;
    public String icon;
    public boolean canChat;
}
