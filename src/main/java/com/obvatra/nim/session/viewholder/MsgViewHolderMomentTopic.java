/*
 * Shows a shared moment topic as a card with the topic name, an optional sub line and an icon, and
 * opens that topic when tapped. The card is filled in inflateContentView, while bindContentView is
 * empty. A tap copies id, name, icon and cmsRecommend into a MomentTopicEntity and passes it to
 * the app provider's jumpMomentTopic.
 */
package com.obvatra.nim.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ch.base.utils.glide.GlideImageLoader;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.obvatra.nim.R;
import com.obvatra.nim.session.extension.MomentTopicAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.entity.MomentTopicEntity;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderMomentTopic extends MsgViewHolderBase {

    public MsgViewHolderMomentTopic(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.sg_nim_message_item_moment_topic;
    }

    @Override
    protected void inflateContentView() {
        TextView tv_moment_topic = (TextView) findViewById(R.id.tv_moment_topic);
        TextView tv_moment_topic_sub = (TextView) findViewById(R.id.tv_moment_topic_sub);
        ImageView iv_moment_topic_icon = (ImageView) findViewById(R.id.iv_moment_topic_icon);
        if (message.getAttachment() != null) {
            // The card text and icon come straight from the attachment's fields.
            MomentTopicAttachment attachment = (MomentTopicAttachment) message.getAttachment();
            if (TextUtils.isEmpty(attachment.name)) {
                tv_moment_topic.setText("");
            } else {
                // A name such as Travel is shown as #Travel#; an empty or null name clears the
                // text.
                tv_moment_topic.setText("#" + attachment.name + "#");
            }
            // An empty sub line is hidden entirely, so it takes up no space on the card.
            if (TextUtils.isEmpty(attachment.subInfo)) {
                tv_moment_topic_sub.setText("");
                tv_moment_topic_sub.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tv_moment_topic_sub, View.GONE);
            } else {
                tv_moment_topic_sub.setText(attachment.subInfo);
                tv_moment_topic_sub.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tv_moment_topic_sub, View.VISIBLE);
            }
            GlideImageLoader.INSTANCE.loadImageWithDefault(iv_moment_topic_icon.getContext(), attachment.icon, R.drawable.img_hashtagtitlemark, iv_moment_topic_icon);
        }
    }

    @Override
    protected void bindContentView() {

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
    protected void onItemClick() {
        if (message.getAttachment() != null) {
            // A tap on any other attachment type does nothing.
            if (message.getAttachment() instanceof MomentTopicAttachment) {
                MomentTopicEntity entity = new MomentTopicEntity();
                MomentTopicAttachment attachment = (MomentTopicAttachment) message.getAttachment();

                entity.id = attachment.id;
                entity.name = attachment.name;
                entity.icon = attachment.icon;
                // Only these four fields are copied; subInfo is used for display and is not passed
                // on.
                entity.cmsRecommend = attachment.cmsRecommend;

                NimUIKit.getSugarAppProvider().jumpMomentTopic(context, entity);
            }
        }
    }
}
