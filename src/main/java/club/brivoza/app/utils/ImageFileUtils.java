package club.brivoza.app.utils;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads how far a photo file must be turned to show upright, from its EXIF orientation.
 */
public class ImageFileUtils {

    /**
     * 0, 90, 180 or 270. Mirrored orientations, files without EXIF and read errors give 0.
     */
    public static int readExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
