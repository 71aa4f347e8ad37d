package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import club.brivoza.app.moment.model.entity.MomentVideo
import kotlinx.android.synthetic.main.activity_base_moment_video_play.*

/**
 * A moment video player whose subclass supplies the video and decides how playback starts
 * (startPlayback runs each time the player may play: surface ready, screen resumed).
 */
abstract class BaseMomentVideoPlayActivity : PlayVideoBaseActivity() {

    companion object {
        @JvmStatic
        fun start(activity: Activity, video: MomentVideo) {
            PlayVideoBaseActivity.start(activity, video)
        }
    }

    @JvmField
    protected var video: MomentVideo? = null

    @JvmField
    protected var thumbView: View? = null

    @JvmField
    protected var burnView: View? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        thumbView = image_play_thumb
        burnView = image_play_burn
    }

    protected abstract fun startPlayback()

    override fun play() {
        if (isSurfaceCreated && !isDestroyed) {
            startPlayback()
        }
    }

    /**
     * Sizes and loads the thumbnail of [video].
     */
    protected fun layoutThumbnail() {
        momentVideo = video
        mPlayFilePath = video?.url
        setData()
    }

    /**
     * Fades the thumbnail in over the burn cover.
     */
    protected fun startThumbAnim() {
        thumbView?.let {
            it.alpha = 0f
            it.visibility = View.VISIBLE
            it.animate().alpha(1f).setDuration(600).start()
        }
    }

    protected fun setLoadingVisible(visible: Boolean) {
        showLoadingAnim(visible)
    }

    protected fun playUrl(url: String) {
        playVideo(url)
    }
}
