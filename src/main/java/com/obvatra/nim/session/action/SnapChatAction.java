package com.obvatra.nim.session.action;

import com.obvatra.nim.R;
import com.obvatra.nim.session.extension.FireImageAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.actions.PickMediaAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * Input-panel action that sends a picked picture as a burn-after-reading picture: the app provider uploads it and
 * has the server make its item, which goes out as a fire-image message.
 */
public class SnapChatAction extends PickMediaAction {

    public SnapChatAction() {
        super(R.drawable.message_plus_snap_selector, R.string.input_panel_snapchat, "image/*");
    }

    @Override
    protected void onPicked(File file) {
        NimUIKit.getSugarAppProvider().fireImagePicked(getActivity(), getAccount(), file, item -> {
            FireImageAttachment attachment = new FireImageAttachment();
            attachment.setImageData(item);
            IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), "阅后即焚", attachment);
            sendMessage(message);
        });
    }
}
