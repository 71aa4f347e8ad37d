/*
 * Shows a centred plain tip whose text comes from TipMsgAttachemt.tipString, hiding the whole item
 * row when there is no text; read receipts are hidden.
 */
package com.obvatra.nim.session.viewholder;

import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.obvatra.nim.session.extension.TipMsgAttachemt;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderTipMsg extends MsgViewHolderTip {

    TipMsgAttachemt attachment;

    public MsgViewHolderTipMsg(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void bindContentView() {
        // Starts empty so that a missing attachment or an empty tipString leads to the row being
        // hidden below.
        String tipStr = "";
        if (message.getAttachment() instanceof TipMsgAttachemt) {
            attachment = (TipMsgAttachemt) message.getAttachment();
        }
        if (attachment != null && !TextUtils.isEmpty(attachment.tipString)) {
            tipStr = attachment.tipString;
        }

        handleTextNotification(tipStr);
        // Visibility is set on every bind, so a row hidden for an empty tip is shown again when
        // the holder is reused for a message with text.
        int visibility = TextUtils.isEmpty(tipStr) ? View.GONE : View.VISIBLE;
        msgItemRoot.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(msgItemRoot, visibility);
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
