/*
 * Adds chat-specific privacy fields to the id/on privacy request; chatAcceptAll is a Boolean, so
 * it can stay null.
 */
package club.brivoza.app.user.model.request;

import java.util.ArrayList;

public class UpdateChatPrivacyParam extends UpdatePrivacyParam {


    public ArrayList<String> chatPrivacy2;
    public String chatPrivacy;
    public Boolean chatAcceptAll;
}
