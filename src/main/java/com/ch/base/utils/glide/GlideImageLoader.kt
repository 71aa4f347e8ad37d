/*
 * Wraps Glide to load URLs, files and circular images into ImageViews with shared options, and
 * estimates image sizes that fit a memory budget. Most load methods return early for a null
 * context or a destroyed or finishing Activity. Several show a placeholder resource directly when
 * the URL is empty. For size estimates, readImageSize decodes only the bounds and swaps them for
 * EXIF 90 or 270 degree rotations, and getScaledSize passes the result to scaleDimensions.
 */
package com.ch.base.utils.glide

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.text.TextUtils
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.File
import kotlin.math.sqrt

object GlideImageLoader {

    /**
     * Counts 4 bytes per pixel against 10,485,760 bytes; 2048×1280 gives exactly 10,485,760, which
     * counts as large because of >=.
     */
    fun isLargeImage(width: Int, height: Int): Boolean {
        val mMaxTextureSize = 1024 * 1024 * 10F
        return width * height * 4 >= mMaxTextureSize
    }

    fun scaleDimensions(width: Int, height: Int): Array<Int> {
        val mMaxTextureSize = 1024 * 1024 * 10F
        // Strict >, so an image exactly at the limit comes back unchanged even though isLargeImage
        // reports it large.
        if (width * height * 4 > mMaxTextureSize) {
            // The square root spreads the area ratio over both sides. For 4000×3000, 48,000,000 /
            // 10,485,760 ≈ 4.578 and the root is ≈ 2.14, giving 1869×1402.
            val scale = sqrt(width * height * 4 / mMaxTextureSize)
            return arrayOf((width / scale).toInt(), (height / scale).toInt())
        } else {
            return arrayOf(width, height)
        }
    }

    fun getScaledSize(filePath: String): Array<Int> {
        val sizes = readImageSize(filePath)
        return scaleDimensions(sizes[0], sizes[1])
    }

    fun readImageSize(filePath: String): Array<Int> {
        var width = 0
        var height = 0
        // Attempt to read the width and height without loading the bitmap into memory.
        val options = BitmapFactory.Options()
        // Only outWidth, outHeight and outMimeType are filled; no pixels are allocated.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        val rotation = readExifRotation(options.outMimeType, filePath);
        // Returns the displayed orientation: a stored 4000×3000 image tagged 90 degrees yields
        // [3000, 4000].
        if (rotation == 90 || rotation == 270) {
            height = options.outWidth
            width = options.outHeight
        } else {
            width = options.outWidth
            height = options.outHeight
        }
        return arrayOf(width, height)
    }

    fun readExifRotation(mimeType: String?, pathName: String): Int {
        var rotation = 0;
        // A null or empty MIME type, which also follows a failed bounds decode, and PNG files all
        // skip EXIF and count as unrotated.
        if (TextUtils.isEmpty(mimeType) || mimeType.equals("image/png")) return rotation
        try {
            val exif = ExifInterface(pathName);

            // EXIF orientation codes: 3 = rotated 180, 6 = rotated 90, 8 = rotated 270
            val exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored or transposed orientation codes fall to 0.
            rotation = when (exifRotation) {
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            // Any failure reading EXIF leaves rotation at 0.
            e.printStackTrace()
        }
        return rotation
    }

    /**
     * Center crop by default; false gives fitCenter.
     */
    fun getOption(centerCrop: Boolean = true): RequestOptions {
        return if (centerCrop) RequestOptions().centerCrop() else RequestOptions().fitCenter()
    }

    fun isContextDestroyed(context: Context): Boolean {
        // Non-Activity contexts, such as the application context, are never treated as destroyed.
        return context is Activity && (context.isDestroyed || context.isFinishing)
    }

    fun loadImage(context: Context?, url: String?, placeholderRes: Int, view: ImageView, size: Int) {
        if (context == null) return
        // An empty URL with a placeholder cancels any request on the view and sets the resource
        // directly. Without a placeholder, the empty URL still goes to Glide.
        if (TextUtils.isEmpty(url) && placeholderRes > 0) {
            if (isContextDestroyed(context)) return
            Glide.with(context).clear(view)
            view.setImageResource(placeholderRes)
            return
        }
        if (context is Activity) {
            if (!context.isDestroyed) {
                var request = Glide.with(context).load(url)
                // The placeholder is used only as the error image. The result is forced to a
                // size×size square and cached with the AUTOMATIC strategy.
                val options = getOption().dontAnimate()
                if (placeholderRes > 0) {
                    options.error(placeholderRes)
                }
                options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                options.override(size, size)
                request = request.apply(options)
                request.into(view)
            }
        } else if (context is FragmentActivity) {
            if (!context.isDestroyed) {
                var request = Glide.with(context)
                        .load(url)
                val options = getOption().dontAnimate()
                if (placeholderRes > 0) {
                    options.error(placeholderRes)
                }
                options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                options.override(size, size)
                request = request.apply(options)
                request.into(view)
            }
        } else {
            // Plain contexts load without any lifecycle check.
            var request = Glide.with(context)
                    .load(url)
            val options = getOption().dontAnimate()
            if (placeholderRes > 0) {
                options.error(placeholderRes)
            }
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            options.override(size, size)
            request = request.apply(options)
            request.into(view)
        }
    }

    /**
     * Unlike loadImage, the resource shows while loading rather than on error, and an empty URL is
     * passed on to Glide.
     */
    fun loadImageWithPlaceholder(context: Context?, url: String?, view: ImageView, placeholderRes: Int) {
        if (context == null) return
        if (context is Activity) {
            if (!context.isDestroyed) {
                var request = Glide.with(context)
                        .load(url)
                val options = getOption().dontAnimate()
                options.placeholder(placeholderRes)
                request = request.apply(options)
                request.into(view)
            }
        } else if (context is FragmentActivity) {
            if (!context.isDestroyed) {
                var request = Glide.with(context)
                        .load(url)
                val options = getOption().dontAnimate()
                options.placeholder(placeholderRes)
                request = request.apply(options)
                request.into(view)
            }
        } else {
            var request = Glide.with(context)
                    .load(url)
            val options = getOption().dontAnimate()
            options.placeholder(placeholderRes)
            request = request.apply(options)
            request.into(view)
        }
    }

    fun loadImageWithDefault(context: Context?, url: String?, placeholderRes: Int, view: ImageView) {
        // Width and height of 0 mean no override in loadImageResized, so Glide sizes the image to
        // the view.
        loadImageResized(context, url, placeholderRes, view, 0, 0)
    }

    fun loadImageSimple(context: Context?, url: String?, view: ImageView) {
        if (context != null) {
            // Placeholder 0 disables both the empty-URL shortcut and the error image.
            loadImageWithDefault(context, url, 0, view)
        }
    }

    fun loadImageResized(context: Context?, url: String?, placeholderRes: Int, view: ImageView, width: Int, height: Int) {
        if (context == null) return
        // Same empty-URL shortcut as loadImage, with the same early return when the Activity is
        // destroyed or finishing.
        if (TextUtils.isEmpty(url) && placeholderRes > 0) {
            if (isContextDestroyed(context)) return
            Glide.with(context).clear(view)
            view.setImageResource(placeholderRes)
            return
        }

        val request: RequestBuilder<Drawable>?
        if (context is Activity) {
            if (context.isDestroyed) return
            request = Glide.with(context)
                    .load(url)
        } else if (context is FragmentActivity) {
            if (context.isDestroyed) return
            request = Glide.with(context)
                    .load(url)
        } else {
            request = Glide.with(context)
                    .load(url)
        }
        request?.let { req ->
            val options = getOption().dontAnimate()
            if (placeholderRes > 0) {
                options.error(placeholderRes)
            }
            // An override applies only when both sides are positive. It is set on the request
            // before the shared options are applied.
            if (width > 0 && height > 0) {
                req.override(width, height)
            }
            req.apply(options).into(view)
        }

    }

    /**
     * Center-crops by default, while loadFileCropped defaults to fitCenter.
     */
    fun loadFileImage(activity: Context, file: File, imageView: ImageView) {
        if (isContextDestroyed(activity)) return
        val options = getOption().dontAnimate()
        Glide.with(activity)
                .load(file)
                .apply(options)
                .into(imageView)
    }

    /**
     * Java callers also get a three-argument form with centerCrop false.
     */
    @JvmOverloads
    fun loadFileCropped(activity: FragmentActivity, file: File, imageView: ImageView, centerCrop: Boolean = false) {
        if (isContextDestroyed(activity)) return
        val options = getOption(centerCrop).dontAnimate()
        Glide.with(activity)
                .load(file)
                .apply(options)
                .into(imageView)
    }

    fun loadActivityFileImage(activity: Activity, file: File, imageView: ImageView) {
        if (isContextDestroyed(activity)) return
        val options = getOption().dontAnimate()
        Glide.with(activity)
                .load(file)
                .apply(options)
                .into(imageView)
    }

    fun loadUrlSized(context: Context?, url: String, view: ImageView, placeholderRes: Int, errorRes: Int) {
        // Skips only finishing Activities. The plain RequestOptions here apply no crop transform,
        // and the placeholder and error images are set separately.
        if (context == null || (context is Activity && context.isFinishing)) return
        val options = RequestOptions()
                .placeholder(placeholderRes).error(errorRes).dontAnimate()
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(view)
    }

    fun loadCircleImage(activity: Activity, url: String?, defaultIcon: Int, view: ImageView) {
        // No lifecycle check here. A defaultIcon of 0 leaves both placeholder and error unset.
        var options = RequestOptions.circleCropTransform()
        if (defaultIcon != 0) {
            options = options.placeholder(defaultIcon).error(defaultIcon)
        }
        Glide.with(activity).load(url).apply(options).into(view)
    }
}
