/*
 * Holds a contact name together with all of its phone numbers as a list.
 */
package club.brivoza.app.user.model.entity;

import java.util.ArrayList;

public class ContactDTO {
  public String name;
  public ArrayList<String> phoneNumber;
}
