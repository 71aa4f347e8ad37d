/*
 * Reads a media source's duration in milliseconds through MediaMetadataRetriever, releasing the
 * retriever on both paths and returning 0 when the source cannot be opened.
 */
package club.brivoza.app.utils;

import android.media.MediaMetadataRetriever;

public final class AudioDurationUtil {

    public static int getAudioDuration(String url) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(url);
        } catch (Exception e) {
            // The second try's finally does not cover this path, so the retriever is released here
            // before returning.
            releaseQuietly(mediaMetadataRetriever);
            return 0;
        }
        try {
            return Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            releaseQuietly(mediaMetadataRetriever);
        }
    }

    private static void releaseQuietly(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
