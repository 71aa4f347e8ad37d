/*
 * Plays one moment video full screen and can save it to the device gallery. initData reads the
 * MomentVideo extra, and setData sizes the thumbnail and TextureView to its aspect ratio. Playback
 * waits for the TextureView's SurfaceTexture, which sets isSurfaceCreated and calls play after 200
 * ms. playVideo binds one MediaPlayer to a Surface over that texture and prepares asynchronously;
 * the prepared listener starts playback, swaps the thumbnail for the video and polls position into
 * a progress bar. onPause tears the player down and onResume replays from the start, while open
 * methods let subclasses change data binding, playback and completion.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import club.brivoza.app.AppApplicationLike
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.arrangement.ui.activity.WishPlayVideoActivity
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.tracking.ParamKeys
import club.brivoza.app.moment.model.entity.MomentVideo
import club.brivoza.app.nim.ui.activity.IMPlayVideoActivity
import club.brivoza.app.utils.ConfirmDialog
import club.brivoza.app.utils.DownloadHelper
import club.brivoza.app.utils.NoOpDownloadListener
import club.brivoza.app.utils.hide
import club.brivoza.app.utils.show

import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.liulishuo.okdownload.DownloadTask

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_base_moment_video_play.*

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Base for other play screens: onClick picks the tracking source by checking whether this is an
 * IMPlayVideoActivity, MomentListPlayVideoActivity or WishPlayVideoActivity.
 */
open class PlayVideoBaseActivity : AppBaseActivity(), TextureView.SurfaceTextureListener,
    View.OnClickListener {

    /**
     * Connected in initView and disconnected in onDestroy; scanMediaFile uses it to register saved
     * files.
     */
    private var mediaScanner: MediaScannerConnection? = null
    /**
     * Null when no playback is set up; stopMediaPlayer releases it and nulls it, so the next
     * playVideo builds a fresh one.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Handle of the 100 ms progress poll, captured in doOnSubscribe so stopMediaPlayer can cancel
     * it.
     */
    private var progressDisposable: Disposable? = null
    /**
     * Wraps the TextureView's SurfaceTexture; replaced and the old one released each time a
     * non-playing player is bound.
     */
    private var videoSurface: Surface? = null
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; play and playVideo do
     * nothing useful while it is false.
     */
    var isSurfaceCreated = false
    var momentVideo: MomentVideo? = null
    /**
     * Starts as the video url and is overwritten by playVideo; the download button saves whatever
     * path it holds.
     */
    var mPlayFilePath: String? = null
    /**
     * Set true only after the prepared callback's 200 ms delay, and false on completion or
     * stopMediaPlayer.
     */
    var onPlaying = false
    /**
     * Read only when playVideo sets the volume, so changing it affects the next playVideo call.
     */
    var mute = false
    /**
     * Lets onResume skip its first call, since the first playback is started by the surface
     * callback instead.
     */
    var inited = false

    companion object {
        private var momentVideoExtraKey = "MOMENT_VIDEO"
        const val MUTE_PLAY = "MUTE_PLAY"

        /**
         * Starts this class itself with the video serialized into the intent, read back in
         * initData.
         */
        fun start(activity: Activity, momentVideo: MomentVideo) {
            val intent = Intent(activity, PlayVideoBaseActivity::class.java)
            intent.putExtra(momentVideoExtraKey, momentVideo)
            activity.startActivity(intent)
        }

    }

    override fun provideLayoutResId(): Int =
        R.layout.activity_base_moment_video_play

    /**
     * Stops app-wide audio so it does not play over the video.
     */
    override fun initView(savedInstanceState: Bundle?) {
        if (AppApplicationLike.isAudioPlaying()) {
            AppApplicationLike.stopAudio()
        }
        // Registers this activity for the texture callbacks that drive the first playback.
        sv_videoView.surfaceTextureListener = this
        // Created with no client, so scan results are ignored.
        mediaScanner = MediaScannerConnection(this, null)
        mediaScanner?.connect()
        lav_loading_image.setAnimation("loading_repeat_white_shadow.json")
    }

    override fun initListener() {
        btn_back.setOnClickListener(this)
        btn_download.setOnClickListener(this)
        iv_video_play_button.setOnClickListener(this)
        ll_finsh_click_area.setOnClickListener(this)
        video_play_cancel.setOnClickListener(this)
        cv_cancel_burn.setOnClickListener(this)

    }

    /**
     * The as? cast leaves momentVideo null if the extra is missing or of another type; setData
     * then falls back to screen size and play does nothing.
     */
    override fun initData(savedInstanceState: Bundle?) {
        momentVideo = intent.getSerializableExtra(momentVideoExtraKey) as? MomentVideo
        mPlayFilePath = momentVideo?.url
        setData()
    }

    override fun onBackPressed() {
        stopMediaPlayer()
        super.onBackPressed()
    }

    /**
     * Shows the thumbnail and loading animation before the video is ready.
     */
    open fun setData() {
        var imageWidth: Float = AppUtils.getScreenWidth().toFloat()
        var imageHeight = AppUtils.getScreenHeight().toFloat()
        // Missing dimensions default to the screen size, so both views then fill the screen.
        if (momentVideo?.imageWidth != null) {
            imageWidth = momentVideo?.imageWidth!!.toFloat()
        }
        if (momentVideo?.imageHeight != null) {
            imageHeight = momentVideo?.imageHeight!!.toFloat()
        }
        // Thumbnail and TextureView get identical bounds so the video appears where the thumbnail
        // was; adjustVideoLayout later resizes the TextureView to the decoded size.
        setViewLayoutParams(image_play_thumb, imageWidth, imageHeight)
        setViewLayoutParams(sv_videoView, imageWidth, imageHeight)
        val options = GlideImageLoader.getOption()
            .dontAnimate()
            .placeholder(R.mipmap.img_defaultimg)
            .error(R.mipmap.img_defaultimg)
        Glide.with(this).load(momentVideo?.thumb).apply(options).into(image_play_thumb)
        image_play_thumb.show()
        image_play_burn.hide()
        showLoadingAnim(true)
        if (momentVideo?.currentTag == true) {
            current_tag.show()
            current_tag.setVideo(true)
        }

    }

    /**
     * onPause always stops the player, so every resume after the first restarts playback through
     * play().
     */
    override fun onResume() {
        super.onResume()
        if (inited) {
            play()
        } else
            inited = true
    }

    override fun onPause() {
        super.onPause()
        stopMediaPlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.let {
            if (it.isPlaying) {
                it.stop()
            }
        }
        mediaPlayer?.release()
        mediaPlayer = null
        videoSurface?.release()
        videoSurface = null
        mediaScanner?.disconnect()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {

    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {

    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself; clearing the flag
     * blocks playback until a new texture arrives.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        isSurfaceCreated = false
        return true
    }

    /**
     * The flag guards against a second play if the callback repeats before the texture is
     * destroyed.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        if (!isSurfaceCreated) {
            isSurfaceCreated = true
            mRootView.postDelayed({
                play()
            }, 200)
        }
    }

    /**
     * Back stops playback before finishing; the finish area and cancel button only finish, leaving
     * onPause and onDestroy to stop the player.
     */
    override fun onClick(view: View) {
        if (view == btn_back) {
            stopMediaPlayer()
            finish()
        } else if (view == iv_video_play_button) {
            play()
        } else if (view == ll_finsh_click_area || view == video_play_cancel) {
            finish()
        } else if (view == btn_download) {
            // Chosen by runtime type; for any other subclass the empty result skips the tracking
            // event.
            val imgSource = when (this) {
                is IMPlayVideoActivity -> {
                    "IM"
                }
                is MomentListPlayVideoActivity -> {
                    "显摆"
                }
                is WishPlayVideoActivity -> {
                    "愿望"
                }
                else -> {
                    ""
                }
            }

            if (imgSource.isNotEmpty()) {
                GrowingTracker.newEventBuilder(EventNames.MEDIA_SAVE)
                    .addProperty(ParamKeys.photoPath, imgSource)
                    .addProperty(ParamKeys.photoType, "视频")
                    .track2()
            }
            // A null path only shows a toast, so nothing is saved before a path is set.
            mPlayFilePath?.apply {
                // Remote paths go through the download cache; anything else is treated as a local
                // file and copied directly.
                if (this.contains("http://") || this.contains("https://")) {
                    // 先查看本地是否有这个文件，有的话直接保存
                    val file = File(DownloadHelper.getVideoFilePath(this))

                    // Only downloads when no cached copy exists; DownloadCallback then calls
                    // copyVideo with the same url once the download completes.
                    if (!file.exists()) {
                        DownloadHelper.download(
                            this,
                            DownloadCallback(this,
                                this@PlayVideoBaseActivity
                            )
                        )
                    } else {
                        copyVideo(file.absolutePath)
                    }
                } else {
                    copyVideo(this)
                }
            } ?: ToastUtils.showShort("视频正在加载中，暂时无法保存")
        } else if (view == cv_cancel_burn) {
            GrowingTracker.newEventBuilder(EventNames.CANCEL_BURN_CLICK).track2()

            // The confirm button tracks the click and calls confirmRestoreImage, which does
            // nothing here.
            ConfirmDialog.create(activity)
                .setMessage("取消阅后即焚后，其他用户查看这张照片将没有时间限制，取消后不可恢复。是否确定？")
                .setConfirmButton("取消阅后即焚", object : ConfirmDialog.DialogButtonListener {
                    override fun onButtonClick(
                        dialog: View?,
                        which: String?,
                        confirmDialog: ConfirmDialog?
                    ): Boolean {
                        GrowingTracker.newEventBuilder(EventNames.CANCEL_BURN_CONFIRM).track2()
                        confirmRestoreImage()
                        return true
                    }
                })
                .setCancelText("再想想")
                .show()

        }

    }

    /**
     * Hook for subclasses to undo the burn-after-reading state after the user confirms.
     */
    open fun confirmRestoreImage() {

    }

    fun copyVideo(fileURL: String) {
        DownloadHelper.downloadToDcim(fileURL, Consumer { it ->
            ToastUtils.showLong("视频已保存至:$it")
            scanMediaFile(it, true)
            activity.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
                    , Uri.parse("file://$it")
                )
            )
        }, SaveErrorConsumer)
    }

    /**
     * Safe to call repeatedly: with no player it only disposes the poll and clears onPlaying.
     */
    fun stopMediaPlayer() {
        mediaPlayer?.apply {
            if (isPlaying) {
                stop()
            }
            // Reset before release puts the player back into its idle state before it is freed.
            reset()
            release()
            mediaPlayer = null
        }
        progressDisposable?.dispose()
        onPlaying = false
    }

    /**
     * Checks that the surface exists and the activity is not destroyed, then plays momentVideo's
     * url; with no video or url nothing happens.
     */
    open fun play() {
        if (isSurfaceCreated && activity != null && activity?.isDestroyed == false) {
            momentVideo?.url?.let { playVideo(it) }
        }
    }

    /**
     * Looping defaults to false; with looping on, MediaPlayer restarts the clip instead of
     * reporting completion, so onPlayVideoCompletion does not run.
     */
    open fun playVideo(videoFilePath: String, looping: Boolean = false) {
        if (isSurfaceCreated) {
            mPlayFilePath = videoFilePath
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            }

            // A playing player keeps its current Surface and is only stopped; otherwise a new
            // Surface is built over the current texture, because the previous one may belong to a
            // destroyed texture.
            mediaPlayer?.let {
                if (it.isPlaying) {
                    it.stop()
                } else {
                    videoSurface?.release()
                    videoSurface = Surface(sv_videoView.surfaceTexture)
                    it.setSurface(videoSurface)
                }
            }
            // reset returns the player to idle, the only state in which setDataSource is allowed.
            mediaPlayer?.reset()
            mediaPlayer?.isLooping = looping
            if (mute) {
                mediaPlayer?.setVolume(0f, 0f)
            } else {
                mediaPlayer?.setVolume(1f, 1f)
            }
            // A bad path fails here with a toast and returns before listeners are attached or
            // preparation starts.
            try {
                mediaPlayer?.setDataSource(videoFilePath)
            } catch (e: Exception) {

                if (activity != null && activity?.isDestroyed == false) {
                    Toast.makeText(this, R.string.look_video_fail_try_again, Toast.LENGTH_SHORT)
                        .show()
                }
                e.printStackTrace()
                return
            }
            // Listeners must be set before prepareAsync so the prepared callback is not missed.
            initMediaListeners()
            try {
                mediaPlayer?.prepareAsync()
            } catch (e: Exception) {
                showLoadingAnim(false)
                if (activity != null && activity?.isDestroyed == false) {
                    Toast.makeText(this, R.string.look_video_fail_try_again, Toast.LENGTH_SHORT)
                        .show()
                }
                e.printStackTrace()
            }


        } else {
            if (activity != null && activity?.isDestroyed == false) {
                Toast.makeText(this, R.string.look_video_fail_try_again, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun initMediaListeners() {
        mediaPlayer?.setOnCompletionListener {
            onPlayVideoCompletion()
            pb_video.hide()
            onPlaying = false
        }
        // Any playback error finishes the screen; returning true marks the error handled, so
        // MediaPlayer does not also call the completion listener.
        mediaPlayer?.setOnErrorListener { _, _, _ ->
            ToastUtils.showShort("播放失败,请重试")
            finish()
            true
        }
        // Starts right away, but waits 200 ms before showing the video view and hiding the
        // thumbnail and play button.
        mediaPlayer?.setOnPreparedListener {
            mediaPlayer!!.start()
            Handler().postDelayed({
                adjustVideoLayout()
                sv_videoView.show()
                showLoadingAnim(false)
                image_play_thumb?.hide()
                image_play_burn?.hide()
                iv_video_play_button?.hide()
                pb_video.show()
                if (mediaPlayer != null) {
                    if (pb_video != null) {
                        // Duration and position are both in milliseconds, so the bar's progress
                        // equals its max at the end of the clip.
                        pb_video.max = mediaPlayer!!.duration
                    }
                }
                onPlaying = true
                // Emits every 100 ms on the main thread, copying the current position into the bar
                // until stopMediaPlayer or the end check disposes it.
                Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        progressDisposable = it
                    }.subscribe {
                        if (activity != null && activity?.isDestroyed == false && mediaPlayer != null) {
                            if (pb_video != null) {
                                pb_video.progress = mediaPlayer!!.currentPosition
                            }
                        }
                        // stop polling once playback reached the end
                        if (pb_video != null && pb_video.max > 0 && pb_video.progress == pb_video.max) {
                            progressDisposable?.dispose()
                        }
                    }

                showLoadingAnim(false)
            }, 200)
        }
    }

    /**
     * Showing the animation also hides the play button; hiding it does not bring the button back,
     * which reInitUI does.
     */
    fun showLoadingAnim(show: Boolean) {
        if (show) {
            lav_loading_image.show()
            lav_loading_image.progress = 0f
            // -1 makes the animation repeat until it is cancelled.
            lav_loading_image.repeatCount = -1
            lav_loading_image.playAnimation()
            iv_video_play_button.hide()
        } else {
            lav_loading_image.hide()
            lav_loading_image.cancelAnimation()
        }
    }

    /**
     * Only resizes once the decoder reports a positive width and height; until then the estimate
     * from setData stays.
     */
    private fun adjustVideoLayout() {
        mediaPlayer?.apply {
            val videoWidth = videoWidth
            val videoHeight = videoHeight

            if (videoWidth > 0 && videoHeight > 0) {
                setViewLayoutParams(
                    sv_videoView,
                    videoWidth.toFloat(),
                    videoHeight.toFloat()
                )
            }
        }
    }

    /**
     * Fits a width/height box inside the screen while keeping its ratio, centred by constraining
     * all four sides to the parent. Example on a 1080x1920 screen: a 1920x1080 video gives 1080
     * wide by 1080*1080/1920 = 607 high; a 480x1080 video is narrower than the screen ratio (0.444
     * < 0.5625), so it becomes 1920*480/1080 = 853 wide by 1920 high.
     */
    open fun setViewLayoutParams(view: View, width: Float, height: Float) {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels

        // The screen is wider relative to its height than the video, so height is the limit and
        // width is scaled from it.
        if (screenWidth / screenHeight.toFloat() > width / height) {
            val layoutParams = ConstraintLayout.LayoutParams(
                (screenHeight * width / height).toInt(), screenHeight
            )
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            view.layoutParams = layoutParams
        } else {
            // The video is as wide or wider relative to its height than the screen, so it fills
            // the width and height is scaled.
            val layoutParams = ConstraintLayout.LayoutParams(
                screenWidth, (screenWidth * height / width).toInt()
            )
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            view.layoutParams = layoutParams
        }
    }

    /**
     * Restores the before-play look: thumbnail, burn image and play button visible, progress bar
     * and loading animation hidden.
     */
    open fun reInitUI() {
        image_play_thumb.show()
        image_play_burn.show()
        iv_video_play_button.show()
        pb_video.hide()
        showLoadingAnim(false)
    }

    /**
     * Runs from the completion listener; subclasses can override it to stay on screen instead of
     * finishing.
     */
    open fun onPlayVideoCompletion() {
        finish()
    }

    /**
     * Only the video branch is used here, from copyVideo.
     */
    private fun scanMediaFile(path: String, isVideo: Boolean) {
        if (isVideo) {
            mediaScanner?.scanFile(path, "video/mp4")
        } else {
            mediaScanner?.scanFile(path, "image/jpeg")
        }

    }

    /**
     * Shared by every copyVideo call; shows a short save-failure toast and prints the cause if
     * there is one.
     */
    private object SaveErrorConsumer : Consumer<Throwable> {

        override fun accept(it: Throwable?) {
            showSaveError(it)
        }

        fun showSaveError(it: Throwable?) {
            ToastUtils.showShort("视频保存失败")
            it?.printStackTrace()
        }

    }

    /**
     * Download errors only show a toast; progress updates are ignored.
     */
    class DownloadCallback(
        private val url: String,
        private val activity: PlayVideoBaseActivity
    ) : NoOpDownloadListener() {

        override fun error(task: DownloadTask, e: Exception) {
            ToastUtils.showShort("视频保存失败")
        }

        override fun completed(task: DownloadTask) {
            activity.copyVideo(url)
        }

        override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
        }

    }

    /**
     * Keeps light status-bar icons and sizes the base layout's status-bar placeholder view.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(false, 1f)
            .statusBarView(mRootView.findViewById(com.ch.base.R.id.immersion_status_bar_view))
            .init()
    }


}
