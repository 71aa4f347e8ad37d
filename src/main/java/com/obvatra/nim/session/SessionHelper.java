package com.obvatra.nim.session;

import android.content.Context;
import android.view.View;

import com.obvatra.nim.R;
import com.obvatra.nim.session.action.CandyAction;
import com.obvatra.nim.session.action.RedPacketAction;
import com.obvatra.nim.session.action.SnapChatAction;
import com.obvatra.nim.session.action.TruthCardAction;
import com.obvatra.nim.session.extension.CandyAttachment;
import com.obvatra.nim.session.extension.CustomAttachParser;
import com.obvatra.nim.session.extension.EventTipsAttachment;
import com.obvatra.nim.session.extension.FireImageAttachment;
import com.obvatra.nim.session.extension.LovePointAttachment;
import com.obvatra.nim.session.extension.MomentTopicAttachment;
import com.obvatra.nim.session.extension.NotifierMsgAttachemt;
import com.obvatra.nim.session.extension.RedPacketAttachment;
import com.obvatra.nim.session.extension.RedPacketTipAttachment;
import com.obvatra.nim.session.extension.ShareMomentAttachment;
import com.obvatra.nim.session.extension.SnapChatAttachment;
import com.obvatra.nim.session.extension.TeamInviteAttachment;
import com.obvatra.nim.session.extension.TipMsgAttachemt;
import com.obvatra.nim.session.extension.TruthCardAttachment;
import com.obvatra.nim.session.sugar.SugarSessionHelper;
import com.obvatra.nim.session.viewholder.MsgViewHolderCandy;
import com.obvatra.nim.session.viewholder.MsgViewHolderEventTips;
import com.obvatra.nim.session.viewholder.MsgViewHolderFire;
import com.obvatra.nim.session.viewholder.MsgViewHolderFireImage;
import com.obvatra.nim.session.viewholder.MsgViewHolderMomentTopic;
import com.obvatra.nim.session.viewholder.MsgViewHolderNotifierMsg;
import com.obvatra.nim.session.viewholder.MsgViewHolderRedPacket;
import com.obvatra.nim.session.viewholder.MsgViewHolderRedPacketTip;
import com.obvatra.nim.session.viewholder.MsgViewHolderShareMoment;
import com.obvatra.nim.session.viewholder.MsgViewHolderTeamInvite;
import com.obvatra.nim.session.viewholder.MsgViewHolderTipMsg;
import com.obvatra.nim.session.viewholder.MsgViewHolderTruthCard;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ui.popupmenu.PopupMenuItem;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;

/**
 * Sets up the chat screens (the custom messages, their rows, the app's buttons of the "more"
 * panel and of a chat's title bar) and opens P2P and team chats.
 */
public class SessionHelper {

    /**
     * What the app does for the entries of a chat's more-menu.
     */
    public interface ISessionHelperCallback {
        void onMoreMenuClick(PopupMenuItem item);

        void onUserBlack(boolean isBlack, PopupMenuItem item);

        void exitAliasSession(PopupMenuItem item);

        void createTeamFromP2P(PopupMenuItem item);
    }

    /**
     * The app's handler of the more-menu entries of a chat.
     */
    private static ISessionHelperCallback sessionHelperCallback;

    public static void init(ISessionHelperCallback callback) {
        sessionHelperCallback = callback;
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        registerViewHolders();
        NimUIKit.setCommonP2PSessionCustomization(customization(false));
        NimUIKit.setCommonTeamSessionCustomization(customization(true));
    }

    /**
     * The app's buttons of a chat's "more" panel: burn-after-reading pictures, red packets and candy;
     * a team (an alias chat) also offers the truth card, which the app switches on for aliases.
     */
    private static SessionCustomization customization(boolean team) {
        SessionCustomization customization = new SessionCustomization();
        customization.actions = new ArrayList<>();
        customization.actions.add(new SnapChatAction());
        customization.actions.add(new RedPacketAction());
        customization.actions.add(new CandyAction());
        customization.buttons = new ArrayList<>();
        if (team) {
            customization.actions.add(new TruthCardAction(false));
        } else {
            customization.buttons.add(new CreateTeamButton());
        }
        customization.buttons.add(new MoreButton(team ? SessionTypeEnum.Team : SessionTypeEnum.P2P));
        return customization;
    }

    /** A private chat's title-bar 创建群聊: a team with the other user, made by the app (createTeamFromP2P). */
    private static class CreateTeamButton extends SessionCustomization.OptionsButton {
        CreateTeamButton() {
            textId = R.string.nim_recent_create_team;
        }

        @Override
        public void onClick(Context context, View view, String sessionId) {
            sessionHelperCallback.createTeamFromP2P(new PopupMenuItem(context, 0, sessionId, SessionTypeEnum.P2P,
                    context.getString(textId), false));
        }
    }

    /** Tags of the more-menu's entries that go to SugarSessionHelper; 5 (举报), 6 (置顶) and 8 (a team's 举报) go to onMoreMenuClick. */
    private static final int TAG_CANCEL = 0, TAG_NOTIFY = 1, TAG_BLACK = 2;

    /**
     * A chat's title-bar 更多: 消息提醒 on or off, 置顶, the blacklist (an alias chat's also 结束对话) and 举报, as a list
     * whose entry tapped goes to its handler.
     */
    private static class MoreButton extends SessionCustomization.OptionsButton {
        private final SessionTypeEnum type;

        MoreButton(SessionTypeEnum type) {
            this.type = type;
            textId = R.string.nim_session_more;
        }

        @Override
        public void onClick(Context context, View view, String sessionId) {
            ArrayList<PopupMenuItem> items = menuItems(context, sessionId, type);
            ArrayList<String> titles = new ArrayList<>();
            for (PopupMenuItem item : items) titles.add(item.getTitle());
            NimUIKit.getSugarAppProvider().showSelectDialog(context, "", "", titles, 2, 0,
                    title -> onMenuClick(items.get(titles.indexOf(title))));
        }
    }

    /** The entries of a private chat, a team's chat or an alias chat (a team whose other member the server names). */
    private static ArrayList<PopupMenuItem> menuItems(Context context, String sessionId, SessionTypeEnum type) {
        boolean notify;
        boolean alias = false;
        if (type == SessionTypeEnum.P2P) {
            notify = NIMClient.getService(FriendService.class).isNeedMessageNotify(sessionId);
        } else {
            Team team = NimUIKit.getTeamProvider().getTeamById(sessionId);
            notify = team == null || team.getMessageNotifyType() != TeamMessageNotifyTypeEnum.Mute;
            alias = NimUIKit.getSugarAppProvider().isInVestList(sessionId) || TeamHelper.getOtherMember(team) != null;
        }
        RecentContact recent = NIMClient.getService(MsgService.class).queryRecentContact(sessionId, type);
        boolean top = recent != null && (recent.getTag() & RecentContactsFragment.RECENT_TAG_STICKY) == RecentContactsFragment.RECENT_TAG_STICKY;
        ArrayList<PopupMenuItem> items = new ArrayList<>();
        items.add(new PopupMenuItem(context, TAG_NOTIFY, sessionId, type, notify ? "关闭消息提醒" : "开启消息提醒", notify));
        items.add(new PopupMenuItem(context, 6, sessionId, type, top ? "取消置顶" : "置顶聊天", notify));
        if (type == SessionTypeEnum.P2P) {
            boolean black = NIMClient.getService(FriendService.class).isInBlackList(sessionId);
            items.add(new PopupMenuItem(context, TAG_BLACK, sessionId, type, black ? "移出黑名单" : "加入黑名单", notify));
        } else if (alias) {
            items.add(new PopupMenuItem(context, TAG_BLACK, sessionId, type, "加入黑名单", notify));
            items.add(new PopupMenuItem(context, TAG_BLACK, sessionId, type, "结束对话", notify));
        }
        items.add(new PopupMenuItem(context, type == SessionTypeEnum.Team && !alias ? 8 : 5, sessionId, type, "举报", notify));
        items.add(new PopupMenuItem(context, TAG_CANCEL, sessionId, type, "取消", notify));
        return items;
    }

    private static void onMenuClick(PopupMenuItem item) {
        if (item.getTag() == TAG_NOTIFY) {
            SugarSessionHelper.popupActionNotifyClick(item);
        } else if (item.getTag() == TAG_BLACK && item.getSessionTypeEnum() == SessionTypeEnum.P2P) {
            SugarSessionHelper.handleP2PBlack(item, sessionHelperCallback);
        } else if (item.getTag() == TAG_BLACK) {
            SugarSessionHelper.handleTeamBlack(item, sessionHelperCallback);
        } else if (item.getTag() != TAG_CANCEL) {
            sessionHelperCallback.onMoreMenuClick(item);
        }
    }

    private static void registerViewHolders() {
        NimUIKit.registerMsgItemViewHolder(SnapChatAttachment.class, MsgViewHolderFire.class);
        NimUIKit.registerMsgItemViewHolder(FireImageAttachment.class, MsgViewHolderFireImage.class);
        NimUIKit.registerMsgItemViewHolder(RedPacketAttachment.class, MsgViewHolderRedPacket.class);
        NimUIKit.registerMsgItemViewHolder(RedPacketTipAttachment.class, MsgViewHolderRedPacketTip.class);
        NimUIKit.registerMsgItemViewHolder(ShareMomentAttachment.class, MsgViewHolderShareMoment.class);
        NimUIKit.registerMsgItemViewHolder(LovePointAttachment.class, MsgViewHolderShareMoment.class);
        NimUIKit.registerMsgItemViewHolder(TipMsgAttachemt.class, MsgViewHolderTipMsg.class);
        NimUIKit.registerMsgItemViewHolder(TruthCardAttachment.class, MsgViewHolderTruthCard.class);
        NimUIKit.registerMsgItemViewHolder(EventTipsAttachment.class, MsgViewHolderEventTips.class);
        NimUIKit.registerMsgItemViewHolder(NotifierMsgAttachemt.class, MsgViewHolderNotifierMsg.class);
        NimUIKit.registerMsgItemViewHolder(CandyAttachment.class, MsgViewHolderCandy.class);
        NimUIKit.registerMsgItemViewHolder(TeamInviteAttachment.class, MsgViewHolderTeamInvite.class);
        NimUIKit.registerMsgItemViewHolder(MomentTopicAttachment.class, MsgViewHolderMomentTopic.class);
    }

    public static void startP2PSession(Context context, String account) {
        NimUIKit.startP2PSession(context, account);
    }

    /**
     * The name is the one the caller shows for the account; the chat screen reads the account's
     * own name from the user info provider.
     */
    public static void startP2PSession(Context context, String account, String name) {
        NimUIKit.startP2PSession(context, account);
    }

    public static void startTeamSession(Context context, String tid) {
        NimUIKit.startTeamSession(context, tid);
    }
}
