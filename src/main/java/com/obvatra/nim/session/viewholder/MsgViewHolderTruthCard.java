/*
 * Shows a truth-card message that uses the attachment's userIcon both as a cropped, rounded card
 * background and as the avatar, and opens the sender's profile on tap. Images are loaded in
 * inflateContentView while bindContentView is empty, and both bubble backgrounds return 0.
 */
package com.obvatra.nim.session.viewholder;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.obvatra.nim.R;
import com.obvatra.nim.session.extension.TruthCardAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.impl.NimUIKitImpl;

public class MsgViewHolderTruthCard extends MsgViewHolderBase {
    public MsgViewHolderTruthCard(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.sg_nim_message_item_truth_card;
    }

    @Override
    protected void inflateContentView() {
        ImageView imgTruthCard = (ImageView) findViewById(R.id.iv_truth_card_bg);
        if (message.getAttachment() != null) {
            TruthCardAttachment attachment = ((TruthCardAttachment) message.getAttachment());
            // Without a userIcon neither image is loaded, so both views keep whatever they already
            // showed.
            if (attachment != null && attachment.userIcon != null) {

                // Loads userIcon with GlideImageLoader's getOption(true) and two transformations,
                // the second of which is given 10dp converted to pixels.
                Glide.with(imgTruthCard)
                        .asBitmap()
                        .load(attachment.userIcon)
                        .apply(GlideImageLoader.INSTANCE.getOption(true)
                                .transform(new Transformation[]{new CenterCrop(), new RoundedCorners(AppUtils.dipToPx(10.0F))}))
                        .into(imgTruthCard);

                // The avatar loads the same userIcon through HeadImageView rather than the Glide
                // request above.
                HeadImageView imgAvatar = (HeadImageView) findViewById(R.id.iv_user_avatar);
                imgAvatar.loadAvatar(attachment.userIcon);
            }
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
        // A tap does nothing when the sender account is empty; otherwise the whole message is
        // passed to the provider together with false and 1.
        if (!TextUtils.isEmpty(message.getFromAccount())) {
            NimUIKitImpl.getSugarAppProvider().enterUserProfileFromTruthCard(context, message, false, 1);
        }
    }
}
