package com.obvatra.nim.session.action;

import com.obvatra.nim.R;
import com.obvatra.nim.session.extension.SnapChatAttachment;
import com.netease.nim.uikit.business.session.actions.PickMediaAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * Input-panel action that sends a picked picture as a burn-after-reading (snap chat) message.
 */
public class SnapChatAction extends PickMediaAction {

    public SnapChatAction() {
        super(R.drawable.message_plus_snap_selector, R.string.input_panel_snapchat, "image/*");
    }

    @Override
    protected void onPicked(File file) {
        SnapChatAttachment attachment = new SnapChatAttachment();
        attachment.setPath(file.getPath());
        attachment.setDisplayName(file.getName());
        IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), "阅后即焚", attachment);
        sendMessage(message);
    }
}
