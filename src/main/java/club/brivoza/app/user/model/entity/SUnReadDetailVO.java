/*
 * Summarizes unread messages in one group with its latest message, group label, icon and count.
 * messageGroup is compared against the key constants to classify the group.
 */
package club.brivoza.app.user.model.entity;

import com.ch.base.net.annotation.ExcludeSerialized;

import java.io.Serializable;

public class SUnReadDetailVO implements Serializable {
    /**
     * These keys are marked to be left out of serialization.
     */
    public static final @ExcludeSerialized String COMMENT_KEY = "about_comment";
    public static final @ExcludeSerialized String PRAISE_KEY = "about_praise";
    public static final @ExcludeSerialized String AT_KEY = "about_user_at";

    public SMessageItemVO messageDTO;
    public String messageGroup;
    public String groupName;
    public String groupIcon;
    public int count;


    /**
     * Exact, case-sensitive match; a null messageGroup gives false.
     */
    public boolean isPraise() {
        return PRAISE_KEY.equals(messageGroup);
    }

    public boolean isComment() {
        return COMMENT_KEY.equals(messageGroup);
    }


}
