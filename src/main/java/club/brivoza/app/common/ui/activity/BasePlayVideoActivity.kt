/*
 * Plays one video, passed in through the launching intent, in a full-screen player and can
 * optionally save that video to the device. initData reads the serialized data source. If the
 * source's image width is zero, it first loads the thumbnail bitmap to learn its size; otherwise
 * it hands the source to the player view and calls onReady at once. onPause and onResume pause and
 * restart playback, and onClick handles the download, back and tap-area clicks. Subclasses decide
 * what happens when the player is ready, when playback completes and when the playing video is
 * tapped.
 */
package club.brivoza.app.common.ui.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.arrangement.ui.view.SugarVideoView
import club.brivoza.app.utils.DownloadHelper
import club.brivoza.app.utils.NoOpDownloadListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.gyf.immersionbar.ImmersionBar
import com.liulishuo.okdownload.DownloadTask
import io.reactivex.functions.Consumer

abstract class BasePlayVideoActivity : AppBaseActivity(), View.OnClickListener{

    companion object {

        const val VIDEO_SOURCE = "VIDEO_SOURCE"

        const val SHOW_DOWN = "SHOW_DOWN"
    }

    /**
     * Assigned in initData. Reading it before that, for example from a download click, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var videoSource: SugarVideoView.VideoDataSource


    override fun provideLayoutResId(): Int {
        return R.layout.activity_icon_play_video
    }

    override fun initView(bundle: Bundle?) {
        // A missing SHOW_DOWN extra defaults to false, so the download button is hidden unless the
        // caller asks for it.
        var isShowDown = intent.getBooleanExtra(SHOW_DOWN, false)

        var tag = findViewById<ImageView>(R.id.btn_download)
        tag.visibility = if (isShowDown) View.VISIBLE else View.GONE

    }

    override fun initListener() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_finsh_click_area).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_download).setOnClickListener(this)

        //视频播放结束监听
        findViewById<SugarVideoView>(R.id.svv_videoView).completionCallback = {
            onCompletionListener()
        }
    }

    override fun initData(bundle: Bundle?) {
        // The VIDEO_SOURCE extra is required, because the cast to a non-null type throws when the
        // extra is absent.
        videoSource = intent.getSerializableExtra(VIDEO_SOURCE) as SugarVideoView.VideoDataSource
        // A width of zero means the size is unknown. The thumbnail's pixel size fills it in, so a
        // 720x1280 thumbnail gives imageWidth 720f and imageHeight 1280f before setDataSource
        // runs.
        if (videoSource.imageWidth == 0f) {
            Glide.with(this).asBitmap().load(videoSource.thumb).dontAnimate()
                .apply(GlideImageLoader.getOption())
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // The bitmap can arrive after the activity is destroyed. In that case no
                        // view is touched and onReady is not called.
                        if (!activity.isDestroyed) {
                            videoSource.imageWidth = resource.width.toFloat()
                            videoSource.imageHeight = resource.height.toFloat()
                            findViewById<SugarVideoView>(R.id.svv_videoView)?.let {
                                it.setDataSource(videoSource)
                            }

                            onReady()
                        }
                    }

                    // The bitmap is only read for its width and height, so there is nothing to
                    // release here.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        } else {
            var videoView = findViewById<SugarVideoView>(R.id.svv_videoView)
            videoView.setDataSource(videoSource)
            onReady()
        }

    }


    /**
     * Playback follows the foreground state: it pauses here and restarts in onResume.
     */
    override fun onPause() {
        super.onPause()
        findViewById<SugarVideoView>(R.id.svv_videoView).pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        findViewById<SugarVideoView>(R.id.svv_videoView).startPlayback()
    }

    /**
     * Each click is identified by comparing the view with the views looked up by id.
     */
    override fun onClick(v: View) {
        if (v == findViewById<ImageView>(R.id.btn_download)) {
            // Network URLs are downloaded through the permission-checked helper. Any other URL is
            // fetched by the Rx helper into the public DCIM directory.
            if (URLUtil.isNetworkUrl(videoSource.url)) {
                Toast.makeText(activity, "视频下载中", Toast.LENGTH_SHORT).show()
                DownloadHelper.downloadWithPermission(this, videoSource.url, object : NoOpDownloadListener() {
                    override fun completed(task: DownloadTask) {
                        super.completed(task)
                        // The media-scanner broadcast with a file URI makes the saved file visible
                        // to media apps, and the toast then shows its path.
                        val uri = Uri.parse("file://" + task.file!!.path)
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                        activity.sendBroadcast(intent)
                        ToastUtils.showShort("视频保存至：" + task.file!!.path)
                    }

                    override fun error(task: DownloadTask, e: Exception) {
                        super.error(task, e)
                        ToastUtils.showLong("下载失败")
                    }
                })
            } else {
                // The Rx download is given a directory path that ends with a slash.
                val parentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                val destDirPath = parentDir.absoluteFile.toString() + "/"
                // The consumer receives the saved file's path. Failures go to the shared
                // ErrorHandler, which shows a fixed toast.
                DownloadHelper.downloadFileRx(videoSource.url, destDirPath, Consumer<String> { t ->
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$t"))
                    activity.sendBroadcast(intent)
                    ToastUtils.showLong("视频保存至：$t")
                }, ErrorHandler.getInstance())
            }

        } else  if (v == findViewById<ImageView>(R.id.btn_back)) {
            this.onBackPressed()
        } else if (v == findViewById<LinearLayout>(R.id.ll_finsh_click_area)) {
            // Only the playing state is passed to the subclass. Paused and every other state
            // restart playback.
            if (findViewById<SugarVideoView>(R.id.svv_videoView).status == SugarVideoView.VideoStatus.ON_PLAYING) {
                onClickPlayingVideo()
            } else if (findViewById<SugarVideoView>(R.id.svv_videoView).status == SugarVideoView.VideoStatus.ON_PAUSE) {
                findViewById<SugarVideoView>(R.id.svv_videoView).startPlayback()
            } else {
                findViewById<SugarVideoView>(R.id.svv_videoView).startPlayback()
            }
        }
    }

    /**
     * Called from the player's completion callback, which initListener registers.
     */
    abstract fun onCompletionListener()

    abstract fun onClickPlayingVideo()

    /**
     * Called once the data source has been set on the player, either at once or after the
     * thumbnail size is known.
     */
    abstract fun onReady()


    /**
     * Light status-bar text, with the layout's status-bar view used as the spacer.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(false, 1f)
            .statusBarView(mRootView.findViewById(R.id.immersion_status_bar_view))
            .init()
    }

    /**
     * Casts each received value to Throwable and shows the same save-failed toast whatever the
     * error is.
     */
    private class ErrorHandler<T> : Consumer<T> {
        override fun accept(t: T) {
            showSaveError(t as Throwable)
        }

        private fun showSaveError(e: Throwable) {
            ToastUtils.showLong("保存失败")
        }

        companion object {
            /**
             * A single instance is shared by every type. getInstance relies on an unchecked cast,
             * which works because of generic type erasure.
             */
            private val instance = ErrorHandler<Any>()

            fun <T> getInstance(): ErrorHandler<T> {
                return instance as ErrorHandler<T>
            }
        }
    }


}
