/*
 * Shows one gallery page for a single SUserImageVO: either a zoomable photo loaded with Glide, or
 * a video played by a MediaPlayer onto a TextureView. newInstance packs the arguments and initData
 * reads them back with the same keys, then picks the photo or video branch. For video, playback
 * can start only after onSurfaceTextureAvailable sets surfaceAvailable; playVideo turns a network
 * url into a cached local file, setVideoSource prepares the player, and the prepared listener
 * starts playback, hides the cover after 200 ms and polls progress. The fields mediaPlayer,
 * videoSurface, disposable, surfaceAvailable and playerReady are shared by these steps, and
 * releasePlayer (on pause, destroy or hide) clears them and restores the cover.
 */
package club.brivoza.app.photo.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.webkit.URLUtil

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import club.brivoza.app.AppApplicationLike
import club.brivoza.app.R
import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.common.ui.adapter.GalleryPageView
import club.brivoza.app.utils.DownloadHelper
import club.brivoza.app.utils.NoOpDownloadListener
import club.brivoza.app.utils.hide
import club.brivoza.app.utils.show

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.ch.chui.ui.fragment.BaseFragment
import com.liulishuo.okdownload.DownloadTask
import com.yanzhenjie.album.widget.photoview.AttacherImageView
import com.yanzhenjie.album.widget.photoview.PhotoViewAttacher

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_photo_gallery.*

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 照片浏览页面视频播放页
 */
class PhotoAndVideoGalleryFragment : BaseFragment(), TextureView.SurfaceTextureListener, View.OnClickListener, GalleryPageView {

    /**
     * These GalleryPageView hooks are empty; playback is stopped instead through
     * setUserVisibleHint, onPause and onDestroy.
     */
    override fun onPageShow() {

    }

    override fun onPageHide() {

    }

    override fun onPageRecycle() {

    }

    /**
     * Clears playerReady so the next tap on the click area plays again rather than releasing; the
     * player object itself stays in mediaPlayer and is reused by playVideo.
     */
    private fun playerCompletion(): MediaPlayer.OnCompletionListener {
        return object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mediaPlayer: MediaPlayer) {
                playerReady = false
                resetViews()
            }
        }
    }

    /**
     * Playback starts at once, but the cover and play icon stay up for 200 ms before the progress
     * bar replaces them.
     */
    private fun playerOnPreparedListener(): MediaPlayer.OnPreparedListener {
        return object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(p0: MediaPlayer) {
                mediaPlayer?.start()
                updateVideoSize()
                onFragmentHide()
                sv_videoView.visibility = View.VISIBLE

                // The delayed block re-checks the activity and mediaPlayer because a pause or hide
                // during the 200 ms runs releasePlayer, which nulls the player and restores the
                // cover.
                Handler().postDelayed({
                    if (activity == null || activity!!.isDestroyed) return@postDelayed
                    if (mediaPlayer == null) return@postDelayed
                    playerReady = true
                    // 隐藏封面
                    image_play_thumb.visibility = View.GONE
                    iv_photo_gallery_video.visibility = View.GONE
                    // 显示进度条
                    pb_video.visibility = View.VISIBLE
                    if (mediaPlayer != null) {
                        // Max and progress are both in milliseconds, so a 15 s clip gives max
                        // 15000 and the bar advances about 100 per tick.
                        pb_video.max = mediaPlayer?.duration ?: 0
                    }
                    // Any earlier polling is disposed first so only one interval drives the bar.
                    disposable?.dispose()
                    disposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            if (rootView == null) return@subscribe
                            if (activity == null || activity!!.isDestroyed) return@subscribe
                            if (mediaPlayer != null) {
                                pb_video.progress = mediaPlayer?.currentPosition ?: 0
                            }
                            // Polling stops when the position equals the duration or reads zero;
                            // releasePlayer also disposes it.
                            if (pb_video.progress == pb_video.max || pb_video.progress == 0) {
                                disposable?.dispose()
                            }
                        }
                    showLoading(false)
                }, 200)
            }
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call the
     * completion listener.
     */
    private object PlaybackErrorListener : MediaPlayer.OnErrorListener {
        override fun onError(p0: MediaPlayer, p1: Int, p2: Int): Boolean {
            ToastUtils.showShort("播放失败,请重试")
            return true
        }

    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_photo_gallery
    }

    /**
     * The animation asset is set once here; showLoading only restarts, loops or stops it.
     */
    override fun initView(view: View?) {
        lav_loading_image.setAnimation("loading_repeat_white_shadow.json")
    }

    /**
     * Only the video click area gets this listener; photo taps go through the attacher's tap
     * listener set in initData.
     */
    override fun bindListeners() {
        ll_finsh_click_area.setOnClickListener(this)
    }

    override fun initData(view: View?, savedInstanceState: Bundle?) {
        if (arguments != null) {
            // If the data key is missing, data stays null and neither branch below runs.
            data = arguments!!.getSerializable(getDataKey()) as SUserImageVO?
            showOriginal = arguments!!.getBoolean(getShowOriginalKey(), false)
            autoPlay = arguments!!.getBoolean(getAutoPlayKey(), false)
            isOwner = arguments!!.getBoolean(getIsOwnerKey())
            muteAudio = arguments!!.getBoolean(getMutePlayKey(), false)
        }
        data?.let {
            if (it.isVideo) {
                cl_photo_gallery_video.visibility = View.VISIBLE
                aiv_photo_gallery_photo.visibility = View.GONE
                // App-wide audio is stopped so it does not play over the video.
                if (AppApplicationLike.isAudioPlaying()) {
                    AppApplicationLike.stopAudio()
                }

                // TextureView 初始化
                sv_videoView.surfaceTextureListener = this
                // The scanner connection is opened here and closed in onDestroy.
                this.mediaScanner = MediaScannerConnection(activity, null)
                mediaScanner?.connect()

                loadVideoThumbnail()
                // Shows the cover and play icon, hides the progress bar and applies the sensitive
                // overlay before any playback.
                resetViews()
            } else {
                cl_photo_gallery_video.visibility = View.GONE
                aiv_photo_gallery_photo.visibility = View.VISIBLE
                // The photo fills its parent; unlike the video views it is not resized through
                // fitViewToScreen.
                aiv_photo_gallery_photo.layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                )
                val attacher = PhotoViewAttacher(aiv_photo_gallery_photo as AttacherImageView)
                attacher.setMaximumScale(10f)
                aiv_photo_gallery_photo.setAttacher(attacher)

                // Original or fire items use url; otherwise furUrl is used unless empty, so
                // showOriginal false, fire false and furUrl "" still load url.
                val photoUrl = if (showOriginal) {
                    it.url
                } else if (it.fire) {
                    it.url
                } else {
                    if (TextUtils.isEmpty(it.furUrl)) it.url else it.furUrl
                }
                // For a sensitive item viewed by a non-owner, no image is loaded and no
                // tap-to-finish listener is attached.
                if (data != null && data!!.sensitive && !isOwner) {
                    aiv_photo_gallery_photo.visibility = View.GONE
                    iv_album_sensitive.visibility = View.VISIBLE
                } else {
                    if (activity != null && this.view != null) {
                        // Clears any earlier Glide request tied to the root view and shows the
                        // default image while the new one loads.
                        Glide.with(activity!!).clear(this.view!!)
                        aiv_photo_gallery_photo.setImageResource(R.mipmap.img_defaultimg)
                        val optinos = GlideImageLoader.getOption(false).dontAnimate()
                        showLoading(true)
                        Glide.with(activity!!).asBitmap().load(photoUrl).apply(optinos).into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
                                // The bitmap and loading state are applied only while
                                // isActivityGone is false.
                                if (!isActivityGone) {
                                    aiv_photo_gallery_photo?.setImageBitmap(resource)
                                    showLoading(false)
                                }
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {

                            }
                        })
                    }
                    // Tapping the photo finishes the hosting activity when the context is an
                    // Activity.
                    attacher.setOnViewTapListener { _, _, _ ->
                        if (context is Activity) {
                            (context as Activity).finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike initData this shows no loading indicator, and its non-null assertions mean it must
     * run while the fragment is attached and its view exists.
     */
    fun loadImage(photoUrl: String) {
        Glide.with(activity!!).clear(view!!)
        aiv_photo_gallery_photo.setImageResource(R.mipmap.img_defaultimg)
        val optinos = GlideImageLoader.getOption(false).dontAnimate()
        Glide.with(activity!!).load(photoUrl).apply(optinos).into(aiv_photo_gallery_photo)
    }

    override fun onSurfaceTextureSizeChanged(p0: SurfaceTexture, p1: Int, p2: Int) {
    }

    override fun onSurfaceTextureUpdated(p0: SurfaceTexture) {
    }

    /**
     * Returning true lets the TextureView release its SurfaceTexture; the Surface wrapper in
     * videoSurface is released separately by releasePlayer.
     */
    override fun onSurfaceTextureDestroyed(p0: SurfaceTexture): Boolean {
        surfaceAvailable = false
        return true
    }

    /**
     * The flag guard means only the first availability after a destroy triggers anything; autoplay
     * needs both the visible hint and the autoPlay argument.
     */
    override fun onSurfaceTextureAvailable(p0: SurfaceTexture, p1: Int, p2: Int) {
        if (!surfaceAvailable) {
            surfaceAvailable = true
            // 可见状态自动播放
            if (userVisibleHint && autoPlay) {
                Handler().postDelayed({
                    playVideo()
                }, 200)
            }
        }
    }

    /**
     * Toggles playback on the click area, ignoring taps under 200 ms apart: taps at 1000 and 1150
     * ms leave the second ignored.
     */
    override fun onClick(v: View) {
        when (v) {
            ll_finsh_click_area -> {
                val nowTime = System.currentTimeMillis()
                if (nowTime - lastClickTime < 200) {
                    return
                }
                lastClickTime = nowTime

                // playerReady turns true only after the delayed step in onPrepared, so a tap
                // before then is treated as a play request.
                if (playerReady) {
                    // 停止
                    releasePlayer()
                } else {
                    // 播放
                    if (surfaceAvailable) {
                        playVideo()
                    }
                }
            }
        }
    }

    /**
     * The scanner is disconnected before the player is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaScanner?.disconnect()
        releasePlayer()
    }

    /**
     * Pausing always releases the player, so coming back shows the cover and needs a tap unless
     * the surface is recreated with autoplay on.
     */
    override fun onPause() {
        super.onPause()
        releasePlayer()
    }

    /**
     * Becoming hidden releases the player; becoming visible does not start playback here.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            releasePlayer()
        }
    }

    /**
     * Guards on the root view and activity let this run from late callbacks such as completion,
     * download errors or onDestroy without touching a gone view.
     */
    private fun resetViews() {
        if (rootView == null) return
        if (activity == null || activity!!.isDestroyed) return
        showLoading(false)
        if (image_play_thumb != null) {
            image_play_thumb.visibility = View.VISIBLE
        }
        if (iv_photo_gallery_video != null) {
            iv_photo_gallery_video.visibility = View.VISIBLE
        }
        if (pb_video != null) {
            pb_video.visibility = View.GONE
        }
        // For a sensitive item viewed by a non-owner, the play icon is swapped for the sensitive
        // overlay.
        if (data != null && data!!.sensitive && !isOwner) {
            if (iv_photo_gallery_video != null) {
                iv_photo_gallery_video.visibility = View.GONE
            }
            if (iv_album_sensitive != null) {
                iv_album_sensitive.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Loads data.url as a bitmap for the cover and sizes both the cover and the TextureView to its
     * aspect ratio, so the video later appears in the same frame.
     */
    private fun loadVideoThumbnail() {
        image_play_thumb.setImageResource(R.mipmap.img_defaultimg)
        if (activity != null) {
            Glide.with(activity!!)
                .asBitmap()
                .load(data?.url)
                .into(object : SimpleTarget<Bitmap>() {

                    override fun onResourceReady(
                            resource: Bitmap,
                            glideAnimation: Transition<in Bitmap>?
                    ) {
                        if (rootView == null) return
                        if (activity == null || activity!!.isDestroyed) return
                        fitViewToScreen(image_play_thumb, resource.width.toFloat(), resource.height.toFloat())
                        fitViewToScreen(sv_videoView, resource.width.toFloat(), resource.height.toFloat())
                        image_play_thumb.setImageBitmap(resource)
                        image_play_thumb.visibility = View.VISIBLE
                    }
                })
        }
    }

    /**
     * The player is created lazily and reused across plays; only releasePlayer discards it.
     */
    fun playVideo() {
        // 敏感内容非本人不播放
        if (data != null && data!!.sensitive && !isOwner) return
        data?.let {
            val path = it.videoUrl
            if (path != null) {
                showLoading(true)
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer()
                }
                // A network url is played from its cached file at DownloadHelper.getVideoFilePath,
                // downloading it first when that file does not exist.
                if (URLUtil.isNetworkUrl(path)) {
                    // 网络地址
                    val file = File(DownloadHelper.getVideoFilePath(path))
                    if (!file.exists()) {
                        DownloadHelper.download(path, object : NoOpDownloadListener() {
                            override fun completed(task: DownloadTask) {
                                setVideoSource(task.file!!.path)
                            }

                            // A failed download restores the cover and play icon through
                            // resetViews.
                            override fun error(task: DownloadTask, e: Exception) {
                                ToastUtils.showShort("视频加载失败，请重试")
                                resetViews()
                            }
                        })
                    } else {
                        setVideoSource(file.absolutePath)
                    }
                } else {
                    setVideoSource(path)
                }
                return
            }
        }
        // Reached when data is null or has no videoUrl.
        showToast("视频不存在")
    }

    /**
     * Prepares the player for a local path; an empty path restores the cover and shows a toast.
     */
    fun setVideoSource(path: String?) {
        if (TextUtils.isEmpty(path)) {
            resetViews()
            showToast("视频不存在")
            return
        }
        this.videoPath = path
        // A player released while a download was running is null here, so a late download result
        // does nothing.
        if (mediaPlayer == null) return
        // A playing player is stopped and keeps its current surface; otherwise a new Surface is
        // wrapped around the TextureView's SurfaceTexture, releasing the previous wrapper.
        if (mediaPlayer != null &&
                mediaPlayer?.isPlaying == true) {
            mediaPlayer?.stop()
        } else {
            if (!surfaceAvailable) {
                showToast(resources.getString(R.string.look_video_fail_try_again))
                return
            }
            val surface = sv_videoView.surfaceTexture
            videoSurface?.release()
            videoSurface = Surface(surface)
            mediaPlayer?.setSurface(videoSurface)
        }
        // reset returns the player to the idle state, which setDataSource requires when a player
        // is reused.
        mediaPlayer?.reset()
        // Volume follows the muteAudio argument, set on every new source.
        if (muteAudio) {
            mediaPlayer?.setVolume(0F, 0F)
        } else {
            mediaPlayer?.setVolume(1F, 1F)
        }
        try {
            mediaPlayer?.setDataSource(path)
        } catch (e: Exception) {
            showToast(resources.getString(R.string.look_video_fail_try_again))
            e.printStackTrace()
            return
        }

        // Listeners are attached before prepare so the prepared callback is in place when
        // preparation ends.
        attachPlayerListeners()

        try {
            // prepare() is synchronous; playVideo turns network urls into a local file first, so
            // this call never gets an http(s) url from there. A failure is reported and the
            // player is released, restoring the cover.
            mediaPlayer?.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
            showToast(resources.getString(R.string.look_video_fail_try_again))
            releasePlayer()
        }

    }

    /**
     * The completion and prepared listeners are new objects each time; the error listener is one
     * shared object.
     */
    private fun attachPlayerListeners() {
        mediaPlayer?.setOnCompletionListener(playerCompletion())
        mediaPlayer?.setOnErrorListener(PlaybackErrorListener)
        mediaPlayer?.setOnPreparedListener(playerOnPreparedListener())
    }

    /**
     * Calling this with no player still releases the surface, stops polling, clears playerReady
     * and restores the cover.
     */
    private fun releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.stop()
            }
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        videoSurface?.release()
        videoSurface = null
        disposable?.dispose()
        playerReady = false
        resetViews()
    }


    /**
     * The root view and activity guards let async callbacks call this after the view is gone.
     */
    private fun showLoading(show: Boolean) {
        if (rootView == null) return
        if (activity == null || activity!!.isDestroyed) return
        if (show) {
            lav_loading_image.show()
            lav_loading_image.setProgress(0f)
            // A repeat count of -1 loops the animation until it is cancelled.
            lav_loading_image.setRepeatCount(-1)
            lav_loading_image.playAnimation()
            // Hiding the loading animation does not bring the play icon back; resetViews or the
            // prepared step decides that.
            iv_photo_gallery_video?.visibility = View.GONE
        } else {
            lav_loading_image.hide()
            lav_loading_image.cancelAnimation()
        }
    }

    /**
     * 更新视频显示大小
     */
    private fun updateVideoSize() {
        // Uses the decoded video size, which replaces the size first taken from the cover bitmap;
        // zero or unknown sizes leave the layout unchanged.
        if (mediaPlayer == null) return
        val videoWidth = mediaPlayer?.videoWidth ?: 0
        val videoHeight = mediaPlayer?.videoHeight ?: 0
        if (videoWidth <= 0 || videoHeight <= 0) return
        fitViewToScreen(sv_videoView, videoWidth.toFloat(), videoHeight.toFloat())
    }

    /**
     * 视频宽高拉伸至占满屏幕
     */
    fun fitViewToScreen(view: View, width: Float, height: Float) {

        // Fits the whole frame inside the screen at its aspect ratio and centers it; on a
        // 1080x2340 screen a 1920x1080 video gets 1080x607, while a 1080x2400 one gets 1053x2340.
        // The view must sit in a ConstraintLayout, since its layout params are replaced.
        if (AppUtils.getScreenWidth().toFloat() / AppUtils.getScreenHeight() > width / height) {
            val scaleWidth = (AppUtils.getScreenHeight() * width / height).toInt()
            val layoutParams = ConstraintLayout.LayoutParams(
                    scaleWidth,
                    AppUtils.getScreenHeight())
            layoutParams.startToStart = ConstraintSet.PARENT_ID
            layoutParams.topToTop = ConstraintSet.PARENT_ID
            layoutParams.endToEnd = ConstraintSet.PARENT_ID
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID
            view.layoutParams = layoutParams
        } else {
            val scaleHeight = (AppUtils.getScreenWidth() * height / width).toInt()
            val layoutParams = ConstraintLayout.LayoutParams(
                    AppUtils.getScreenWidth(),
                    scaleHeight)
            layoutParams.startToStart = ConstraintSet.PARENT_ID
            layoutParams.topToTop = ConstraintSet.PARENT_ID
            layoutParams.endToEnd = ConstraintSet.PARENT_ID
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID
            view.layoutParams = layoutParams
        }
    }

    /**
     * 参数相关
     */
    private var data: SUserImageVO? = null
    private var mediaScanner: MediaScannerConnection? = null
    /**
     * Created in playVideo and set back to null only by releasePlayer.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Wraps the TextureView's SurfaceTexture; replaced in setVideoSource and released in
     * releasePlayer.
     */
    private var videoSurface: Surface? = null
    /**
     * Holds the progress polling started in the prepared listener.
     */
    private var disposable: Disposable? = null
    /**
     * Set by the TextureView callbacks; playback cannot be started while it is false.
     */
    private var surfaceAvailable = false
    private var videoPath: String? = null
    /**
     * True from the delayed prepared step until completion or release; decides whether a tap plays
     * or stops.
     */
    private var playerReady = false
    private var showOriginal = false
    private var autoPlay = false
    private var isOwner = false
    private var muteAudio = false

    /**
     * Time of the last accepted tap, used for the 200 ms debounce in onClick.
     */
    private var lastClickTime: Long = 0

    /**
     * newInstance writes and initData reads these keys through the same getters, so a key value
     * changes in one place.
     */
    companion object {
        private val dataKey = "DATA"
        private val showOriginalKey = "SHOW_ORG"
        private val autoPlayKey = "AUTO_PLAY"
        private val isOwnerKey = "IS_OWNER"
        private val mutePlayKey = "MUTE_PLAY"

        /**
         * T must be Serializable for putSerializable to accept it; muteAudio is stored under the
         * mute play key.
         */
        fun <T : SUserImageVO> newInstance(sUserImageVO: T, showOriginal: Boolean, autoPlay: Boolean, isOwner: Boolean, muteAudio: Boolean): PhotoAndVideoGalleryFragment {
            val fragment = PhotoAndVideoGalleryFragment()
            val args = Bundle()
            args.putSerializable(getDataKey(), sUserImageVO)
            args.putBoolean(getShowOriginalKey(), showOriginal)
            args.putBoolean(getAutoPlayKey(), autoPlay)
            args.putBoolean(getIsOwnerKey(), isOwner)
            args.putBoolean(getMutePlayKey(), muteAudio)
            fragment.arguments = args
            return fragment
        }


        fun getDataKey(): String {
            return dataKey
        }

        fun getShowOriginalKey(): String {
            return showOriginalKey
        }

        fun getAutoPlayKey(): String {
            return autoPlayKey
        }

        fun getIsOwnerKey(): String {
            return isOwnerKey
        }

        fun getMutePlayKey(): String {
            return mutePlayKey
        }
    }

}
