/*
 * Renders a centred notifier tip by putting the text from the message's NotifierMsgAttachemt into
 * the label inherited from MsgViewHolderTip, with link taps enabled. A message without notifier
 * data falls back to a fixed text through handleTextNotification, and the read receipt is hidden.
 */
package com.obvatra.nim.session.viewholder;

import android.text.method.LinkMovementMethod;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.obvatra.nim.session.extension.NotifierMsgAttachemt;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderNotifierMsg extends MsgViewHolderTip {

    NotifierMsgAttachemt attachment;

    public MsgViewHolderNotifierMsg(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void bindContentView() {
        if (message.getAttachment() instanceof NotifierMsgAttachemt) {
            attachment = (NotifierMsgAttachemt) message.getAttachment();
        }
        if (attachment != null && attachment.notifierMsgObj != null) {
            notificationTextView.setText(attachment.notifierMsgObj.getMyNotiText());
            // LinkMovementMethod lets clickable spans in the notifier text respond to taps.
            notificationTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            handleTextNotification("未知通知提醒");
        }
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected void setReadReceipt() {
        readReceiptTextView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(readReceiptTextView, View.GONE);
    }
}
