package com.netease.nim.uikit.business.session.actions;

import android.media.MediaMetadataRetriever;
import com.netease.nim.uikit.R;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import java.io.File;

/** Sends a video with its length and size. */
public class VideoAction extends PickMediaAction {
    public VideoAction() {
        super(R.drawable.nim_message_plus_video_selector, R.string.input_panel_video, "video/*");
    }

    @Override
    protected void onPicked(File file) {
        long duration = 0;
        int width = 0;
        int height = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(file.getPath());
            duration = parse(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = (int) parse(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = (int) parse(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // not a readable video: sent without its metadata
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
        sendMessage(MessageBuilder.createVideoMessage(getAccount(), getSessionType(), file, duration, width, height, file.getName()));
    }

    private static long parse(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
