/*
 * Builds the centred tip shown after a red packet is claimed. It chooses between a "you claimed",
 * a "you claimed X's" and an "X claimed yours" text using the attachment's isGetDone flag, the
 * message direction, and whether the attachment names a sender. In team sessions the other party's
 * name comes from the vest group info; elsewhere it comes from the user info provider and the
 * controller's show-name lookup. The text goes through MoonUtil so emoji and tags are recognised,
 * and the read receipt and alert button are hidden.
 */
package com.obvatra.nim.session.viewholder;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.obvatra.nim.app.NimCreator;
import com.obvatra.nim.session.extension.RedPacketTipAttachment;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.GroupItemVO;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class MsgViewHolderRedPacketTip extends MsgViewHolderBase {
    protected TextView notificationTextView;

    RedPacketTipAttachment redPacketTip;

    public MsgViewHolderRedPacketTip(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_notification;
    }

    @Override
    protected void inflateContentView() {
        notificationTextView = (TextView) view.findViewById(R.id.message_item_notification_label);
    }

    @Override
    protected void bindContentView() {
        // Stays the fixed fallback text unless the attachment is a RedPacketTipAttachment with
        // isGetDone set, so a tip with isGetDone false also shows the fallback.
        String tipStr = "未知通知提醒";
        if (message.getAttachment() instanceof RedPacketTipAttachment) {
            redPacketTip = (RedPacketTipAttachment) message.getAttachment();
            GroupItemVO vestGroup = null;
            // Vest info is looked up only for team sessions, so vestGroup stays null in P2P and
            // the name comes from the user provider.
            if (message.getSessionType() == SessionTypeEnum.Team) {
                vestGroup = NimUIKit.getSugarAppProvider().getVestInfo(message.getSessionId());
            }

            if (redPacketTip.isGetDone) {
                if (message.getDirect() == MsgDirectionEnum.Out) {
                    // An empty sendPacketId gives the generic claimed text with no name.
                    if (TextUtils.isEmpty(redPacketTip.sendPacketId)) {
                        tipStr = "你领取了红包";
                    } else {
                        String target = "";
                        if (vestGroup != null) {
                            // In a vest group the name is the group's other user relative to the
                            // current account, with a fixed placeholder when there is none.
                            if (vestGroup.getOtherUser(NimUIKit.getAccount()) != null) {
                                target = vestGroup.getOtherUser(NimUIKit.getAccount()).getShowName();
                            } else {
                                target = "对方";
                            }
                        } else {
                            UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(redPacketTip.sendPacketId);
                            target = NimCreator.getNimController().getUserShowName(redPacketTip.sendPacketId, userInfo.getName());
                        }

                        // An empty resolved name also falls back to the nameless text, so the
                        // sentence never has an empty name slot.
                        if (!TextUtils.isEmpty(target)) {
                            tipStr = "你领取了" + target + "的红包";
                        } else {
                            tipStr = "你领取了红包";
                        }
                    }
                } else {
                    String target = "";
                    if (vestGroup != null) {
                        if (vestGroup.getOtherUser(NimUIKit.getAccount()) != null) {
                            target = vestGroup.getOtherUser(NimUIKit.getAccount()).getShowName();
                        } else {
                            target = "对方";
                        }
                    } else {
                        // For an incoming tip, the claimer is the message's sender account rather
                        // than sendPacketId.
                        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(message.getFromAccount());
                        target = NimCreator.getNimController().getUserShowName(message.getFromAccount(), userInfo.getName());
                    }

                    tipStr = target + "领取了你的红包";
                }
            }
        }
        handleTextNotification(tipStr);
    }


    private void handleTextNotification(String text) {
        // ALIGN_BOTTOM aligns emoji image spans to the bottom of the text line.
        MoonUtil.identifyFaceExpressionAndATags(context, notificationTextView, text, ImageSpan.ALIGN_BOTTOM);
        notificationTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected void setReadReceipt() {
        readReceiptTextView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(readReceiptTextView, View.GONE);
        alertButton.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(alertButton, View.GONE);
    }
}
