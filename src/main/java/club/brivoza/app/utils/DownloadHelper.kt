/*
 * Fetches remote videos and images to local files with a download task library, and copies local
 * files into app or gallery directories on an RxJava background thread. Most output names come
 * from an MD5 of the source path or URL plus an extension, so the same source maps to the same
 * file, and the copy paths skip work when that file already exists. Gallery saves first ask for
 * the storage-write permission, and the nested permission callbacks enqueue the task from
 * onPermissionsSuccess. ImageSaveListener then shows progress and asks the media scanner to index
 * the saved image. The Rx methods store their subscription so dispose() can cancel it.
 */
package club.brivoza.app.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import com.ch.base.utils.Md5Utils
import com.ch.chui.custom.LoadingHelper
import com.ch.chui.dialog.PermissionHelper
import com.growingio.android.sdk.autoburry.VdsAgent
import com.liulishuo.okdownload.DownloadTask
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File

object DownloadHelper {
    /**
     * Holds only the most recent subscription from downloadVideoRx or downloadToDirRx. Each new
     * call replaces it, so dispose() reaches only that last one.
     */
    private var disposable: Disposable? = null
    private var currentPath: String? = null

    /**
     * 不需要权限的下载方式
     */
    fun download(url: String, listener: NoOpDownloadListener) {
        // Targets the app's video directory as md5(url).mp4, so asking for the same URL again
        // points at the same file.
        val fileName = getVideoFilePath(url)
        val file = File(fileName)
        val task = DownloadTask
            .Builder(url, file)
            .build()
        // enqueue runs the download asynchronously and reports start, completion and errors to the
        // listener.
        task.enqueue(listener)
    }

    /**
     * The task is built up front, but it is enqueued only from
     * TaskPermissionCallback.onPermissionsSuccess once write-external-storage is granted.
     */
    fun downloadWithPermission(activity: Activity, url: String, listener: NoOpDownloadListener) {
        val fileName = getDcimFilePath(url)
        val task = DownloadTask
            .Builder(url, File(fileName))
            .build()
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        //先检查权限是否被赋予
        PermissionHelper.requestPermissions(activity, 0, permissions, TaskPermissionCallback(task, listener))
    }

    /**
     * Builds <public DCIM>/<md5 of url>.mp4 and creates the DCIM directory first if it is missing.
     */
    private fun getDcimFilePath(url: String): String {
        val fileName = Md5Utils.md5(url)

        val filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        // The trailing separator lets the plain string concatenation below form a child path.
        val fileParentPath = filePath.absoluteFile.toString() + File.separator

        val file = File(fileParentPath)
        if (!file.exists()) {
            file.mkdirs()
        }
        return fileParentPath + fileName + ".mp4"
    }

    /**
     * Same as saveImageWithPermission with no pending toast to cancel.
     */
    fun saveImage(context: Activity, url: String) {
        saveImageWithPermission(context, url, null)
    }

    fun saveImageWithPermission(context: Activity, url: String, toast: Toast?) {
        // Names the file by the current millisecond time, so each save makes a new file. For
        // example, a URL ending in "x.gif" saved at time 1700 gives <dcim>1700.gif, and any other
        // URL gives <dcim>1700.jpg.
        val fileName = AppDirs.getDcimDir() + System.currentTimeMillis() +
                if (url.endsWith(".gif")) ".gif" else ".jpg"
        // The listener needs the final path for the scanner broadcast and the toast text.
        val listener = ImageSaveListener(context, toast, fileName)
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        //先检查权限是否被赋予
        PermissionHelper.requestPermissions(
            context,
            0,
            permissions,
            DownloadPermissionCallback(url, fileName, listener)
        )
    }

    /**
     * No directory is created here, so the parent of ouputPath must already exist or be created by
     * the task library.
     */
    fun downloadTo(url: String, ouputPath: String, listener: NoOpDownloadListener) {
        val task = DownloadTask
            .Builder(url, File(ouputPath))
            .build()
        task.enqueue(listener)
    }

    /**
     * Uses the same naming as download(), so callers can find an already downloaded video from its
     * URL.
     */
    fun getVideoFilePath(url: String): String {
        val fileName = Md5Utils.md5(url)
        val fileParentPath = AppDirs.getVideoDir()
        val file = File(fileParentPath)
        if (!file.exists()) {
            file.mkdirs()
        }
        return fileParentPath + fileName + ".mp4"
    }

    /**
     * The Disposable is not returned, so this subscription can be cancelled only through
     * dispose().
     */
    fun downloadToDcim(
        fileURL: String,
        consumer: Consumer<String>,
        error: Consumer<Throwable>
    ) {
        val outputPath = AppDirs.getDcimDir()
        downloadVideoRx(fileURL, outputPath, consumer, error)
    }

    fun downloadVideoRx(
        fileURL: String,
        mOutputPath: String,
        consumer: Consumer<String>,
        error: Consumer<Throwable>
    ): Disposable {
        // just emits the output directory, and the mapper does the copy in apply. subscribeOn(io)
        // moves that work off the main thread, and observeOn delivers the resulting path, or the
        // thrown exception, to consumer or error on the main thread.
        return Observable.just(mOutputPath)
            .map(VideoDownloadMapper(fileURL))
            // 这个表示onNext，onError之类的在主线程中执行
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            // 这个后面会用onError接收,然后做相应的处理
            .subscribe(consumer, error)
            .also { disposable = it }
    }

    fun downloadFileRx(
        filePath: String,
        mOutputDir: String,
        consumer: Consumer<String>,
        error: Consumer<Throwable>
    ): Disposable {
        // The MD5 of the source path becomes the file name, so repeated calls for the same file
        // reuse one copy.
        val md5 = Md5Utils.md5(filePath)
        return downloadToDirRx(filePath, mOutputDir, md5, consumer, error)
    }

    fun downloadToDirRx(
        filePath: String, mOutputDir: String, name: String?, consumer: Consumer<String>, error: Consumer<Throwable>
    ): Disposable {
        // The directory is both the emitted value and a mapper argument. The mapper creates dir
        // but builds the file path from the emitted value, which is the same string here.
        return Observable.just(mOutputDir)
            .map(FileDownloadMapper(mOutputDir, filePath, name))
            // 这个表示onNext，onError之类的在主线程中执行
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            // 这个后面会用onError接收,然后做相应的处理
            .subscribe(consumer, error)
            .also { disposable = it }
    }

    /**
     * Runs synchronously on the caller's thread, unlike the Rx variants, and calls the consumers
     * directly.
     */
    fun downloadFileCached(
        filePath: String,
        mOutputDir: String,
        consumer: Consumer<String>,
        error: Consumer<Throwable>
    ) {
        val file = File(mOutputDir)
        if (!file.exists()) {
            file.mkdirs()
        }
        val name = Md5Utils.md5(filePath)
        val point = filePath.lastIndexOf("/")
        val dot = filePath.indexOf(".", point + 1)
        // The suffix starts at the first "." after the last "/". For example, "/sdcard/a.png"
        // gives name + ".png", and a file name without a "." gets no suffix.
        val outPutFile = (mOutputDir + name
                + if (dot < 0) ""
            else filePath.substring(dot))
        // An existing file is reported without copying again. If the copy fails, only error is
        // called and consumer is not.
        if (!File(outPutFile).exists()) {
            try {
                AppDirs.getInstance().copyFile(filePath, outPutFile)
                consumer.accept(outPutFile)
            } catch (e: Exception) {
                error.accept(e)
            }
        } else {
            consumer.accept(outPutFile)
        }
    }

    /**
     * 需要对原文件 目标目录等都做校验
     */
    class FileDownloadMapper(
        private val dir: String, private val filePath: String, private val name: String?
    ) : Function<String, String> {

        /**
         * Runs on the io scheduler with the emitted directory. Any exception from copyFile goes to
         * the subscriber's error consumer.
         */
        override fun apply(o: String): String {
            return downloadToOutput(o)
        }

        private fun downloadToOutput(outputPath: String): String {
            val file = File(dir)
            if (!file.exists()) {
                file.mkdirs()
            }
            // The suffix runs from the first "." of the file's name to the end, so "a.tar.gz" gives
            // ".tar.gz". A name with no "." after its first character gets ".jpg".
            val fileName = File(filePath).name
            val ext: String = if (fileName.indexOf(".") > 0) {
                fileName.substring(fileName.indexOf("."))
            } else {
                ".jpg"
            }
            // outputPath must end with a separator, because nothing is inserted between it and
            // name.
            val pathFile = outputPath + name + ext
            if (!File(pathFile).exists()) {
                AppDirs.getInstance().copyFile(filePath, pathFile)
            }
            return pathFile
        }
    }

    /**
     * 将视频下载到outputPath目录下
     */
    class VideoDownloadMapper(private val fileURL: String) :
        Function<String, String> {

        override fun apply(o: String): String {
            return downloadVideo(o)
        }

        /**
         * Builds outputPath + md5(fileURL) + ".mp4" and passes the URL string to copyFile as the
         * source path, skipping the copy when the target exists.
         */
        private fun downloadVideo(outputPath: String): String {
            val md5 = Md5Utils.md5(fileURL)
            val pathFile = outputPath + md5 + ".mp4"
            if (!File(pathFile).exists()) {
                AppDirs.getInstance().copyFile(fileURL, pathFile)
            }
            return pathFile
        }
    }

    /**
     * 保存图片的下载监听，完成后通知媒体库扫描该文件
     */
    class ImageSaveListener(
        private val activity: Activity, private val toast: Toast?, private val path: String
    ) : NoOpDownloadListener() {

        override fun started(task: DownloadTask) {
            super.started(task)
            // Shows a loading overlay that completed and error both dismiss.
            LoadingHelper.getInstance().show(activity, "下载中...")
        }

        override fun completed(task: DownloadTask) {
            // Cancels the caller's pending toast so it does not overlap the result message.
            toast?.cancel()
            activity.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")
                )
            )
            val toast = Toast.makeText(activity, "图片已存至：$path", Toast.LENGTH_LONG)
            toast.show()
            VdsAgent.showToast(toast)
            LoadingHelper.getInstance().dismiss(activity)
        }

        override fun error(task: DownloadTask, e: Exception) {
            toast?.cancel()
            val toast = Toast.makeText(activity, "图片下载失败", Toast.LENGTH_LONG)
            toast.show()
            VdsAgent.showToast(toast)
            LoadingHelper.getInstance().dismiss(activity)
        }
    }

    /**
     * 用于在确保拥有权限情况下执行回调函数
     */
    class DownloadPermissionCallback(
        private val url: String,
        private val outputPath: String,
        private val listener: ImageSaveListener
    ) : PermissionHelper.PermissionCallback() {
        override fun onPermissionsSuccess() {
            // downloadTo builds and enqueues a new task for the timestamped path chosen in
            // saveImageWithPermission.
            downloadTo(url, outputPath, listener)
        }
    }

    /**
     * 用于在确保拥有权限情况下执行回调函数
     */
    class TaskPermissionCallback(
        private val task: DownloadTask,
        private val listener: NoOpDownloadListener
    ) : PermissionHelper.PermissionCallback() {
        override fun onPermissionsSuccess() {
            task.enqueue(listener)
        }
    }

    /**
     * Disposing a subscription that has already finished has no effect in RxJava.
     */
    fun dispose() {
        disposable?.dispose()
        currentPath = null
    }
}
