/*
 * Shows a blurred version of a remote image and keeps it as a JPEG in the app files directory,
 * named by the MD5 of the URL. On a hit, GlideImageLoader loads the local file. On a miss, Glide
 * downloads the bitmap, BitmapBlur blurs it, and it is written at quality 90. loadImage then runs
 * again and finds the file. A failed write deletes the file, so the next call downloads again.
 */
package club.brivoza.app.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ch.base.BaseApplication;
import com.ch.base.utils.Md5Utils;
import com.ch.base.utils.glide.GlideImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 第一次，若加载图片时，本机不存在，
 * 下载图片，并高斯模糊后，存入应用缓存，
 * 再次加载图片，加载本地文件存储的图片，无需再次下载和高斯模糊处理。
 */
public class ImageCacheHelper {

    public static void loadImage(final Activity activity, final String imageUrl, final ImageView imageView){
        // The same URL always maps to the same file name, so the cache key is the URL text
        // exactly.
        final File localImage = new File(BaseApplication.getAppContext().getFilesDir() + File.separator + Md5Utils.md5(imageUrl) + ".jpg");
        // Existence is the only check, which is why failed writes below remove the file instead of
        // leaving a partial one.
        if (localImage.exists()) {
            GlideImageLoader.INSTANCE.loadActivityFileImage(activity, localImage, imageView);
        } else {
            Glide.with(activity)
                    .asBitmap()
                    .load(imageUrl)
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            // Glide delivers an untyped resource, which is cast to Bitmap and
                            // handled in onBitmapReady().
                            onBitmapReady((Bitmap)resource, transition);
                        }
                        public void onBitmapReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            FileOutputStream outputStream = null;
                            boolean saved = false;
                            try {
                                // Opening the stream creates the file before blurring, so every
                                // failure path must reach the delete in finally.
                                outputStream  = new FileOutputStream(localImage);
                                // The blurred bitmap is 40% of the downloaded size, so the stored
                                // JPEG is smaller than the source image.
                                Bitmap bitmap = BitmapBlur.blur(activity, resource);
                                // If compress returns false, saved stays false, the file is
                                // deleted and no reload happens.
                                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                                    outputStream.flush();
                                    outputStream.close();
                                    saved = true;
                                    // Recursion ends because the file now exists, so the second
                                    // call takes the local-file branch.
                                    loadImage(activity, imageUrl, imageView);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (outputStream != null) {
                                    try {
                                        // Runs even after the close above; closing a
                                        // FileOutputStream twice has no further effect.
                                        outputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Also runs when blur or compress throws an unchecked exception,
                                // so no partial file is left behind.
                                if (!saved) {
                                    localImage.delete();
                                }
                            }
                        }
                    });
        }
    }
}
