/*
 * Captures the current activity window as a JPEG and returns its path, and reads the status bar
 * height. saveScreenshot draws the root view into a bitmap on the calling thread, writes the file
 * on an io thread, then calls the result or error consumer on the main thread. The bitmap is
 * recycled after either consumer runs.
 */
package club.brivoza.app.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference

object ScreenUtils {
    /**
     * 保存截图
     * @param outputPath 截图存放路径；如果路径为空，则默认为 [AppDirs.fileCacheDir]
     */
    @JvmStatic
    fun saveScreenshot(
        activity: Activity?,
        outputPath: String,
        result: Consumer<String>,
        onError: Consumer<Throwable?>?
    ) {
        // A null activity returns at once, and neither consumer is called.
        activity ?: return

        val decorView = activity.window.decorView
        val rootView = decorView.rootView
        // Bitmap.createBitmap throws if width or height is 0, e.g. before the root view has been
        // laid out.
        val bitmap = Bitmap.createBitmap(rootView.width, rootView.height, Bitmap.Config.ARGB_8888)
        val bitmapWeak = WeakReference<Bitmap>(bitmap)
        val filepath = if (outputPath.isEmpty()) {
            // An empty outputPath gives a name like fileCacheDir + "/Screenshots_<millis>.jpg";
            // any other path is used as given and overwritten.
            AppDirs.fileCacheDir + "/Screenshots_" + System.currentTimeMillis() + ".jpg"
        } else {
            outputPath
        }

        // The local bitmap variable still holds a strong reference here, so get() returns it.
        bitmapWeak.get()?.let {
            rootView.draw(Canvas(it))
            // Exceptions from opening or writing the file inside create are passed to the error
            // consumer, not thrown to the caller.
            Observable.create<String> { emitter: ObservableEmitter<String> ->
                val file = File(filepath).also { out ->
                    FileOutputStream(out).use { outputStream ->
                        it.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                        outputStream.flush()
                    }
                }
                emitter.onNext(filepath)
            }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<String> { _ ->
                    result.accept(filepath)
                    // Recycling happens after the consumer runs, and only the path is handed out,
                    // never the bitmap.
                    it.recycle()
                }, Consumer<Throwable> { t ->
                    onError?.accept(t)
                    it.recycle()
                })
        }
    }

    @JvmStatic
    fun getStatusBarHeight(activity: Context): Int {
        // Looks up the framework's status_bar_height dimen by name; getIdentifier returns 0 when
        // it is missing, which makes this method return 0.
        val resId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) {
            activity.resources.getDimensionPixelSize(resId)
        } else {
            0
        }
    }
}
