/*
 * Reads the rotation metadata of a video file path and returns 0 when the file can't be opened or
 * has no rotation entry.
 */
package club.brivoza.app.utils;

import android.media.MediaMetadataRetriever;

public class VideoMetadata {

    public static int getVideoRotation(String file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int rotation = 0;
        try {
            // Any failure to open the file releases the retriever and returns 0.
            retriever.setDataSource(file);
        } catch (Exception e) {
            releaseQuietly(retriever);
            return rotation;
        }
        String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // The value is already extracted, so the retriever can be released before parsing.
        releaseQuietly(retriever);
        if (value != null) {
            // Parses the metadata string; for example, "90" gives 90.
            rotation = Integer.valueOf(value);
        }
        return rotation;
    }

    private static void releaseQuietly(MediaMetadataRetriever retriever) {
        try {
            // Exceptions from release are swallowed so callers never see them.
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
