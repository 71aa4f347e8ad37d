/*
 * Shows a burn-after-reading image taken from a FireImageAttachment, with an icon and caption that
 * switch between the unread and burned states. bindContentView copies the locally stored
 * "isLoaclFired" flag into the attachment's SGFireImageItem, and onItemClick passes that item to
 * the app provider's viewer. When the viewer reports the image fired, the flag is written back to
 * the local extension and saved through MsgService. The adapter is then refreshed, so the next
 * bind shows the burned state.
 */
package com.obvatra.nim.session.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ch.base.utils.CommonUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.obvatra.nim.R;
import com.obvatra.nim.session.extension.FireImageAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.callback.SGFireImageWatchCallback;
import com.netease.nim.uikit.app.model.SGFireImageItem;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderThumbBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.HashMap;
import java.util.Map;

public class MsgViewHolderFireImage extends MsgViewHolderThumbBase {
    private ImageView message_item_fire_icon;
    private TextView message_item_fire_text;
    /**
     * Item taken from the bound attachment; it is null for other attachment types or a missing
     * item, and then a click does nothing.
     */
    private SGFireImageItem mFireImageItem;

    public MsgViewHolderFireImage(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_fire_image;
    }

    @Override
    protected void inflateContentView() {
        super.inflateContentView();
        message_item_fire_icon = (ImageView) findViewById(R.id.message_item_fire_icon);
        message_item_fire_text = (TextView) findViewById(R.id.message_item_fire_text);
    }

    @Override
    protected String thumbFromSourceFile(String path) {
        return path;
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
    protected void bindContentView() {
        boolean isLoaclFired = CommonUtils.getValue(message.getLocalExtension(), "isLoaclFired", false);
        // The item is reset first so that a holder showing a new message never keeps the previous
        // item.
        mFireImageItem = null;
        if (message.getAttachment() instanceof FireImageAttachment) {
            try {
                mFireImageItem = ((FireImageAttachment) message.getAttachment()).fireImageItem;
                // If the attachment has no item, this line throws, the catch logs it and
                // mFireImageItem stays null, which selects the failed-image branch below.
                mFireImageItem.fired = isLoaclFired;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mFireImageItem != null) {
            message_item_fire_icon.setVisibility(View.VISIBLE);
            message_item_fire_text.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(message_item_fire_text, View.VISIBLE);
            // Forces a square thumbnail of getImageEdge() pixels before the network image loads.
            thumbnail.getLayoutParams().width = thumbnail.getLayoutParams().height = getImageEdge();
            thumbnail.loadNetImage(mFireImageItem.furUrl, R.drawable.mp_img_holdtoview, maskBg());
            thumbnail.setOverlayColor(mFireImageItem.getDisplayFiredColor());
            if (mFireImageItem != null && mFireImageItem.fired) {
                message_item_fire_icon.setImageResource(R.drawable.ic_pic_burned);
                message_item_fire_text.setText("照片已焚毁");
            } else {
                message_item_fire_icon.setImageResource(R.drawable.ic_pic_burn);
                message_item_fire_text.setText("阅后即焚照片");
            }
        } else {
            // Without an item, the failed-image drawable is shown and both fire views are hidden.
            thumbnail.loadAsResource(R.drawable.nim_default_img_failed, maskBg());
            message_item_fire_icon.setVisibility(View.GONE);
            message_item_fire_text.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(message_item_fire_text, View.GONE);
        }

    }

    @Override
    protected void onItemClick() {
        if (mFireImageItem != null) {
            NimUIKit.getSugarAppProvider().watchFireImage(context, mFireImageItem, new SGFireImageWatchCallback() {
                @Override
                public void onImageFired(SGFireImageItem fireImageItem) {
                    // The callback's state is copied onto the bound item, so a click before the
                    // rebind already sees it.
                    mFireImageItem.fired = fireImageItem.fired;
                    Map<String, Object> localExtension = message.getLocalExtension();
                    if (localExtension == null) {
                        localExtension = new HashMap<String, Object>();
                    }
                    localExtension.put("isLoaclFired", fireImageItem.fired);
                    message.setLocalExtension(localExtension);
                    NIMClient.getService(MsgService.class).updateIMMessage(message);
                    // Refreshing the whole adapter binds this holder again, and that bind reads
                    // the saved flag and switches the icon and caption.
                    getAdapter().notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Uses the same 0.4375 screen-width ratio as the other fire holder; a 720 px screen gives 315.
     */
    public static int getImageEdge() {
        return (int) (0.4375 * ScreenUtil.screenWidth);
    }

}
