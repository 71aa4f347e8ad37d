package club.brivoza.app.utils;

import android.media.MediaMetadataRetriever;

public class VideoMetadata {

    /**
     * Returns the rotation in degrees from the file's metadata, or 0 when the data source cannot
     * be opened.
     */
    public static int getVideoRotation(String file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int rotation = 0;
        try {
            retriever.setDataSource(file);
        } catch (Exception e) {
            return rotation;
        }
        rotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        return rotation;
    }
}
