/*
 * Holds one contact entry whose number is normalized on construction.
 */
package club.brivoza.app.user.model.entity;

public class ContactsInfo {
    public String name;
    public String number;
    public String sortKey;
    public int id;

    public ContactsInfo(String name, String number, String letters, int id) {
        this.name = name;
        // Example: "+86 138 0000" loses its spaces and prefix and becomes "1380000"; a null number
        // throws here.
        this.number = number.replace(" ", "").replace("+86","");
        this.sortKey = letters;
        this.id = id;
    }
}
