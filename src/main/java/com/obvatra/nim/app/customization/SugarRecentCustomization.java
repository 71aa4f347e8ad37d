/*
 * Builds the preview line shown for a recent conversation from the class of its last message's
 * attachment, and hands anything unmatched to the parent class. The single override tests
 * attachment classes in a fixed order and returns a fixed tag, a field taken from the attachment,
 * or a sentence built around a display name. For red-packet tip messages, the other party's name
 * comes from the group info provider in team sessions. In other sessions it comes from the user
 * info provider plus the controller's display-name lookup. The current NimUIKit account decides
 * whether the text is phrased for the sender or the receiver.
 */
package com.obvatra.nim.app.customization;

import android.text.TextUtils;

import com.obvatra.nim.app.NimCreator;
import com.obvatra.nim.session.extension.CandyAttachment;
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
import com.obvatra.nim.session.extension.VoiceCallAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.GroupItemVO;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.customization.DefaultRecentCustomization;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class SugarRecentCustomization extends DefaultRecentCustomization {

    @Override
    public String getDefaultDigest(RecentContact recent) {
        // A message without an attachment skips every branch and reaches the parent digest at the
        // end.
        if(recent.getAttachment() != null){
            if(recent.getAttachment() instanceof RedPacketTipAttachment){
                RedPacketTipAttachment attachment = (RedPacketTipAttachment) recent.getAttachment();
                GroupItemVO myGroupVO = null;
                // Group info is fetched only for team sessions, and a non-null result switches
                // both name lookups below to the group's data.
                if(recent.getSessionType() == SessionTypeEnum.Team){
                    myGroupVO = NimUIKit.getSugarAppProvider().getVestInfo(recent.getContactId());
                }
                // A tip that is not marked done shows a generic label and needs no name lookup.
                if(attachment.isGetDone){
                    //消息发送者是自己
                    if(recent.getFromAccount().equals(NimUIKit.getAccount())){
                        // With no packet sender id there is no one to name, so the sentence omits
                        // the name.
                        if(TextUtils.isEmpty(attachment.sendPacketId)){
                            return "你领取了红包";
                        }
                        String showName = "";
                        if(myGroupVO != null){
                            // getOtherUser is called twice with the current account; if it returns
                            // null, the placeholder "对方" is used instead.
                            if(myGroupVO.getOtherUser(NimUIKit.getAccount()) != null)
                                showName = myGroupVO.getOtherUser(NimUIKit.getAccount()).getShowName();
                            else
                                showName = "对方";
                        } else {
                            // The packet sender is looked up by sendPacketId, and that user's raw
                            // name is passed to the controller, which picks the name to show.
                            UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(attachment.sendPacketId);
                            if(userInfo != null){
                                showName = NimCreator.getNimController().getUserShowName(attachment.sendPacketId, userInfo.getName());
                            } else {
                                showName = "对方";
                            }
                        }
                        // The chosen name can still be empty if the group or controller returns
                        // one, so fall back to the sentence without a name.
                        if(!TextUtils.isEmpty(showName)){
                            return "你领取了" + showName + "的红包";
                        } else {
                            return "你领取了红包";
                        }
                    } else {
                        // Here someone else sent the tip, so the name comes from the message's
                        // from-account rather than from sendPacketId.
                        String showName = "";
                        if(myGroupVO != null){
                            if(myGroupVO.getOtherUser(NimUIKit.getAccount()) != null)
                                showName = myGroupVO.getOtherUser(NimUIKit.getAccount()).getShowName();
                            else
                                showName = "对方";
                        } else {
                            UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(recent.getFromAccount());
                            if(userInfo != null){
                                showName = NimCreator.getNimController().getUserShowName(recent.getFromAccount(), userInfo.getName());
                            } else {
                                showName = "对方";
                            }
                        }
                        // Unlike the branch above there is no empty check, so an empty name yields
                        // a sentence that starts with the verb.
                        return showName + "领取了你的红包";
                    }
                } else {
                    return "红包消息";
                }
            } else if(recent.getAttachment() instanceof RedPacketAttachment){
                return "[红包消息]";
            } else if (recent.getAttachment() instanceof ShareMomentAttachment) {
                // The comparison is exact and case-sensitive; a null from is treated as not equal
                // and gets the share label.
                return TextUtils.equals("vest", ((ShareMomentAttachment) recent.getAttachment()).from) ? "[马甲私聊]" : "[分享显摆]";
            } else if (recent.getAttachment() instanceof TipMsgAttachemt) {
                TipMsgAttachemt attachment = (TipMsgAttachemt) recent.getAttachment();
                // An empty tipString gives an empty digest rather than the parent's default text.
                return attachment != null && !TextUtils.isEmpty(attachment.tipString) ? attachment.tipString : "";
            } else if (recent.getAttachment() instanceof NotifierMsgAttachemt) {
                NotifierMsgAttachemt attachment = (NotifierMsgAttachemt) recent.getAttachment();
                // Only a present notifier object with notiType 1 shows its own text; every other
                // case gets the generic system-notice tag.
                return attachment.notifierMsgObj != null && attachment.notifierMsgObj.notiType == 1 ?
                        attachment.notifierMsgObj.getMyNotiText().toString() : "[自定义系统通知]";
            } else if (recent.getAttachment() instanceof SnapChatAttachment) {
                return "[阅后即焚]";
            } else if (recent.getAttachment() instanceof TruthCardAttachment) {
                return "[真相卡]";
            } else if(recent.getAttachment() instanceof LovePointAttachment){
                return "[爱情观]";
            } else if(recent.getAttachment() instanceof EventTipsAttachment) {
                // The event's content is returned unchanged.
                return ((EventTipsAttachment)recent.getAttachment()).content;
            } else if (recent.getAttachment() instanceof AVChatAttachment) {
                AVChatAttachment attachment = (AVChatAttachment) recent.getAttachment();
                // Only these four record states are mapped; any other state falls out of the chain
                // and reaches the parent digest.
                if (attachment.getState() == AVChatRecordState.Canceled) {
                    return "[连麦] 已取消";
                } else if (attachment.getState() == AVChatRecordState.Success) {
                    // The duration is formatted by TimeUtil.secToTime before it is appended.
                    return "[连麦] 连麦时长 " + TimeUtil.secToTime(attachment.getDuration());
                } else if (attachment.getState() == AVChatRecordState.Rejected) {
                    return "[连麦] 已拒绝";
                } else if (attachment.getState() == AVChatRecordState.Missed) {
                    return "[连麦] 等待接受";
                }
            } else if (recent.getAttachment() instanceof VoiceCallAttachment) {
                VoiceCallAttachment attachment = (VoiceCallAttachment) recent.getAttachment();
                // Only the type strings cancel, refuse and hungup produce text; any other type
                // gives an empty digest.
                switch (attachment.type) {
                    case "cancel":
                        // With no current account the neutral wording is used; otherwise the
                        // sender sees "已取消" and the other side sees "对方已取消".
                        return NimUIKit.getAccount() == null? "[连麦] 已取消" :
                                recent.getFromAccount().equals(NimUIKit.getAccount())? "[连麦] 已取消" :"[连麦] 对方已取消";
                    case "refuse":
                        // This reverses the cancel case: when the current account sent the
                        // message, the text says the other side refused.
                        return NimUIKit.getAccount() == null? "[连麦] 已拒绝" :
                                recent.getFromAccount().equals(NimUIKit.getAccount())? "[连麦] 对方已拒绝" :"[连麦] 已拒绝";
                    case "hungup":
                        // time is appended as stored, without the formatting used for the record
                        // duration above.
                        return "[连麦] 连麦时长 " + attachment.time;
                    default:
                        return "";
                }
            } else if(recent.getAttachment() instanceof CandyAttachment){
                return "[糖果消息]";
            } else if(recent.getAttachment() instanceof FireImageAttachment){
                // Fire images reuse the same label as snap-chat messages.
                return "[阅后即焚]";
            } else if(recent.getAttachment() instanceof TeamInviteAttachment){
                return "[群聊邀请]";
            } else if (recent.getAttachment() instanceof MomentTopicAttachment) {
                return "[分享话题]";
            }
        }
        // Reached for a missing attachment, an unlisted attachment class, or an unmapped call
        // state.
        return super.getDefaultDigest(recent);
    }
}
