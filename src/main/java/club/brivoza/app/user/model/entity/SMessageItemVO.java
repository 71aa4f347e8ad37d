/*
 * Models one message list entry and builds its styled, clickable text. getStyleContent copies
 * content into a SpannableStringBuilder and, in order, swaps in and highlights the other user's
 * name, highlights redWord, and applies each extra red word item. Each step searches the text as
 * already changed by the step before it. Name spans open the message's redirect through the push
 * jump handler, or show a toast when the linked moment is deleted. When the given url contains
 * "admin", links found in the final text also become clickable and open in the web helper.
 */
package club.brivoza.app.user.model.entity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.push.PushJumpHandler;
import club.brivoza.app.user.UserModule;

import com.ch.base.utils.UrlUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.webview.WebHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.Serializable;
import java.util.ArrayList;

public class SMessageItemVO implements Serializable {

    /**
     * Target opened when a clickable name span is tapped.
     */
    public MessageRedirect redirect;
    public String time;
    public String iconUrl;
    public String content;
    public String id;
    public String otherUserId;
    public String otherUserNickName;
    public String redWord;
    public String type;
    public String pushTitle;
    public String pushContent;
    public String certMode;
    public boolean iconVest;
    public boolean fire;
    public String teamId;
    public String timeStr;
    public String imageUrl;
    public String imageId;
    /**
     * Extra highlights applied after redWord: redType 1 replaces and styles text, redType 0 only
     * colors it, and any other value is skipped.
     */
    public ArrayList<RedWordItem> otherRedWords;
    //    1：同意，2：拒绝修改
    public int operationState;
    public SMessageBroadcastVO broadcast;
    public SMessageMomentVO moment;

    public SMessageItemVO() {

    }

    /**
     * Returns an empty builder for empty content. The url argument only decides whether links are
     * detected; it is never opened itself.
     */
    public SpannableStringBuilder getStyleContent(Context context, final String url) {
        if (TextUtils.isEmpty(content)) {
            return new SpannableStringBuilder();
        }
        SpannableStringBuilder styledContent = new SpannableStringBuilder(content);
        // otherUserId is passed as the text to find, so the content is expected to carry the id
        // where the name should appear. The name is styled and clickable only when redWord is
        // non-empty.
        wapperOtherUser(styledContent, otherUserId, otherUserNickName, redWord, Color.parseColor("#FF5856D6"), true);
        // Runs after the name swap, so indexOf searches the updated text; only the first
        // occurrence of redWord is colored.
        wapperRedWord(styledContent, redWord, Color.parseColor("#FF5856D6"), true);
        wapperRedWordList(styledContent);

        // Link detection runs on the finished text, so the offsets from extractLinks line up with
        // the builder.
        if (url != null && url.contains("admin")) {
            ArrayList<UrlUtils.LinkInfo> urlList = new ArrayList<>();
            UrlUtils.extractLinks(urlList, styledContent.toString());
            for (int i = 0; i < urlList.size(); i++) {
                final UrlUtils.LinkInfo l = urlList.get(i);
                ClickableSpan nickNameClick = new ClickableSpan() {
                    @Override
                    @Instrumented
                    public void onClick(View widget) {
                        VdsAgent.onClick(this, widget);
                        WebHelper.openUrl(context, l.absoluteUrl);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#62B6FF"));
                        ds.setUnderlineText(false);
                    }
                };
                // Link spans are layered over any earlier color spans; updateDrawState above sets
                // the link color and removes the underline.
                styledContent.setSpan(nickNameClick, l.start, l.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }


        return styledContent;
    }

    /**
     * Replaces only the first occurrence of srcUserNickName. The replacement is the memo from the
     * user controller if one exists, else newUserNickName, else the source text itself. Example:
     * content "abc 42 liked", source "42", new "Ann" and no memo gives "abc Ann liked", with spans
     * over 4..7. With an empty redWord the text is still replaced but left unstyled and not
     * clickable.
     */
    private void wapperOtherUser(SpannableStringBuilder content, String srcUserNickName, String newUserNickName, String redWord, int fontColor, boolean isBold) {

        if (srcUserNickName == null)
            return;

        if (newUserNickName == null)
            newUserNickName = srcUserNickName;

        // The memo is keyed by the source text, which getStyleContent supplies as the user id.
        String remarkUserName = UserModule.sharedController().getMemo(srcUserNickName);

        if (!TextUtils.isEmpty(remarkUserName))
            newUserNickName = remarkUserName;

        int start = content.toString().indexOf(srcUserNickName);
        if (start < 0)
            return;

        // replace changes content in place and returns it, so builder and content are the same
        // object and later steps see the new text.
        SpannableStringBuilder builder = content.replace(start, start + srcUserNickName.length(), newUserNickName);
        if (!TextUtils.isEmpty(redWord)) {
            builder.setSpan(new ForegroundColorSpan(fontColor), start, start + newUserNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isBold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + newUserNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ClickableSpan nickNameClick = new ClickableSpan() {
                @Override
                @Instrumented
                public void onClick(View widget) {
                    VdsAgent.onClick(this, widget);
                    // A deleted moment stops navigation and shows a toast instead of dispatching
                    // the redirect.
                    if (moment != null && Boolean.TRUE.equals(moment.getMomentDeleted())) {
                        ToastUtils.showMessage(AppApplicationLike.lastActivity, "该显摆已删除");
                    } else {
                        // Uses the last activity held by the application, not the clicked view's
                        // context.
                        PushJumpHandler.dispatchRedirect(AppApplicationLike.lastActivity, redirect);
                    }

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Skips super, so the span keeps the color from the ForegroundColorSpan
                    // instead of the default link color, and shows no underline.
                    ds.setUnderlineText(false);
                }
            };
            builder.setSpan(nickNameClick, start, start + newUserNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Same replace-and-style as wapperOtherUser, but with no memo lookup or click handling; an
     * empty replacement, not only a null one, falls back to the source text.
     */
    private void wapperOtherText(SpannableStringBuilder content, String srcUserNickName, String newUserNickName, String redWord, int fontColor, boolean isBold) {

        if (srcUserNickName == null) {
            return;
        }
        if (TextUtils.isEmpty(newUserNickName)) {
            newUserNickName = srcUserNickName;
        }

        int start = content.toString().indexOf(srcUserNickName);
        if (start < 0) {
            return;
        }
        SpannableStringBuilder builder = content.replace(start, start + srcUserNickName.length(), newUserNickName);
        if (!TextUtils.isEmpty(redWord)) {
            builder.setSpan(new ForegroundColorSpan(fontColor), start, start + newUserNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isBold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + newUserNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Colors, and optionally bolds, the first match of redWord without changing the text. end is
     * computed before the negative check but used only after it.
     */
    private void wapperRedWord(SpannableStringBuilder content, String redWord, int fontColor, boolean isBold) {

        if (TextUtils.isEmpty(redWord)) {
            return;
        }
        int start = content.toString().indexOf(redWord);
        int end = start + redWord.length();

        if (start < 0)
            return;

        if (!TextUtils.isEmpty(redWord)) {
            content.setSpan(new ForegroundColorSpan(fontColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isBold) {
                content.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
    }

    /**
     * Items are applied in list order on the progressively changed text. For redType 1 the item's
     * redText is both the search text and the styling trigger, so it is styled whenever it is
     * non-empty and found. isUserId items also get the memo lookup and click handling.
     */
    private void wapperRedWordList(SpannableStringBuilder content) {
        if (otherRedWords != null) {
            for (RedWordItem redWordItem : otherRedWords) {
                if (redWordItem.redType == 1) {
                    if (redWordItem.isUserId) {
                        wapperOtherUser(content, redWordItem.redText, redWordItem.replaceText, redWordItem.redText, redWordItem.getRedColor(), false);
                    } else {
                        wapperOtherText(content, redWordItem.redText, redWordItem.replaceText, redWordItem.redText, redWordItem.getRedColor(), false);
                    }
                } else if (redWordItem.redType == 0) {
                    wapperRedWord(content, redWordItem.redText, redWordItem.getRedColor(), false);
                }
            }
        }

    }
}
