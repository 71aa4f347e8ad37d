package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/** A message this version cannot show: a tip saying so. */
public class MsgViewHolderUnknown extends MsgViewHolderTip {
    public MsgViewHolderUnknown(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void bindContentView() {
        notificationTextView.setText(com.netease.nim.uikit.R.string.nim_message_unknown);
    }
}
