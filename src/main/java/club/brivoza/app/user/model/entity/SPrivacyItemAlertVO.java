/*
 * Holds the title, message and two button labels of a privacy confirmation alert.
 */
package club.brivoza.app.user.model.entity;

public class SPrivacyItemAlertVO {

    public String alertTitle;
    public String alertMessage;
    public String alertCancel;
    public String alertConfrim;
}
