/*
 * Lets a user post a red packet from the chat input panel. Muted users see only the mute text.
 * Others enter the red packet flow, and when that flow reports a posted packet through the
 * callback, a custom message is built for the current session and sent. The message carries a
 * RedPacketAttachment with that title and id.
 */
package com.obvatra.nim.session.action;

import com.ch.base.utils.ToastUtils;
import com.obvatra.nim.R;
import com.obvatra.nim.app.NimCreator;
import com.obvatra.nim.redpacket.RedPacketCallback;
import com.obvatra.nim.session.extension.RedPacketAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class RedPacketAction extends BaseAction {


    public RedPacketAction() {
        super(R.drawable.message_plus_redpacket_selector, R.string.input_panel_redpacket);

    }

    @Override
    public void onClick() {
        if (NimUIKit.getSugarAppProvider().isMute())
            ToastUtils.showShort(NimUIKit.getSugarAppProvider().muteStr());
        else
            NimCreator.getNimFlow().enterRedPacketPost(getActivity(), getAccount(), getSessionType(), new RedPacketCallback() {
            @Override
            public void onRedPacketPost(String title, String redPacketId) {
                // The two-argument constructor starts the packet state at avaliable.
                RedPacketAttachment attachment = new RedPacketAttachment(title, redPacketId);
                IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), "红包",
                        attachment);
                // Sending happens inside the callback, so no message goes out unless the flow
                // reports a post.
                sendMessage(message);
            }
        });
    }

    @Override
    public boolean onLongClick() {
        return false;
    }

}
