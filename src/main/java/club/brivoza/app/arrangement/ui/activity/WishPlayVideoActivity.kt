/*
 * Plays the video of one wish. start() puts a WishDoodle and a mute flag into the intent, and
 * initData reads them back, fills the thumbnail and puts the controls in their idle state. A tap
 * on the close area either stops a running video or calls play(). play() finds the source,
 * downloading a network URL to a local file first unless it is already there. It relies on state
 * held by the base class: mediaPlayer, isSurfaceCreated, onPlaying and mute.
 */
package club.brivoza.app.arrangement.ui.activity

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.ProgressBar
import club.brivoza.app.R
import club.brivoza.app.arrangement.model.entity.WishDoodle
import club.brivoza.app.moment.ui.activity.PlayVideoBaseActivity
import club.brivoza.app.ui.widget.CurrentTagLayout
import club.brivoza.app.utils.DownloadHelper
import club.brivoza.app.utils.NoOpDownloadListener
import com.bumptech.glide.Glide
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.liulishuo.okdownload.DownloadTask
import java.io.File

/**
 * 播放心愿的视频
 */
class WishPlayVideoActivity : PlayVideoBaseActivity() {
    /**
     * Set only in initData; when it is null the activity finishes before setData runs.
     */
    var wishDoodle: WishDoodle? = null


    override fun initData(savedInstanceState: Bundle?) {
        // The keys must match those written by start(); a wrong type gives null through as? and
        // takes the error path below.
        wishDoodle = intent.getSerializableExtra("SOURCE") as? WishDoodle
        mute = intent.getBooleanExtra("MUTE_PLAY", false)
        if (wishDoodle == null) {
            showToast("参数错误，请重试")
            finish()
            // The return after finish() keeps setData and reInitUI from running without a doodle.
            return
        }
        setData()
        reInitUI()
    }

    /**
     * Idle state: the thumbnail and play button are shown and the progress bar and loading
     * animation are hidden. It runs after init, after a stop and when playback completes.
     */
    override fun reInitUI() {
        findViewById<ImageView>(R.id.image_play_thumb).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.image_play_burn).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_video_play_button).visibility = View.VISIBLE
        this.findViewById<ProgressBar>(R.id.pb_video).visibility = View.GONE
        showLoadingAnim(false)
    }

    override fun setData() {
        // Both sizes must be known before the thumbnail and the video surface are passed the same
        // width and height; otherwise they keep their layout sizes.
        if ((wishDoodle?.imageWidth != null) && (wishDoodle?.imageHeight != null)){
            val videoWidth = wishDoodle?.imageWidth!!.toFloat()
            val videoHeight = wishDoodle?.imageHeight!!.toFloat()
            setViewLayoutParams(this.findViewById<ImageView>(R.id.image_play_thumb), videoWidth, videoHeight)
            setViewLayoutParams(this.findViewById<TextureView>(R.id.sv_videoView), videoWidth, videoHeight)
        }
        // The default image stays in place until Glide finishes loading the doodle's url into the
        // same view.
        findViewById<ImageView>(R.id.image_play_thumb).setImageResource(R.mipmap.img_defaultimg)
        Glide.with(this).load(wishDoodle?.url).apply(GlideImageLoader.getOption().dontAnimate()).into(findViewById<ImageView>(R.id.image_play_thumb))
        findViewById<ImageView>(R.id.image_play_burn).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_download).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.image_play_thumb).visibility = View.VISIBLE
        // A false or null currentTag leaves the tag view as the layout sets it.
        if (wishDoodle?.currentTag == true) {
            findViewById<CurrentTagLayout>(R.id.current_tag).visibility = View.VISIBLE
            findViewById<CurrentTagLayout>(R.id.current_tag).setVideo(true)
        }
    }

    override fun play() {
        // Nothing happens until the surface exists. The MediaPlayer is created once and then
        // reused by later calls.
        if (isSurfaceCreated){
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            }
            showLoadingAnim(true)
            val sourceUrl = wishDoodle?.sourceUrl
            if (sourceUrl != null) {
                // Network URLs are cached as files through DownloadHelper, so a second play of the
                // same URL skips the download. Any other string is given to playVideo as it is.
                if (URLUtil.isNetworkUrl(sourceUrl)) {
                    val file = File(DownloadHelper.getVideoFilePath(sourceUrl))
                    if (!file.exists()) {
                        DownloadHelper.download(sourceUrl, object : NoOpDownloadListener() {
                            override fun completed(task: DownloadTask) {
                                // On success, playback uses the path of the downloaded file. On
                                // error, the loading animation is hidden and a toast is shown.
                                playVideo(task.file!!.path)
                            }

                            override fun error(task: DownloadTask, e: Exception) {
                                showLoadingAnim(false)
                                ToastUtils.showShort("视频加载失败，请重试")
                            }
                        })
                    } else {
                        playVideo(file.absolutePath)
                    }
                } else {
                    playVideo(sourceUrl)
                }
            } else {
                // A missing source URL ends the loading state at once.
                showLoadingAnim(false)
                showToast("视频不存在")
            }

        }
    }

    override fun onClick(view: View) {
        if (view == findViewById<View>(R.id.ll_finsh_click_area)) {
            // One area toggles playback: stop and reset while playing, or start if the surface is
            // ready.
            if (onPlaying) {
                stopMediaPlayer()
                reInitUI()
            } else {
                if (isSurfaceCreated){
                    play()
                }
            }
        } else {
            super.onClick(view)
        }
    }

    override fun onPlayVideoCompletion() {
        reInitUI()
    }

    companion object {
        // 上次启动的时间，用于防止重复打开
        var lastLaunchTime: Long = 0

        fun start(
            activity: Activity?,
            doodle: WishDoodle?,
            mute: Boolean = false
        ) {
            val time = System.currentTimeMillis()
            // The launch time is kept in the companion, so it is shared by every caller. For
            // example, with lastLaunchTime at 10000, a call at 11500 is ignored (1500 < 2000),
            // while a call at 12000 opens the page and stores 12000. Non-video doodles never open
            // it.
            if (null != activity && null != doodle && doodle.isVideo && time - lastLaunchTime >= 2000) {
                lastLaunchTime = time
                val intent = Intent(activity, WishPlayVideoActivity::class.java)
                intent.putExtra("SOURCE", doodle)
                intent.putExtra("MUTE_PLAY", mute)
                activity.startActivity(intent)
            }
        }
    }
}
