package club.brivoza.app.common.manager;

import android.app.Activity;

import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.Filter;

import java.util.ArrayList;

/**
 * The album pickers several screens open: one burn-after-read picture, a batch of stickers, and
 * the MIME filter that keeps only the picture types the app uploads.
 */
public class AlbumPicker {

    /**
     * Filters out (returns true for) anything but JPEG, PNG and GIF; files of unknown type too.
     */
    public static Filter<String> createImageMimeFilter() {
        return mimeType -> !"image/jpeg".equals(mimeType) && !"image/png".equals(mimeType)
                && !"image/gif".equals(mimeType);
    }

    public static void pickFireImages(Activity activity, Action<ArrayList<AlbumFile>> action) {
        Album.image(activity)
                .singleChoice()
                .camera(false)
                .columnCount(3)
                .filterMimeType(createImageMimeFilter())
                .onResult(action)
                .start();
    }

    public static void importEmoticons(Activity activity, Action<ArrayList<AlbumFile>> action) {
        Album.image(activity)
                .multipleChoice()
                .selectCount(9)
                .camera(false)
                .columnCount(4)
                .filterMimeType(createImageMimeFilter())
                .onResult(action)
                .start();
    }
}
