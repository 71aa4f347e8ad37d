package com.netease.nim.uikit.business.session.viewholder;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** A video: its cover (the first frame, made once from the file on this device) and its length; a tap plays it. */
public class MsgViewHolderVideo extends MsgViewHolderThumbBase {
    private TextView durationLabel;

    public MsgViewHolderVideo(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_video;
    }

    @Override
    protected void inflateContentView() {
        super.inflateContentView();
        durationLabel = (TextView) findViewById(R.id.message_item_video_duration);
    }

    @Override
    protected void bindContentView() {
        super.bindContentView();
        durationLabel.setText(TimeUtil.secToTime((int) (((VideoAttachment) message.getAttachment()).getDuration() / 1000)));
    }

    @Override
    protected void onItemClick() {
        NimUIKit.getSugarAppProvider().playVideo(context, message, false);
    }

    @Override
    protected String thumbFromSourceFile(String path) {
        String thumb = ((VideoAttachment) message.getAttachment()).getThumbPathForSave();
        if (new File(thumb).exists()) return thumb;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) return null;
            try (OutputStream out = new FileOutputStream(thumb)) {
                return frame.compress(Bitmap.CompressFormat.JPEG, 90, out) ? thumb : null;
            }
        } catch (Exception e) {
            // not a readable video: no cover
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }

    @Override
    protected String thumbUrl(FileAttachment attachment) {
        return ((VideoAttachment) attachment).getThumbUrl();
    }
}
