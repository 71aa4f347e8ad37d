/*
 * Full-screen player for a recommended wish video. start() passes a download flag and the video
 * source. The hooks start playback once the view is ready, and close the page when the video
 * completes or is tapped while playing.
 */
package club.brivoza.app.arrangement.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import club.brivoza.app.R
import club.brivoza.app.arrangement.ui.view.SugarVideoView
import club.brivoza.app.common.ui.activity.BasePlayVideoActivity

/**
 * 播放心愿推荐视频页面
 */
class WishRecommendPlayVideoActivity : BasePlayVideoActivity() {
    override fun onReady() {
        //准备完成后开始播放视频
        findViewById<SugarVideoView>(R.id.svv_videoView).startPlayback()
    }

    override fun onCompletionListener() {
        finish()
    }

    override fun onClickPlayingVideo() {
        finish()
    }

    companion object {

        fun start(context: Activity?, showDown: Boolean, source: SugarVideoView.VideoDataSource?) {
            // The launch needs a context, a source and a non-empty url.
            if (null != context && source != null && source.url != "") {
                val bundle = Bundle()
                bundle.putBoolean("SHOW_DOWN", showDown)
                bundle.putSerializable("VIDEO_SOURCE", source)
                val intent = Intent(context, WishRecommendPlayVideoActivity::class.java)
                if (bundle != Bundle.EMPTY) {
                    intent.putExtras(bundle)
                }
                // If an instance is already in the task, the activities above it are cleared and
                // it gets the new intent, so no second copy is stacked.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                context.startActivity(intent)
            }
        }
    }

}
