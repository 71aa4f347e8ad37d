/*
 * Plays one video at a time inside a FrameLayout, with a cover image, a play button, a loading
 * animation and a progress bar drawn over it. setDataSource stores the source and loads the cover;
 * startPlayback then adds a fresh SugarTextureView whose surface listener builds the MediaPlayer
 * once a SurfaceTexture exists, prepares it asynchronously and starts it when prepared. status
 * tracks the lifecycle, and the prepared and delayed callbacks check it so that late events after
 * a release or pause do not restart the display. release removes the texture view, and the player
 * itself is freed in onSurfaceTextureDestroyed.
 */
package club.brivoza.app.arrangement.ui.view

import android.app.Activity
import com.ch.base.utils.glide.GlideImageLoader
import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.Toast
import club.brivoza.app.AppApplicationLike
import club.brivoza.app.R
import club.brivoza.app.utils.hide
import club.brivoza.app.utils.setVisible
import club.brivoza.app.utils.show
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ch.base.log.Logger2
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.glide.GlideUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.view_sugar_video.view.*
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * 视频播放器
 */
class SugarVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set as the MediaPlayer completion listener; with loop on, MediaPlayer loops instead of
     * reporting completion, so this only fires for non-looping sources.
     */
    var completionCallback: (() -> Unit)? = null
    /**
     * Holds the original source url, not the proxy url, so startPlayback can compare it directly
     * with dataSource.url.
     */
    var currentUrl: String? = null
        private set // 当前播放的url
    /**
     * Moves ON_RELEASE to ON_PREPARE in startPlayback, to ON_PLAYING 200 ms after prepare, to
     * ON_PAUSE in pausePlayback, and back to ON_RELEASE on release or surface destruction.
     */
    var status: VideoStatus = VideoStatus.ON_RELEASE // 视频播放状态
    var showProgress = true // 是否显示进度条
    var fullScreen = true // 是否全屏

    private var dataSource: VideoDataSource? = null // 数据源
    private var mediaPlayer: MediaPlayer? = null
    private var textureView: SugarTextureView? = null
    private var progressDisposable: Disposable? = null
    private var surface: Surface? = null
    /**
     * Zero means no timed run is open; release reports the time since this value and then clears
     * it.
     */
    private var playStartTime = 0L // 本次播放开始时间
    /**
     * Position saved when a playing surface is destroyed, applied by seekTo on the next prepare,
     * then cleared to 0.
     */
    private var seekPosition = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.view_sugar_video, this)
        lav_loading_image.setAnimation("loading_repeat_white_shadow.json")
    }

    // 开始播放
    fun startPlayback() {
        // Posted so the view is attached and laid out before the texture view is added.
        post {
            // Same url, live player and not released: only a paused player is resumed; a preparing
            // or playing one is left alone.
            if (currentUrl == dataSource?.url && mediaPlayer != null && status != VideoStatus.ON_RELEASE) {
                if (status == VideoStatus.ON_PAUSE) {
                    // 暂停
                    mediaPlayer?.let {
                        it.start()
                        // Resuming restarts the timer, so release measures from the last start or
                        // resume, not from the first prepare.
                        playStartTime = System.currentTimeMillis()
                        if (dataSource!!.mute) {
                            mediaPlayer?.setVolume(0f, 0f)
                        } else {
                            mediaPlayer?.setVolume(1f, 1f)
                        }
                        status = VideoStatus.ON_PLAYING
                        startProgressTimer()
                        iv_video_play_button.hide()
                    }
                }
            } else {
                if (dataSource == null) {
                    return@post
                }
                // Clears any earlier texture view first; the new SugarTextureView triggers
                // onSurfaceTextureAvailable once its surface exists, which builds the player.
                release()
                textureView = SugarTextureView(context)
                fl_video_parents.addView(textureView)
                textureView?.run {
                    surfaceTextureListener = this@SugarVideoView.surfaceTextureListener
                    showLoading(true)
                    status = VideoStatus.ON_PREPARE
                }
            }
        }
    }

    // 暂停播放
    fun pausePlayback() {
        // isPlaying is checked so pause is only sent to a started player; status becomes ON_PAUSE
        // either way, which lets startPlayback resume later.
        if ((status == VideoStatus.ON_PLAYING || status == VideoStatus.ON_PREPARE) && mediaPlayer?.isPlaying == true) {
            mediaPlayer?.pause()
        }
        progressDisposable?.dispose()
        status = VideoStatus.ON_PAUSE
        iv_video_play_button.show()
    }

    // 释放资源 ,并返回本次播放时长
    fun release(): Long {
        progressDisposable?.dispose()
        status = VideoStatus.ON_RELEASE
        // Removing the texture view detaches it, and the framework then calls
        // onSurfaceTextureDestroyed, where the MediaPlayer and Surface are freed.
        fl_video_parents.removeAllViews()
        return if (playStartTime == 0L) {
            0L
        } else {
            (System.currentTimeMillis() - playStartTime).apply { playStartTime = 0L }
        }
    }

    // 是否显示播放按钮和进度条
    fun setControlsVisible(visible: Boolean) {
        // Stored so later buffering updates and the progress timer respect the same choice.
        showProgress = visible
        pb_video.setVisible(visible)
        iv_video_play_button.setVisible(visible)
    }

    // 是否显示封面
    fun setCoverVisible(visible: Boolean) {
        image_play_thumb.setVisible(visible)
    }

    // 设置是否静音
    fun setMute(mute: Boolean) {
        post {
            dataSource?.let {
                // Kept on the data source so the choice also applies at the next prepare or
                // resume, even if no player exists yet.
                it.mute = mute
                mediaPlayer?.run {
                    if (mute) {
                        setVolume(0f, 0f)
                    } else {
                        setVolume(1f, 1f)
                    }
                }
            }
        }
    }

    // 重置播放器，恢复初始状态
    fun reset() {
        image_play_thumb.show()
        iv_video_play_button.show()
        pb_video.hide()
        // Unlike release alone, this also restores the cover and play button and hides the bar.
        release()
    }

    // 设置数据源
    fun setDataSource(source: VideoDataSource) {
        // Does not stop current playback; a later startPlayback sees a different url than
        // currentUrl and rebuilds the player.
        this.dataSource = source
        dataSource?.run {
            val glideOptions = GlideImageLoader.getOption(!this@SugarVideoView.fullScreen)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            // With no thumb, Glide is asked to load the video url itself as the cover bitmap.
            thumb?.let {
                Glide.with(this@SugarVideoView).asBitmap().load(it).apply(glideOptions).dontAnimate()
                    .into(image_play_thumb)
            } ?: Glide.with(this@SugarVideoView).asBitmap().load(url).apply(glideOptions).dontAnimate()
                .into(image_play_thumb)
            image_play_thumb.show()
            iv_video_play_button.show()
            showLoading(false)
            pb_video.setVisible(showProgress)
        }
        requestLayout()
    }

    fun getDataSource(): VideoDataSource? {
        return dataSource
    }

    val surfaceTextureListener: TextureView.SurfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(st: SurfaceTexture, width: Int, height: Int) {
            // This is the only place the player is created, so playback cannot begin before a
            // surface exists.
            prepareMediaPlayer()
        }

        override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, width: Int, height: Int) {
            val player = mediaPlayer ?: return
            val videoWidth = player.videoWidth
            val videoHeight = player.videoHeight
            // Video size is 0 until the player knows it; the size-changed listener applies the fit
            // later in that case.
            if (videoWidth == 0 || videoHeight == 0) return
            // fullScreen selects centerInside, otherwise centerCrop, the same choice as in the
            // video size listener.
            if (fullScreen) {
                textureView?.centerInside(videoWidth.toFloat(), videoHeight.toFloat())
            } else {
                textureView?.centerCrop(videoWidth.toFloat(), videoHeight.toFloat())
            }
        }

        override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
            mediaPlayer?.let {
                if (it.isPlaying) {
                    // Position is only saved while playing, so a paused video restarts from 0
                    // after its surface is rebuilt.
                    seekPosition = it.currentPosition
                    it.stop()
                }
                it.reset()
                it.release()
            }
            mediaPlayer = null
            surface?.release()
            surface = null
            progressDisposable?.dispose()
            status = VideoStatus.ON_RELEASE
            // Returning true lets the TextureView release the SurfaceTexture itself, since nothing
            // renders to it after this.
            return true
        }

        override fun onSurfaceTextureUpdated(st: SurfaceTexture) {
            // do nothing.
        }
    }

    private fun prepareMediaPlayer() {
        try {
            // Guards against a surface callback arriving after the texture view field was cleared.
            if (textureView == null) {
                return
            }
            mediaPlayer = MediaPlayer()
            surface = Surface(textureView?.surfaceTexture)
            mediaPlayer?.setSurface(surface)
            // loop is read only here, so changing it on the data source takes effect at the next
            // prepare.
            mediaPlayer?.isLooping = dataSource!!.loop
            /**
             * 保存当前播放信息,并用作播放的地址
             */
            val url = if (dataSource!!.url.startsWith("http://") || dataSource!!.url.startsWith("https://")) {
                // http and https sources go through the application's proxy; other urls such as
                // local paths are played directly.
                AppApplicationLike.getProxy(context).getProxyUrl(dataSource!!.url)
            } else {
                dataSource!!.url
            }
            Logger2.info("player_debug", "proxyUrl:${url}")
            currentUrl = dataSource!!.url
            mediaPlayer?.setDataSource(url)
            attachPlayerListeners()
            // Async prepare; the player starts in the prepared listener, and any exception above
            // shows a toast instead.
            mediaPlayer?.prepareAsync()
        } catch (e: Exception) {
            Toast.makeText(
                context, R.string.look_video_fail_try_again, Toast.LENGTH_SHORT
            ).show()
            e.printStackTrace()
        }
    }

    private fun attachPlayerListeners() {
        /**
         * 播放完成的事件监听
         */
        mediaPlayer?.setOnCompletionListener { completionCallback?.invoke() }
        /**
         * 视频的宽高改变
         */
        mediaPlayer?.setOnVideoSizeChangedListener { _, w, h ->
            if (fullScreen) {
                textureView?.centerInside(w.toFloat(), h.toFloat())
            } else {
                textureView?.centerCrop(w.toFloat(), h.toFloat())
            }
        }
        /**
         * 缓冲监听
         */
        mediaPlayer?.setOnBufferingUpdateListener { _, percent ->
            pb_video.setVisible(showProgress)
            pb_video.secondaryProgress = percent
        }
        /**
         * 播放错误
         */
        mediaPlayer?.setOnErrorListener { _, _, _ ->
            ToastUtils.showShort("播放失败,请重试")
            // Returning true marks the error as handled, so MediaPlayer does not also invoke the
            // completion listener.
            true
        }
        /**
         * mediaPlayer 准备完成
         */
        mediaPlayer?.setOnPreparedListener {
            // Only the prepare that startPlayback asked for is acted on; a release or pause during
            // preparation makes this a no-op.
            if (status == VideoStatus.ON_PREPARE) {
                // The surface may have gone while preparing; then the view is released instead of
                // starting.
                if (textureView == null || textureView?.surfaceTexture == null) {
                    release()
                } else {
                    mediaPlayer?.start()
                    mediaPlayer?.seekTo(seekPosition)
                    seekPosition = 0
                    playStartTime = System.currentTimeMillis() // 记录本次播放开始时间
                    if (dataSource!!.mute) {
                        mediaPlayer?.setVolume(0f, 0f)
                    } else {
                        mediaPlayer?.setVolume(1f, 1f)
                    }
                    // After 200 ms the loading view and cover are swapped out; status is checked
                    // again since release or pause may have run meanwhile.
                    Handler().postDelayed({
                        if (status == VideoStatus.ON_RELEASE) return@postDelayed
                        showLoading(false)
                        image_play_thumb.hide()
                        // Bar max is the duration in milliseconds, matching currentPosition used
                        // by the timer.
                        mediaPlayer?.let { pb_video.max = it.duration }
                        // Paused within the 200 ms: cover is hidden but the state stays ON_PAUSE
                        // and no timer starts.
                        if (status != VideoStatus.ON_PREPARE) return@postDelayed
                        status = VideoStatus.ON_PLAYING
                        iv_video_play_button.hide()
                        // 开始计时
                        startProgressTimer()
                        showLoading(false)
                    }, 200)
                }
            }
        }
    }

    // 开始计时进度条
    private fun startProgressTimer() {
        if (showProgress) {
            pb_video.setVisible(showProgress)
            // Ticks every 50 ms from 0, running on io and delivered on the main thread, copying
            // the player position into the bar.
            progressDisposable =
                Observable.interval(0, 50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        if (context != null && !(context as Activity).isDestroyed && mediaPlayer != null) {
                            pb_video.progress = mediaPlayer!!.currentPosition
                        }
                        // Non-looping videos stop the timer once progress reaches max; looping
                        // ones keep updating until pause or release.
                        if (dataSource == null || !dataSource!!.loop) {
                            if (pb_video.progress == pb_video.max) {
                                progressDisposable?.dispose()
                            }
                        }
                    })
        }
    }

    private fun showLoading(  loading: Boolean) {
        if (loading) {
            lav_loading_image.show()
            lav_loading_image.progress = 0f
            // -1 makes the loading animation repeat until cancelAnimation is called.
            lav_loading_image.repeatCount = -1
            lav_loading_image.playAnimation()
            iv_video_play_button.hide()
        } else {
            lav_loading_image.hide()
            lav_loading_image.cancelAnimation()
        }
    }

    /**
     * Serializable so it can be passed between screens; mute and loop are body properties and
     * default to false after construction.
     */
    open class VideoDataSource(
        var thumb: String?,
        var url: String,
        var imageWidth: Float,
        var imageHeight: Float
    ) : Serializable {
        var mute = false // 是否静音
        var loop = false // 是否循环播放
    }

    enum class VideoStatus {
        ON_PAUSE, ON_PREPARE, ON_PLAYING, ON_RELEASE
    }
}
