/*
 * Binds each AccountRecordVO to an account row: an avatar with a charge-icon fallback, the content
 * text, the time, and a signed, colored increment. When the record has a redirect, the redirect's
 * red words inside the content are replaced by a display name, which is either the user's memo or
 * the red words. That range is then colored, bolded, padded with spaces and made clickable, so a
 * tap calls the redirect's onWordRedirect. Taps on the avatar are forwarded through the adapter's
 * child-click listener.
 */
package club.brivoza.app.user.ui.adapter;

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
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.VerticalCenterImageSpan;
import club.brivoza.app.common.ui.adapter.BaseItemAdapter;
import club.brivoza.app.moment.utils.ClickSpanMovementMethod;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.AccountRecordVO;

import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class AccountRecordAdapter extends BaseItemAdapter<AccountRecordVO, BaseViewHolder> {
    public AccountRecordAdapter() {
        super(R.layout.adapter_account_item);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final AccountRecordVO item) {
        GlideImageLoader.INSTANCE.loadImageWithDefault(holder.getView(R.id.account_avatar).getContext(), item.iconUrl, R.mipmap.ic_charge, (ImageView) holder.getView(R.id.account_avatar));
        if (item.redirect != null) {
            final TextView textView = (TextView) holder.getView(R.id.account_content);
            int start = -1;
            int end = -1;
            String text = "";
            if (item.redirect != null) {
                // When getWordVest is true, the red words are shown as they are with a trailing
                // period; otherwise the memo for the user id wins, and the red words are the
                // fallback when the memo is empty or the id is null.
                if (item.redirect.getWordVest()) {
                    text = item.redirect.getRedWords() + ".";
                } else {
                    if (item.redirect.getUserId() != null) {
                        text = UserModule.sharedController().getMemo(item.redirect.getUserId());
                    }
                    if (TextUtils.isEmpty(text)) {
                        text = item.redirect.getRedWords();
                    }
                }

                // Finds the first occurrence of the red words in the content; start stays -1 when
                // they are absent or empty, which leaves the content plain. For example, content
                // "Paid Amy 5" with red words "Amy" gives start 5 and end 8.
                if (item.redirect.getRedWords() != null && item.redirect.getRedWords().length() > 0) {
                    start = item.content.indexOf(item.redirect.getRedWords());
                    end = start + item.redirect.getRedWords().length();
                }
            }
            StringBuilder sb = new StringBuilder(item.content);
            if (start >= 0) {
                // The replacement text can differ in length from the red words, so the spans below
                // are measured from start plus the text length, not from end; replacing "Amy" with
                // "Bob Lee" gives spanEnd 12.
                sb.replace(start, end, text);
                String textBeRep = sb.toString();
                SpannableStringBuilder textBuilder = new SpannableStringBuilder(textBeRep);
                // With an empty replacement no spans or padding are added, and the replaced string
                // is shown as it is.
                if (!TextUtils.isEmpty(text)) {
                    int spanEnd = start + text.length();
                    textBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5856D6")), start, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    final int finalEnd = spanEnd;
                    // Spaces pad the name. At position 0 only a trailing space is added; otherwise
                    // a space inserted before the name shifts it by one, hence start++ and
                    // spanEnd++, and a second space goes after it at finalEnd + 1. For example,
                    // start 5 and spanEnd 12 become 6 and 13.
                    if (start == 0) {
                        textBuilder.insert(finalEnd, " ");
                    } else {
                        textBuilder.insert(start, " ");
                        textBuilder.insert(finalEnd + 1, " ");
                        start++;
                        spanEnd++;
                    }
                    // The clickable span covers the shifted range; its draw state overrides the
                    // color and removes the underline.
                    textBuilder.setSpan(new ClickableSpan() {

                        @Override
                        @Instrumented
                        public void onClick(final View widget) {
                            VdsAgent.onClick(this, widget);
                            // Item and redirect are checked again at click time before redirecting
                            // with the row's context.
                            if (item != null && item.redirect != null)
                                item.redirect.onWordRedirect(holder.itemView.getContext());
                        }

                        @Override
                        public void updateDrawState(final TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.parseColor("#6962B7"));
                            ds.setUnderlineText(false);
                        }
                    }, start, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // For vest words, a vertically centered icon is drawn over the last character
                    // of the span, which is the period appended earlier.
                    if (item.redirect != null && item.redirect.getWordVest()) {
                        VerticalCenterImageSpan span = new VerticalCenterImageSpan(holder.itemView.getContext(),
                                R.drawable.ic_fakeid);
                        textBuilder.setSpan(span, spanEnd - 1, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    // This is set only when spans were added.
                    textView.setMovementMethod(ClickSpanMovementMethod.obtain());
                }
                textView.setText(textBuilder);
            } else {
                // With no red-word match, the content is shown unchanged.
                textView.setText(sb.toString());
            }
        } else {
            holder.setText(R.id.account_content, item.content);
        }

        TextView timeText = (TextView) holder.getView(R.id.account_time);
        timeText.setText(item.timeStr);

        TextView increment = (TextView) holder.getView(R.id.account_increment);
        // Zero counts as a gain and is shown green with a plus sign; negatives are red and already
        // carry their minus sign, so 5 gives "+5颗" and -3 gives "-3颗".
        if (item.increment >= 0) {
            increment.setTextColor(Color.parseColor("#1ABD87"));
        } else {
            increment.setTextColor(Color.parseColor("#FC6656"));
        }
        increment.setText(String.format("%s%s颗", item.increment >= 0 ? "+" : "", item.increment));
        // Avatar taps reach the owner through the child-click listener.
        holder.addOnClickListener(R.id.account_avatar);
    }
}
