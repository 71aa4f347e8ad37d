package club.brivoza.app.user.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.CommonBaseAdapter;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.SUnReadDetailVO;
import club.brivoza.app.user.ui.activity.SysMsgActivity;

import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Binds one system-message group row. Every item must be a SUnReadDetailVO, or the cast throws.
 */
public final class SysMsgGroupAdapter extends CommonBaseAdapter {

    public SysMsgGroupAdapter() {
        super(R.layout.adapter_sysmsg_group_item);
    }

    @Override
    protected void convert(final BaseViewHolder holder, Object item) {
        final SUnReadDetailVO vo = (SUnReadDetailVO) item;
        // Rows are recycled, so both branches set the badge visibility. Zero or a negative count
        // hides it.
        if (vo.count > 0) {
            holder.getView(R.id.msg_count).setVisibility(View.VISIBLE);
            holder.setText(R.id.msg_count, String.valueOf(vo.count));
        } else {
            holder.getView(R.id.msg_count).setVisibility(View.GONE);
        }
        holder.setText(R.id.msg_groupName, vo.groupName);
        if (vo.messageDTO != null) {
            String userId = "";
            if (!TextUtils.isEmpty(vo.messageDTO.otherUserId)) {
                userId = vo.messageDTO.otherUserId;
            }
            String inUserId = "";
            // A non-null nickname is used even when it is empty. The id is the fallback only when
            // the nickname is null.
            if (vo.messageDTO.otherUserNickName != null) {
                inUserId = vo.messageDTO.otherUserNickName;
            } else {
                inUserId = userId;
            }

            if ((!TextUtils.isEmpty(inUserId)) && (!TextUtils.isEmpty(vo.messageDTO.content))) {
                String inNickName = UserModule.sharedController().getMemo(userId);
                // An empty lookup falls back to the message's own nickname, which may still be
                // null or empty.
                if (inNickName.equals("")) {
                    inNickName = vo.messageDTO.otherUserNickName;
                }
                // Replace the user id in the content with the nickname and highlight it
                int start = vo.messageDTO.content.indexOf(userId);
                // This is the id's length, not an end index. An id of length 3 found at index 4
                // replaces characters 4 to 6.
                int idLength = userId.length();
                StringBuilder contentBuilder = new StringBuilder(vo.messageDTO.content);
                if (start >= 0) {
                    String replacedContent = contentBuilder.replace(start, start + idLength, inNickName).toString();
                    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(replacedContent);
                    if (!TextUtils.isEmpty(inNickName)) {
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#FF5856D6"));
                        // The span covers the inserted nickname, not the replaced id. A
                        // 5-character nickname at index 4 colours characters 4 to 8.
                        spannableBuilder.setSpan(redSpan, start, start + inNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.setText(R.id.msg_msgtext, spannableBuilder);
                } else {
                    holder.setText(R.id.msg_msgtext, contentBuilder.toString());
                }
            } else {
                holder.setText(R.id.msg_msgtext, vo.messageDTO.content);
            }
            holder.setText(R.id.msg_timeStr, vo.messageDTO.timeStr);
            holder.getView(R.id.msg_timeStr).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.msg_timeStr).setVisibility(View.GONE);
            holder.setText(R.id.msg_msgtext, "暂无消息");
        }
        GlideImageLoader.INSTANCE.loadImageWithDefault(holder.itemView.getContext(), vo.groupIcon,
                R.mipmap.ic_sugarnotify, (ImageView) holder.getView(R.id.msg_avater));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the badge only on screen. vo.count is untouched, so a rebind shows the old
                // count again.
                holder.getView(R.id.msg_count).setVisibility(View.GONE);
                UserModule.sharedFlow();
                Context context = holder.itemView.getContext();
                Intent intent = new Intent(context, SysMsgActivity.class);
                // The activity receives the group's messageGroup under EXTRA_ID and its name under
                // EXTRA_DATA.
                intent.putExtra("EXTRA_ID", vo.messageGroup);
                intent.putExtra("EXTRA_DATA", vo.groupName);
                context.startActivity(intent);
            }
        });
    }

}
