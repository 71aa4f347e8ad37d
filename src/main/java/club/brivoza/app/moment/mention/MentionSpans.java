package club.brivoza.app.moment.mention;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.utils.MentionUtils;

import java.util.List;

/**
 * The mentions typed into a moment or a comment: each mentioned user shows as "@name " in the text,
 * made clickable; on sending, that text is swapped for "@id ".
 */
public class MentionSpans {

    /**
     * The text a mention of the user shows in the input, e.g. "@Anna ".
     */
    public static String formatMention(UserBrief user) {
        return "@" + user.getShowName() + " ";
    }

    /**
     * text with every mention of the users in it made clickable; myUserId marks the user's own
     * mention.
     */
    public static CharSequence buildMentionSpans(Context context, String myUserId, String text, List<UserBrief> users) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (users == null) {
            return builder;
        }
        for (UserBrief user : users) {
            String mention = formatMention(user);
            int start = text.indexOf(mention);
            while (start >= 0) {
                builder.setSpan(MentionUtils.INSTANCE.createUserSpan(context, user.id, TextUtils.equals(myUserId, user.id)),
                        start, start + mention.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(mention, start + mention.length());
            }
        }
        return builder;
    }
}
