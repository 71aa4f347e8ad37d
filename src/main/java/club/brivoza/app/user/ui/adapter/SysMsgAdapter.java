package club.brivoza.app.user.ui.adapter;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.user.model.entity.SMessageItemVO;
import club.brivoza.app.user.model.entity.SMessageMomentVO;

import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 系统消息列表：一行一条消息（头像、内容、时间、图片；显摆消息带评论和赞；阅后即焚照片带“恢复”）。
 * 前 unreadPosition 行为未读。长按交给 ItemLongClickListener。
 */
public class SysMsgAdapter extends BaseQuickAdapter<SMessageItemVO, BaseViewHolder> {

    public interface ItemLongClickListener {
        void onMessageLongClick(View itemView, int position, SMessageItemVO item);
    }

    /** 消息分类（请求时的 category）。 */
    public String category;
    /** 行宽（像素）。 */
    public int itemWidth;

    private int unreadPosition;
    private final ItemLongClickListener longClickListener;

    public SysMsgAdapter() {
        this(null);
    }

    public SysMsgAdapter(ItemLongClickListener longClickListener) {
        super(R.layout.adapter_sys_msg_list_item);
        this.longClickListener = longClickListener;
    }

    public void setUnreadPosition(int unreadPosition) {
        this.unreadPosition = unreadPosition;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final SMessageItemVO item) {
        final int position = helper.getAdapterPosition() - getHeaderLayoutCount();
        GlideImageLoader.INSTANCE.loadImageWithDefault(mContext, item.iconUrl, R.mipmap.ic_sugarnotify, (ImageView) helper.getView(R.id.msg_avater));
        TextView contentText = helper.getView(R.id.msg_content);
        contentText.setText(item.getStyleContent(mContext, category));
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        helper.setText(R.id.msg_time, TextUtils.isEmpty(item.timeStr) ? item.time : item.timeStr);
        helper.setGone(R.id.msg_unread, position >= 0 && position < unreadPosition);

        helper.setGone(R.id.msg_image, !TextUtils.isEmpty(item.imageUrl));
        if (!TextUtils.isEmpty(item.imageUrl)) {
            GlideImageLoader.INSTANCE.loadImageWithDefault(mContext, item.imageUrl, 0, (ImageView) helper.getView(R.id.msg_image));
        }
        helper.setGone(R.id.tv_reset_fire, item.fire);

        SMessageMomentVO moment = item.moment;
        helper.setGone(R.id.iv_moment_list_comments, moment != null);
        helper.setGone(R.id.tv_moment_comment_like, moment != null);
        if (moment != null) {
            boolean praised = moment.getPraised() != null && moment.getPraised();
            int praiseCount = moment.getPraiseCount() == null ? 0 : moment.getPraiseCount();
            helper.setText(R.id.tv_moment_comment_like, praiseCount > 0 ? String.valueOf(praiseCount) : "赞");
            helper.getView(R.id.tv_moment_comment_like).setSelected(praised);
        }

        helper.addOnClickListener(R.id.msg_avater, R.id.msg_content, R.id.msg_image,
                R.id.iv_moment_list_comments, R.id.tv_moment_comment_like, R.id.tv_reset_fire);

        if (longClickListener != null) {
            helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longClickListener.onMessageLongClick(v, helper.getAdapterPosition() - getHeaderLayoutCount(), item);
                    return true;
                }
            });
        }
    }
}
