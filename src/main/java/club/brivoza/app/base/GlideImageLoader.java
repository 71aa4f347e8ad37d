/*
 * Provides the album picker with a Glide-based loader. Images from an album entry or a plain path
 * are drawn through Glide. Album videos are handed to the library's default loader.
 */
package club.brivoza.app.base;

import android.webkit.URLUtil;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumLoader;
import com.yanzhenjie.album.task.DefaultAlbumLoader;

import java.io.File;

/**
 * [相册 Glide实现类]
 */
public final class GlideImageLoader implements AlbumLoader {

    @Override
    public void loadAlbumFile(ImageView imageView, AlbumFile albumFile, int imageWidth, int imageHeight) {
        int mediaType = albumFile.getMediaType();
        // Only image and video media types are handled; any other type leaves the view unchanged.
        if (mediaType == AlbumFile.TYPE_IMAGE) {
            Glide.with(imageView.getContext())
                    .load(albumFile.getPath())
                    .into(imageView);
        } else if (mediaType == AlbumFile.TYPE_VIDEO) {
            DefaultAlbumLoader.getInstance().loadAlbumFile(imageView, albumFile, imageWidth, imageHeight);
        }
    }

    @Override
    public void loadImage(ImageView imageView, String imagePath, int imageWidth, int imageHeight) {
        // A network URL goes to Glide as a string; any other path is wrapped in a File and read as
        // a local file.
        if (URLUtil.isNetworkUrl(imagePath)) {
            Glide.with(imageView.getContext())
                    .load(imagePath)
                    .into(imageView);
        } else {
            Glide.with(imageView.getContext()).load(new File(imagePath)).into(imageView);
        }
    }
}
