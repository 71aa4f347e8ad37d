package com.obvatra.nim.session.viewholder;

import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;

import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * The app's tip rows: the kit's tip row, whose text may carry emoji and links.
 */
public class MsgViewHolderTip extends com.netease.nim.uikit.business.session.viewholder.MsgViewHolderTip {

    public MsgViewHolderTip(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    protected void handleTextNotification(String text) {
        MoonUtil.identifyFaceExpressionAndATags(context, notificationTextView, text, ImageSpan.ALIGN_BOTTOM);
        notificationTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
