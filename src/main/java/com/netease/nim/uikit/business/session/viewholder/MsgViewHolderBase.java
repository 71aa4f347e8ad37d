package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.GroupUserVO;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * A chat row: the avatar on the sender's side, the time, the send state, the read mark, and the message's
 * content, which each kind of message inflates and binds into the bubble.
 */
public abstract class MsgViewHolderBase extends RecyclerViewHolder<BaseMultiItemFetchLoadAdapter, BaseViewHolder, IMMessage> {
    protected final BaseMultiItemFetchLoadAdapter adapter;
    protected Context context;
    protected View view;
    /** The whole row (time, avatars and bubble), for rows that hide themselves. */
    protected View msgItemRoot;
    protected IMMessage message;
    protected int position;

    protected TextView timeTextView;
    protected TextView nameTextView;
    protected HeadImageView avatarLeft;
    protected HeadImageView avatarRight;
    protected FrameLayout contentContainer;
    protected View alertButton;
    protected ProgressBar progressBar;
    protected TextView readReceiptTextView;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected void onItemClick() {}

    protected boolean onItemLongClick() {
        return false;
    }

    /** A row in the middle of the list (tips, notices): no avatar, no bubble. */
    protected boolean isMiddleItem() {
        return false;
    }

    protected int leftBackground() {
        return R.drawable.nim_message_item_left_selector;
    }

    protected int rightBackground() {
        return R.drawable.nim_message_item_right_selector;
    }

    public MsgAdapter getMsgAdapter() {
        return (MsgAdapter) adapter;
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    protected final View findViewById(int id) {
        return view.findViewById(id);
    }

    @Override
    public void convert(BaseViewHolder holder, IMMessage data, int position, boolean isScrolling) {
        this.message = data;
        this.position = position;
        if (view != holder.getConvertView()) {
            view = holder.getConvertView();
            msgItemRoot = view;
            context = view.getContext();
            timeTextView = (TextView) findViewById(R.id.message_item_time);
            nameTextView = (TextView) findViewById(R.id.message_item_nickname);
            avatarLeft = (HeadImageView) findViewById(R.id.message_item_portrait_left);
            avatarRight = (HeadImageView) findViewById(R.id.message_item_portrait_right);
            contentContainer = (FrameLayout) findViewById(R.id.message_item_content);
            alertButton = findViewById(R.id.message_item_alert);
            progressBar = (ProgressBar) findViewById(R.id.message_item_progress);
            readReceiptTextView = (TextView) findViewById(R.id.textViewAlreadyRead);
            contentContainer.removeAllViews();
            LayoutInflater.from(context).inflate(getContentResId(), contentContainer, true);
            inflateContentView();
        }
        refreshFrame();
        bindContentView();
    }

    private void refreshFrame() {
        timeTextView.setVisibility(getMsgAdapter().needShowTime(message) ? View.VISIBLE : View.GONE);
        timeTextView.setText(TimeUtil.getTimeShowString(message.getTime(), false));

        boolean middle = isMiddleItem();
        boolean received = isReceivedMessage();
        avatarLeft.setVisibility(!middle && received ? View.VISIBLE : View.GONE);
        avatarRight.setVisibility(!middle && !received ? View.VISIBLE : View.GONE);
        HeadImageView avatar = received ? avatarLeft : avatarRight;
        // in an alias chat the sender as the chat shows her, by the alias she wears
        GroupUserVO member = message.getSessionType() != SessionTypeEnum.Team ? null
                : TeamHelper.getMember(NimUIKit.getTeamProvider().getTeamById(message.getSessionId()), message.getFromAccount());
        if (!middle) {
            if (member != null) avatar.loadAvatar(member.getShowIcon());
            else avatar.loadBuddyAvatar(message.getFromAccount());
            avatar.setOnClickListener(v -> {
                if (NimUIKit.getSessionListener() != null) NimUIKit.getSessionListener().onAvatarClicked(context, message, 0);
            });
        }
        boolean showName = !middle && received && message.getSessionType() == SessionTypeEnum.Team;
        nameTextView.setVisibility(showName ? View.VISIBLE : View.GONE);
        if (showName) nameTextView.setText(member != null ? member.getShowName() : UserInfoHelper.getUserDisplayName(message.getFromAccount()));

        int bg = middle ? 0 : received ? leftBackground() : rightBackground();
        contentContainer.setBackgroundResource(bg);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentContainer.getChildAt(0).getLayoutParams();
        lp.gravity = middle ? android.view.Gravity.CENTER_HORIZONTAL : received ? android.view.Gravity.START : android.view.Gravity.END;
        ((android.widget.LinearLayout) contentContainer.getParent()).setGravity(lp.gravity | android.view.Gravity.CENTER_VERTICAL);

        MsgStatusEnum status = message.getStatus();
        progressBar.setVisibility(status == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
        alertButton.setVisibility(status == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);
        alertButton.setOnClickListener(v -> getMsgAdapter().getEventListener().onFailedBtnClick(message));
        setReadReceipt();

        contentContainer.setOnClickListener(v -> onItemClick());
        contentContainer.setOnLongClickListener(v -> onItemLongClick()
                || getMsgAdapter().getEventListener().onViewHolderLongClick(contentContainer, view, message));
    }

    /** Marks the last sent message the other side has read. */
    protected void setReadReceipt() {
        boolean read = !isReceivedMessage() && message.getSessionType() == SessionTypeEnum.P2P && message.isRemoteRead()
                && getMsgAdapter().isLastOwnMessage(message);
        readReceiptTextView.setVisibility(read ? View.VISIBLE : View.GONE);
    }
}
