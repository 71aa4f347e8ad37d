/*
 * A concrete player that marks its video to loop, starts playback as soon as the source is ready,
 * pauses when the playing video is tapped, and does nothing when playback completes.
 */
package club.brivoza.app.common.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import club.brivoza.app.R
import club.brivoza.app.arrangement.ui.view.SugarVideoView

class IconPlayVideoActivity : BasePlayVideoActivity() {

    companion object {

        /**
         * A null videoSource launches nothing.
         */
        fun start(activity: Activity, isShowBtnDown :Boolean = true, videoSource: SugarVideoView.VideoDataSource?) {
            videoSource?.let {
                // This sets loop on the caller's own object before it is serialized into the
                // bundle.
                videoSource.loop = true
                val mBundle = Bundle()
                mBundle.putBoolean(SHOW_DOWN, isShowBtnDown)
                mBundle.putSerializable(VIDEO_SOURCE, videoSource)
                val intent = Intent(activity, IconPlayVideoActivity::class.java)
                if (mBundle != Bundle.EMPTY) {
                    intent.putExtras(mBundle)
                }
                // Together these flags make an existing instance of this activity in the task
                // receive the intent, and the activities above it are cleared.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                activity.startActivity(intent)
            }
        }

    }

    override fun onReady() {
        findViewById<SugarVideoView>(R.id.svv_videoView).startPlayback()
    }

    /**
     * No action is taken when playback ends.
     */
    override fun onCompletionListener() {

    }

    override fun onClickPlayingVideo() {
        findViewById<SugarVideoView>(R.id.svv_videoView).pausePlayback()
    }
}
