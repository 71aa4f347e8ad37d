package club.brivoza.app.base

import android.webkit.URLUtil
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader
import com.yanzhenjie.album.task.DefaultAlbumLoader
import java.io.File

/**
 * Media type 1 is loaded by Glide from its path and type 2 goes to the default loader. Any other type leaves
 * the view unchanged.
 */
class AlbumImageLoader : AlbumLoader {
    override fun loadAlbumFile(imageView: ImageView, albumFile: AlbumFile, width: Int, height: Int) {
        when (albumFile.mediaType) {
            1 -> Glide.with(imageView.context)
                    .load(albumFile.path).into(imageView)
            2 -> DefaultAlbumLoader.getInstance().loadAlbumFile(imageView, albumFile, width, height)
            else -> {
            }
        }
    }

    override fun loadImage(imageView: ImageView, imagePath: String, width: Int, height: Int) {
        // Network URLs are loaded as they are. Anything else is treated as a local file path.
        if (URLUtil.isNetworkUrl(imagePath)) {
            Glide.with(imageView.context)
                    .load(imagePath).into(imageView)
        } else {
            Glide.with(imageView.context)
                    .load(File(imagePath)).into(imageView)
        }
    }
}
