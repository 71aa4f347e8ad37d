/*
 * Provides media helpers for video thumbnails, duration and transcoding, sets up album pickers and
 * a camera recorder, and runs a compress-then-upload flow for video items. transcodeVideo reads
 * the source size, scales it, rounds it to even values and runs Mp4Composer. It reports through
 * callbacks, which compressVideoRx turns into an Rx stream and compressVideoCoroutine posts to the
 * main thread. PicUploader walks its items from the last index down and compresses one video at a
 * time. Each success uploads the thumbnail, then the video, then hands a request to the caller,
 * while failures adjust shared counters that can trigger the album notification.
 */
package club.brivoza.app.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import android.webkit.URLUtil
import club.brivoza.app.R
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.moment.model.result.AliyunFileUrlResult
import club.brivoza.app.photo.ui.AliyunUploader
import club.brivoza.app.user.model.entity.CCreatePicItem
import club.brivoza.app.user.model.request.CreateFurPicParam
import com.ch.base.log.Logger2
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.Md5Utils
import com.ch.base.utils.ToastUtils
import com.ch.chui.custom.LoadingHelper
import com.ch.chui.dialog.DialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.daasuu.mp4compose.composer.Mp4Composer
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.Filter
import com.yanzhenjie.album.api.widget.Widget
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no fields of its own; all mutable state lives in PicUploader instances.
 */
object SugarAlbumUtils {
    /**
     * Returns a cached JPEG frame path for a local or network video, creating it on first use, or
     * an empty string when no frame can be written.
     */
    fun getVideoThumbnail(videoPath: String): String {
        // The MD5 of the full path is the cache key, so the same path always maps to the same
        // file, and a second call returns the file without touching the retriever.
        val fileName = Md5Utils.md5(videoPath) + ".jpg"
        val dir = AppDirs.getVideoDir() + "thumb" + File.separator
        val file = File(dir, fileName)
        if (file.exists()) {
            return file.absolutePath
        }
        var bitmap: Bitmap? = null
        val retriever = MediaMetadataRetriever()
        try {
            val f = File(dir)
            if (!f.exists()) {
                f.mkdirs()
            }
            // Network URLs go through the header-map overload, with an empty map; plain paths use
            // the single-argument overload.
            if (URLUtil.isNetworkUrl(videoPath)) {
                retriever.setDataSource(videoPath, HashMap<String, String>())
            } else {
                retriever.setDataSource(videoPath)
            }
            bitmap = retriever.frameAtTime
            if (bitmap != null) {
                val out = FileOutputStream(file)
                try {
                    // JPEG at quality 80; the stream is closed in the finally block even if
                    // compress throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
                } finally {
                    out.close()
                }
                return file.absolutePath
            }
        } catch (e: Exception) {
            Logger2.warn("mediadev", "e:$e")
        } finally {
            // The bitmap is recycled only after it has been written to disk, and the retriever is
            // released on every path, including the early return above.
            bitmap?.recycle()
            retriever.release()
        }
        return ""
    }

    /**
     * Returns the container's duration metadata, in milliseconds, or 0 when the source cannot be
     * opened or the value cannot be parsed.
     */
    fun getVideoDuration(videoPath: String): Long {
        val retriever = MediaMetadataRetriever()
        try {
            if (URLUtil.isNetworkUrl(videoPath)) {
                retriever.setDataSource(videoPath, HashMap<String, String>())
            } else {
                retriever.setDataSource(videoPath)
            }
            val mediaDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
            return mediaDuration
        } catch (e: Exception) {
            Logger2.warn("mediadev", "e:$e")
        } finally {
            retriever.release()
        }
        return 0
    }

    /**
     * Runs transcodeVideo inside an Observable subscribed on the IO scheduler and delivers the
     * output path or error to the given consumers on the main thread. The returned Disposable is
     * what PicUploader stores in its disposables.
     */
    fun compressVideoRx(srcPath: String, consumer: io.reactivex.functions.Consumer<String>, error: io.reactivex.functions.Consumer<Throwable>): io.reactivex.disposables.Disposable {
        return io.reactivex.Observable.create<String> {
            transcodeVideo(srcPath,
                onComplete = { outPath,w,h-> it.onNext(outPath) }, // 完成回调
                onError = { throwable, path,w,h-> it.onError(throwable) } // 异常回调
            )
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(consumer, error)
    }

    /**
     * Starts transcodeVideo from the IO dispatcher and posts each listener result to Main.
     * Exceptions thrown synchronously while reading metadata are reported with width and height 0,
     * because no target size was computed yet.
     */
    fun compressVideoCoroutine(srcPath: String, callback: (message: String,w:Int,h:Int) -> Unit, errorCallback: (error: Throwable,srcPath:String,w:Int,h:Int) -> Unit): Job {
        return GlobalScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    transcodeVideo(srcPath,
                        onComplete = { outPath,w,h-> GlobalScope.launch(Dispatchers.Main) { callback.invoke(outPath,w,h) } }, // 完成回调
                        onError = { throwable, path,w,h-> GlobalScope.launch(Dispatchers.Main) { errorCallback.invoke(throwable,path,w,h) } } // 异常回调
                    )
                } catch (e: Exception) {
                    GlobalScope.launch(Dispatchers.Main) { errorCallback.invoke(e, srcPath, 0, 0) }
                }
            }
        }
    }

    /**
     * 分辨率规则：宽或高超过720时，短边缩放为720，长边按纵横比换算
     * @param onComplete 压缩完成回调
     * @param onError 压缩失败回调
     */
    private fun transcodeVideo(
        srcPath: String,
        onComplete: (outPath: String,w:Int,h:Int) -> Unit, // 完成回调
        onError: (error: Throwable, srcPath: String,w:Int,h:Int) -> Unit    // 异常回调
    ) {
        // 1. 获取原视频基础信息（宽、高）
        val (w, h) = MediaMetadataRetriever().run {
            try {
                setDataSource(srcPath) // 元数据提取器，获取视频属性
                val width = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
                val height = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
                Pair(width, height) // 返回原视频宽高（原始宽高，旋转前）
            } finally {
                release()
            }
        }
        // 2. 计算目标尺寸：短边为720，长边按纵横比换算
        var outW: Int = w
        var outH: Int = h
        // Example: 1920x1080 is landscape, so the height becomes 720 and the width becomes
        // 1920/1080*720 = 1280. A source of 700x500 stays unchanged because neither side exceeds
        // 720.
        if (outW > 720 || outH > 720) {
            if (w > h) {
                outH = 720
                outW = (w / h.toDouble() * 720).toInt()
            } else {
                outW = 720
                outH = (h / w.toDouble() * 720).toInt()
            }
        }

        // 考虑视频旋转（旋转90°/270°时宽高需互换）
        val videoRotation = VideoMetadata.getVideoRotation(srcPath) // 原视频旋转角度
        val finalOutW: Int
        val finalOutH: Int
        // 旋转角度为90/270时，目标宽高互换
        if (videoRotation == 90 || videoRotation == 270) {
            finalOutW = outH
            finalOutH = outW
        } else {
            finalOutW = outW
            finalOutH = outH
        }
        // 3. 宽高取偶数
        val encodableW = if (finalOutW % 2 == 1) finalOutW - 1 else finalOutW
        val encodableH = if (finalOutH % 2 == 1) finalOutH - 1 else finalOutH
        // The output name is the current time in milliseconds, so each call writes a new file in
        // the video directory.
        val outPath = AppDirs.getVideoDir() + System.currentTimeMillis() + ".mp4"
        val f = File(AppDirs.getVideoDir())
        if (!f.exists()) {
            f.mkdirs()
        }

        // 4. 启动视频压缩
        Mp4Composer(srcPath, outPath)
            .size(encodableW, encodableH) // 设置最终可编码的宽高
            .listener(object : Mp4Composer.Listener {
                override fun onProgress(progress: Double) {}

                // Compares the values AppDirs.getAvailableBytes returns for both files. It falls
                // back to the source path when the output reports 0 or more than the source, and
                // in every case it reports the encoded width and height.
                override fun onCompleted() {
                    // 压缩结果为空或比原文件大时使用原文件
                    val outent = AppDirs.getAvailableBytes(File(outPath))
                    val ent = AppDirs.getAvailableBytes(File(srcPath))
                    onComplete.invoke(if (outent == 0L) srcPath else if (outent > ent) srcPath else outPath,encodableW,encodableH)
                }

                override fun onFailed(exception: Exception) {
                    // handleCompressError later matches this exact message text to decide whether
                    // to offer uploading the original file.
                    onError.invoke(Throwable("视频压缩失败",exception),srcPath,encodableW,encodableH)
                }
            })
            .start() // 启动压缩任务
    }

    /**
     * Opens the image album with a one-item limit. showGif is passed to afterFilterVisibility, and
     * the camera entry appears only when isCamera is true.
     */
    fun pickImages(activity: Activity, isCamera: Boolean, result: Action<ArrayList<AlbumFile>>, showGif: Boolean = false) {
        val albumWidget = Widget.newDarkBuilder(activity)
            .title("图片")
            .statusBarColor(activity.resources.getColor(R.color.colorPrimaryDark))
            .toolBarColor(activity.resources.getColor(R.color.colorPrimary))
            .mediaItemCheckSelector(Color.WHITE, activity.resources.getColor(R.color.colorPrimary))
            .build()

        Album.image(activity)
            .multipleChoice()
            .selectCount(1)
            .afterFilterVisibility(showGif)
            .camera(isCamera)
            .widget(albumWidget)
            .columnCount(3)
            .filterMimeType(ImageFilter)
            .onResult(result)
            .start()
    }

    /**
     * filter returns true for an empty MIME type or any type other than image/jpeg and image/png.
     */
    object ImageFilter : Filter<String> { // 过滤图片
        override fun filter(attributes: String) = isImageType(attributes)
        private fun isImageType(attributes: String) = TextUtils.isEmpty(attributes) || !("image/jpeg" == attributes || "image/png" == attributes)
    }

    /**
     * Like pickImages but without the camera, with a caller-chosen limit and with PhotoFilter,
     * which applies the same MIME test as ImageFilter.
     */
    fun pickPhotos(activity: Activity, limitCount: Int, result: Action<ArrayList<AlbumFile>>) {
        val albumWidget = Widget.newDarkBuilder(activity)
            .title("照片")
            .statusBarColor(activity.resources.getColor(R.color.colorPrimaryDark))
            .toolBarColor(activity.resources.getColor(R.color.colorPrimary))
            .mediaItemCheckSelector(Color.WHITE, activity.resources.getColor(R.color.colorPrimary))
            .build()

        Album.image(activity)
            .multipleChoice()
            .camera(false)
            .selectCount(limitCount)
            .widget(albumWidget)
            .columnCount(3)
            .filterMimeType(PhotoFilter)
            .onResult(result)
            .start()
    }

    object PhotoFilter : Filter<String> { // 过滤图片
        override fun filter(attributes: String) = isPhotoType(attributes)
        private fun isPhotoType(attributes: String) = TextUtils.isEmpty(attributes) || !("image/jpeg" == attributes || "image/png" == attributes)
    }


    /**
     * Single-video picker with the camera entry enabled and Mp4Filter applied.
     */
    fun pickVideos(activity: Activity, result: Action<ArrayList<AlbumFile>>) {
        val albumWidget = Widget.newDarkBuilder(activity)
            .title("视频")
            .statusBarColor(activity.resources.getColor(R.color.colorPrimaryDark))
            .toolBarColor(activity.resources.getColor(R.color.colorPrimary))
            .mediaItemCheckSelector(Color.WHITE, activity.resources.getColor(R.color.colorPrimary))
            .build()

        Album.video(activity)
            .multipleChoice()
            .selectCount(1)
            .camera(true)
            .widget(albumWidget)
            .columnCount(3)
            .filterMimeType(Mp4Filter)
            .afterFilterVisibility(true)
            .onResult(result)
            .start()
    }
    /**
     * Same picker as pickVideos but with the camera disabled and VideoFilter applied.
     */
    fun pickMp4Videos(activity: Activity, result: Action<ArrayList<AlbumFile>>) {
        val albumWidget = Widget.newDarkBuilder(activity)
            .title("视频")
            .statusBarColor(activity.resources.getColor(R.color.colorPrimaryDark))
            .toolBarColor(activity.resources.getColor(R.color.colorPrimary))
            .mediaItemCheckSelector(Color.WHITE, activity.resources.getColor(R.color.colorPrimary))
            .build()

        Album.video(activity)
            .multipleChoice()
            .selectCount(1)
            .camera(false)
            .widget(albumWidget)
            .columnCount(3)
            .filterMimeType(VideoFilter)
            .afterFilterVisibility(true)
            .onResult(result)
            .start()
    }
    /**
     * filter returns true for an empty MIME type or anything other than video/mp4.
     */
    object Mp4Filter : Filter<String> { // 视频过滤器
        override fun filter(attributes: String): Boolean {
            return isMp4Type(attributes)
        }
        private fun isMp4Type(attributes: String) = TextUtils.isEmpty(attributes) || !("video/mp4" == attributes)
    }

    /**
     * Applies the same test as Mp4Filter.
     */
    object VideoFilter : Filter<String> { // 视频过滤器
        override fun filter(attributes: String): Boolean {
            return isVideoType(attributes)
        }

        private fun isVideoType(attributes: String) = TextUtils.isEmpty(attributes) || !("video/mp4" == attributes)
    }
    /**
     * Mixed picker that applies both MediaFilter to MIME types and DurationFilter to durations,
     * with afterFilterVisibility off.
     */
    fun pickImagesOrVideos(activity: Activity, result: Action<ArrayList<AlbumFile>>) {
        val albumWidget = Widget.newDarkBuilder(activity)
            .title("图片/视频")
            .statusBarColor(activity.resources.getColor(R.color.colorPrimaryDark))
            .toolBarColor(activity.resources.getColor(R.color.colorPrimary))
            .mediaItemCheckSelector(Color.WHITE, activity.resources.getColor(R.color.colorPrimary))
            .build()

        Album.album(activity)
            .multipleChoice()
            .selectCount(1)
            .camera(false)
            .widget(albumWidget)
            .columnCount(3)
            .filterMimeType(MediaFilter)
            .filterDuration(DurationFilter)
            .afterFilterVisibility(false)
            .onResult(result)
            .start()
    }
    /**
     * filter returns true for an empty MIME type or anything outside video/mp4, image/jpeg and
     * image/png.
     */
    object MediaFilter : Filter<String> { // 过滤图片／视频
        override fun filter(attributes: String): Boolean {
            return isImageOrVideoType(attributes)
        }
        private fun isImageOrVideoType(attributes: String) = TextUtils.isEmpty(attributes) || !("video/mp4" == attributes || "image/jpeg" == attributes || "image/png" == attributes)
    }
    object DurationFilter : Filter<Long> { // 视频时长过滤器
        /**
         * The value is compared in milliseconds: 29999 gives false, while 30000 or more gives
         * true.
         */
        override fun filter(DURATION: Long): Boolean {
            return isLongVideo(DURATION)
        }
        // 时长达到30秒
        private fun isLongVideo(DURATION: Long) = DURATION >= 1000 * 30
    }


    /**
     * Records to a timestamp-named .mp4 in the DCIM directory at quality 1, with the duration
     * limit set to Long.MAX_VALUE. The result action receives the recorded path.
     */
    fun recordVideo(activity: Activity, result: Action<String>) {
        Album.camera(activity).video()     // 拍摄。
            .filePath(AppDirs.getDcimDir() + System.currentTimeMillis() + ".mp4")       // 文件保存路径。
            .quality(1)   // 拍摄质量。
            .limitDuration(Long.MAX_VALUE)
            .onResult(result)    // 结果回调。
            .start()       // 开始录制视频。
    }

    /**
     * Tracks one batch of video items through compression and upload. Compression is sequential,
     * so currentIndex always points at the item being compressed.
     */
    class PicUploader(val activity: Activity) {
        var uploadItems: ArrayList<CCreatePicItem>? = null
        /**
         * Starts at the item count and is decremented on compression failures and upload failures.
         * notifyAlbumCallback fires when it reaches 0 or below.
         */
        var totalCount: Int = -1
        var completedCount: Int = 0
        /**
         * Counts down from size - 1. Each compression outcome moves it one step toward -1, which
         * ends the chain.
         */
        var currentIndex = -1
        /**
         * Collects the Disposable of each compression started by compressItem.
         */
        val disposables = CompositeDisposable()
        var uploadCallback: ((CreateFurPicParam) -> Unit)? = null
            private set
        var notifyAlbumCallback: (() -> Unit)? = null
            private set
        /**
         * A null list only stores the callbacks and does nothing else. Otherwise, work begins with
         * the last item, and each later step is chained from the compression consumers.
         */
        fun startUpload(uploadItems: ArrayList<CCreatePicItem>?, uploadCallback: ((CreateFurPicParam) -> Unit), notifyAlbum: (() -> Unit)) {
            this.uploadItems = uploadItems
            this.uploadCallback = uploadCallback
            this.notifyAlbumCallback = notifyAlbum
            uploadItems?.let {
                totalCount = it.size
                currentIndex = it.size - 1
                ToastUtils.showShort("正在压缩并上传视频，请稍候...")
                val item = it[currentIndex]
                compressItem(item.videoUrl)
            }
        }

        private fun compressItem(path: String) {
            // The item is looked up by currentIndex, not by path. The consumers are built with
            // both, so they can update the right item after the asynchronous result.
            val item = uploadItems?.let { it[currentIndex] }
            item?.let {
                val d = compressVideoRx(path,
                    CompressSuccessConsumer(it, this, path),
                    CompressErrorConsumer(it, this, path))
                disposables.add(d)
            }
        }

        /**
         * Only errors carrying transcodeVideo's failure message lead to the dialog. Any other
         * error shows a toast and clears uploadItems.
         */
        private fun handleCompressError(error: Throwable, i: Int, path: String) {
            if(error.message.toString() == "视频压缩失败") {
                /** 询问是否上传原视频 */
                var size = AppDirs.getAvailableBytes(File(path))
                var msg: String = String.format("视频压缩失败，是否上传源文件？源文件过大可能导致等待时间过长或上传失败(本文件：%s)", CacheCleaner.formatFileSize(size.toDouble()))
                DialogUtils.showConfirmDialog(this@PicUploader.activity, msg, "上传原视频", io.reactivex.functions.Consumer<EnumConfirmDialogButton> {
                    if (it === EnumConfirmDialogButton.RIGHT) {
                        // 20 * 1024 * 1024 = 20971520. Below that, the original file is uploaded
                        // through the normal thumbnail-then-video path; otherwise the batch is
                        // cleared. Choosing the other dialog button leaves the state untouched.
                        if (size < 20 * 1024 * 1024) {
                            uploadThumbnail(i, path)
                        } else{
                            ToastUtils.showShort("文件大于20M，上传失败")
                            uploadItems = null
                        }
                    }
                })
            }
            else {
                ToastUtils.showShort("${error}")
                uploadItems = null
            }
        }

        /**
         * Uploads the image at item.url as the video thumbnail. The callback receives the video
         * path, so the video upload starts only after the thumbnail succeeds.
         */
        private fun uploadThumbnail(i: Int, path: String) {
            uploadItems?.let {
                val item = it[i]
                if (item != null) {
                    val cd = File(item.url)
                    AliyunUploader.uploadFileByMode(EnumUploadAliyunType.VIDEO_THUMB, cd, false, ThumbnailUploadCallback(item, this, path))
                }
            }
        }

        /**
         * Chains the thumbnail result into the video upload. On success, both final URLs are
         * written into the item, and a request holding just this item goes to uploadCallback, so
         * each video produces its own request.
         */
        class ThumbnailUploadCallback(val item: CCreatePicItem, val picUploader: PicUploader, val path: String) : ApiCallback<AliyunFileUrlResult>() {
            override fun onSuccess(b: AliyunFileUrlResult?) {
                super.onSuccess(b)
                b?.let {
                    AliyunUploader.uploadFile(EnumUploadAliyunType.PHOTO_VIDEO, File(path), object : ApiCallback<AliyunFileUrlResult>() {
                        override fun onSuccess(result: AliyunFileUrlResult?) {
                            super.onSuccess(result)
                            // b is captured from the outer callback, so the thumbnail URL is still
                            // available when the inner video upload finishes.
                            item.url = b?.finalUrl
                            item.videoUrl = result?.finalUrl
                            val request = CreateFurPicParam()
                            request.items.add(item)
                            picUploader.uploadCallback?.invoke(request)
                        }

                        // A failed video upload counts the item as finished. That keeps totalCount
                        // moving toward the album notification even though no request is sent.
                        override fun onFailed(status: APIStatus?) {
                            super.onFailed(status)
                            status?.let {
                                ToastUtils.showShort(status.message)
                            }
                            //上传完本片视频后将completedCount加1
                            picUploader.completedCount++
                            //上传完本片视频后将totalCount减1
                            picUploader.totalCount--
                            if (picUploader.totalCount <=0) {
                                //在上传完所有视频资源后通知相册已有视频可以查询
                                picUploader.notifyAlbumCallback?.invoke()
                            }
                        }
                    })
                }
            }

            /**
             * A failed thumbnail upload skips the video upload entirely. It also dismisses the
             * loading indicator and counts the item as finished.
             */
            override fun onFailed(status: APIStatus?) {
                ToastUtils.showShort(status?.message)
                LoadingHelper.getInstance().dismiss(picUploader.activity)
                //上传完本片视频后将completedCount加1
                picUploader.completedCount++
                //上传完本片视频后将totalCount减1
                picUploader.totalCount--
                if (picUploader.totalCount <=0) {
                    //在上传完所有视频资源后通知相册已有视频可以查询
                    picUploader.notifyAlbumCallback?.invoke()
                }
            }
        }
        /**
         * Receives the path chosen by transcodeVideo, which is the compressed file or the source.
         * It starts that item's uploads and then moves on to the next item.
         */
        class CompressSuccessConsumer(val item: CCreatePicItem, val picUploader: PicUploader, val path: String) : io.reactivex.functions.Consumer<String> {

            override fun accept(t: String) {
               handleVideoCompressed(t)
            }

            private fun handleVideoCompressed(t: String) {
                item.videoUrl = t
                // Reads the index before decrementing it. The uploads run asynchronously, while
                // the next compression starts immediately.
                val i = picUploader.currentIndex
                picUploader.uploadThumbnail(i, t)
                picUploader.currentIndex = picUploader.currentIndex - 1
                if (picUploader.currentIndex >= 0) {
                    picUploader.uploadItems?.let {
                        val item: CCreatePicItem = it[picUploader.currentIndex]
                        picUploader.compressItem(item.videoUrl)
                    }
                }
            }
        }

        class CompressErrorConsumer(val item: CCreatePicItem, val picUploader: PicUploader, val path: String) : io.reactivex.functions.Consumer<Throwable> {

            override fun accept(t: Throwable) {
                handleCompressFailure(t)
            }

            /**
             * With a single item whose count reaches 0, the user is asked about uploading the
             * original. Otherwise the failed item is skipped: for example, with 3 items, a failure
             * at index 2 makes totalCount 2, currentIndex 1 and completedCount one higher, and
             * item 1 is compressed next.
             */
            private fun handleCompressFailure(error: Throwable) {
                //将总数减1
                picUploader.totalCount--
                if (picUploader.totalCount <=0 && (picUploader.uploadItems?.size ?: 0) == 1) {
                    val i = picUploader.currentIndex
                    // Passes the item's current videoUrl, which is still the source path because
                    // only a successful compression overwrites it.
                    picUploader.handleCompressError(error, i, item.videoUrl)
                    picUploader.currentIndex --
                } else{
                    picUploader.currentIndex --
                    if (picUploader.currentIndex >= 0) {
                        picUploader.uploadItems?.let {
                            picUploader.completedCount++
                            val item = it[picUploader.currentIndex]
                            picUploader.compressItem(item.videoUrl)
                        }
                    }
                }
            }
        }

    }

}
