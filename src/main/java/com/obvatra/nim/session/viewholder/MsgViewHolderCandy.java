/*
 * Renders a candy message as two images with no side background and turns a tap on the refresh
 * image into a local "com.startAnimation" broadcast, sent only while BaseMessageActivity.isStart
 * is false.
 */
package com.obvatra.nim.session.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.ch.base.LocalBroadcasts;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.obvatra.nim.R;
import com.obvatra.nim.session.extension.CandyAttachment;
import com.netease.nim.uikit.business.session.activity.BaseMessageActivity;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderCandy extends MsgViewHolderBase {

    private ImageView message_item_refresh;
    private ImageView message_item_candy;

    public MsgViewHolderCandy(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_candy;
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void inflateContentView() {
        // The views are looked up once per inflate and reused by every later bind.
        message_item_refresh = (ImageView) findViewById(R.id.message_item_refresh);
        message_item_candy = (ImageView) findViewById(R.id.message_item_candy);
    }

    @Override
    protected void bindContentView() {
        // The listener is attached only for a CandyAttachment; for any other attachment the
        // refresh image keeps whatever listener it already had.
        if (message.getAttachment() instanceof CandyAttachment) {
            message_item_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    onItemClick();
                }
            });
        }
    }

    @Override
    protected void onItemClick() {
        // The static isStart flag gates the broadcast, so a tap while it is set sends nothing.
        if (!BaseMessageActivity.isStart) {
            LocalBroadcasts.sendAction("com.startAnimation");
        }
    }
}
