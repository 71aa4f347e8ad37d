package club.brivoza.app.common.album;

import android.app.Activity;
import club.brivoza.app.base.AlbumImageLoader;
import club.brivoza.app.common.manager.AlbumPicker;

import com.ch.base.BaseApplication;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;
import com.yanzhenjie.album.AlbumFile;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Opens the album picker for one picture, as AlbumPicker does for burn-after-read pictures.
 */
public class AlbumLauncher extends AlbumPicker {

    /**
     * Sets the album up with the loader and locale the application uses.
     */
    public static void init() {
        Album.initialize(AlbumConfig.newBuilder(BaseApplication.getAppContext())
                .setAlbumLoader(new AlbumImageLoader())
                .setLocale(Locale.CHINA)
                .build());
    }

    public static void pickImage(Activity activity, Action<ArrayList<AlbumFile>> action) {
        pickFireImages(activity, action);
    }
}
