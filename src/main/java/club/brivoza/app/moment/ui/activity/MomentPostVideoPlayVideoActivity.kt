/*
 * Plays a moment's video by mapping BasePlayVideoActivity's hooks onto the SugarVideoView with id
 * svv_videoView. Playback starts when the base class reports ready, the view resets on completion,
 * and a tap during playback pauses it. The companion start passes the video source as a
 * Serializable extra under "VIDEO_SOURCE".
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import club.brivoza.app.R
import club.brivoza.app.arrangement.ui.view.SugarVideoView
import club.brivoza.app.common.ui.activity.BasePlayVideoActivity

class MomentPostVideoPlayVideoActivity : BasePlayVideoActivity() {
    override fun onReady() {
        (findViewById<View>(R.id.svv_videoView) as SugarVideoView).startPlayback()
    }

    override fun onCompletionListener() {
        (findViewById<View>(R.id.svv_videoView) as SugarVideoView).reset()
    }

    override fun onClickPlayingVideo() {
        (findViewById<View>(R.id.svv_videoView) as SugarVideoView).pausePlayback()
    }

    companion object {
        /**
         * Returns without starting anything when the activity or source is null or the url is
         * empty. Because CLEAR_TOP and SINGLE_TOP are combined, an instance already in the task is
         * brought to the top and receives the new intent instead of a second copy being created.
         */
        fun start(activity: Activity?, videoDataSource: SugarVideoView.VideoDataSource?) {
            if (activity == null ||
                videoDataSource == null ||
                videoDataSource.url == ""
            ) {
                return
            }

            val bundle = Bundle()
            bundle.putSerializable("VIDEO_SOURCE", videoDataSource)

            val starter = Intent(activity, MomentPostVideoPlayVideoActivity::class.java)
            if (bundle != Bundle.EMPTY) {
                starter.putExtras(bundle)
            }
            starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(starter)
        }
    }
}
