package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

/** A row showing a picture: the file on the device when there, else the remote one. */
public abstract class MsgViewHolderThumbBase extends MsgViewHolderBase {
    protected MsgThumbImageView thumbnail;

    public MsgViewHolderThumbBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /** The picture to show for a file on this device (e.g. a video's first frame). */
    protected abstract String thumbFromSourceFile(String path);

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_picture;
    }

    @Override
    protected void inflateContentView() {
        thumbnail = (MsgThumbImageView) findViewById(R.id.message_item_thumb_thumbnail);
    }

    @Override
    protected void bindContentView() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        int edge = (int) (0.4375 * ScreenUtil.screenWidth);
        String path = attachment.getPath() == null ? null : thumbFromSourceFile(attachment.getPath());
        if (path != null && new java.io.File(path).exists()) {
            thumbnail.loadAsPath(path, edge, edge, maskBg(), attachment.getExtension());
        } else if (thumbUrl(attachment) != null) {
            thumbnail.loadNetImage(thumbUrl(attachment), R.drawable.nim_default_img_failed, maskBg());
        } else {
            thumbnail.loadAsResource(R.drawable.nim_default_img_failed, edge, edge, maskBg());
        }
    }

    /** The remote picture (a picture's own file; a video's picture). */
    protected String thumbUrl(FileAttachment attachment) {
        return attachment.getUrl();
    }

    protected int maskBg() {
        return 0;
    }
}
