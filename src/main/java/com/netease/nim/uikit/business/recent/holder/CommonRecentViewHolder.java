package com.netease.nim.uikit.business.recent.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.business.recent.adapter.RecentContactAdapter;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/** A row of the recent list: avatar, name, last message, its time and the unread count. */
public class CommonRecentViewHolder extends RecyclerViewHolder<BaseQuickAdapter, BaseViewHolder, RecentContact> {
    protected HeadImageView imgHead;
    protected ImageView img_head_icon;
    protected TextView tvNickname;
    protected TextView tvMessage;
    protected TextView tvDatetime;
    protected TextView tvUnread;

    CommonRecentViewHolder(BaseQuickAdapter adapter) {
        super(adapter);
    }

    @Override
    public void convert(BaseViewHolder holder, RecentContact recent, int position, boolean isScrolling) {
        imgHead = holder.getView(R.id.img_head);
        img_head_icon = holder.getView(R.id.img_head_icon);
        tvNickname = holder.getView(R.id.tv_nickname);
        tvMessage = holder.getView(R.id.tv_message);
        tvDatetime = holder.getView(R.id.tv_date_time);
        tvUnread = holder.getView(R.id.unread_number_tip);
        holder.addOnClickListener(R.id.img_head);

        boolean isTeam = recent.getSessionType() == SessionTypeEnum.Team;
        if (isTeam) {
            imgHead.loadTeamIconByTeam(NimUIKit.getTeamProvider().getTeamById(recent.getContactId()));
        } else {
            imgHead.loadBuddyAvatar(recent.getContactId());
        }
        loadHeadIcon(recent, isTeam);
        tvNickname.setText(UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()));
        tvMessage.setText(getContent(recent));
        tvDatetime.setText(recent.getTime() == 0 ? "" : TimeUtil.getTimeShowString(recent.getTime(), true));
        updateNewIndicator(recent);
    }

    /** The small mark beside the avatar; none here. */
    protected void loadHeadIcon(RecentContact recent, boolean isTeam) {
        img_head_icon.setVisibility(View.GONE);
    }

    protected void updateNewIndicator(RecentContact recent) {
        int unread = recent.getUnreadCount();
        tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        tvUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
    }

    /** The last message in words: the screen's words for custom messages and tips, else the kit's. */
    protected String getContent(RecentContact recent) {
        RecentContactsCallback callback = getAdapter() instanceof RecentContactAdapter ? ((RecentContactAdapter) getAdapter()).getCallback() : null;
        String digest = null;
        if (callback != null && recent.getMsgType() == MsgTypeEnum.custom) {
            digest = callback.getDigestOfAttachment(recent, recent.getAttachment());
        } else if (callback != null && recent.getMsgType() == MsgTypeEnum.tip) {
            digest = callback.getDigestOfTipMsg(recent);
        }
        if (TextUtils.isEmpty(digest)) digest = NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent);
        return digest == null ? "" : digest;
    }
}
