/*
 * Holds one message notification setting: its name, type, id and on state.
 */
package club.brivoza.app.user.model.entity;

public class MessageSettingItem {

    public String name;
    public String type;
    public boolean on;
    public int id;

}
