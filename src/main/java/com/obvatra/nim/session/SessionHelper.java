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
import com.netease.nim.uikit.common.ui.popupmenu.PopupMenuItem;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;

/**
 * Sets up the chat screens (the custom messages, their rows, the app's buttons of the "more"
 * panel and of a private chat's title bar) and opens P2P and team chats.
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
        if (team) {
            customization.actions.add(new TruthCardAction(false));
        } else {
            customization.buttons = new ArrayList<>();
            customization.buttons.add(new CreateTeamButton());
        }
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
