/*
 * One stealth list entry; isFemale ignores case and returns false for a null gender.
 */
package club.brivoza.app.user.model.entity;

public class SStealthListItemVO {

    public String gender;
    public String id;
    public String nickName;
    public boolean stealth;
    public String icon;


    public boolean isFemale() {
        return "female".equalsIgnoreCase(gender);
    }

}
