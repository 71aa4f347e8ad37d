/*
 * Plays one moment's video full screen, with extra rules for burn-after-reading videos, where fire
 * is true. start drops launches that come too close together and passes the SMomentItemVO and a
 * mute flag. initData copies the item's video into momentVideo and sets up the burn overlay. play
 * runs only once the texture surface exists, downloads a remote URL when no cached file exists,
 * and hands the local path to playFromPath. For a burn video, playFromPath marks it fired and
 * broadcasts Broadcast_MOMENT_VIDEO_FIRE; unless the viewer is the owner, a successful firePicture
 * call must come first. hasFired and momentVideo.fired then block replays.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import club.brivoza.app.R
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.model.result.SDealMediaVO
import club.brivoza.app.moment.ui.fragment.MomentControlFragment
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.utils.DownloadHelper
import club.brivoza.app.utils.NoOpDownloadListener
import club.brivoza.app.utils.hide
import club.brivoza.app.utils.show
import com.ch.base.LocalBroadcasts
import com.ch.base.net.ApiCallback
import com.ch.base.net.APIStatus
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.ToastUtils
import com.ch.chui.screenshot.ScreenShotHelper
import com.ch.chui.screenshot.ScreenShotModel
import com.gyf.immersionbar.ImmersionBar
import com.liulishuo.okdownload.DownloadTask
import java.io.File

class MomentListPlayVideoActivity : PlayVideoBaseActivity() {

    companion object {

        private const val momentItemKey = "MOMENT_ITEM"

        /**
         * Time in milliseconds of the last accepted launch. It lives in the companion, so every
         * instance and caller shares it.
         */
        var lastStartTime: Long = 0

        fun start(activity: Activity, momentItem: SMomentItemVO, mutePlay: Boolean) {
            val current = System.currentTimeMillis()
            // Example: if a launch was accepted at 10000, a call at 11500 gives a difference of
            // 1500 and is dropped. A call at 12001 passes and becomes the new lastStartTime. A
            // difference of exactly 2000 is also dropped.
            if (current - lastStartTime > 2000L) {
                lastStartTime = current

                val intent = Intent(activity, MomentListPlayVideoActivity::class.java)
                intent.putExtra(momentItemKey, momentItem)
                intent.putExtra("MUTE_PLAY", mutePlay)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * The item passed by start. It is null when the extra is missing or of another type; with no
     * video in it, initData finishes.
     */
    var momentItemVO: SMomentItemVO? = null

    /**
     * Set once a burn-after-reading video is paused, so it cannot be played again.
     */
    var hasFired = false

    /**
     * Assigned only when loadCurrentUser succeeds, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var myInfo: BaseUserVO

    override fun initData(savedInstanceState: Bundle?) {
        momentItemVO = intent.getSerializableExtra(momentItemKey) as? SMomentItemVO

        mute = intent.getBooleanExtra("MUTE_PLAY", false)

        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(data: BaseUserVO) {
                super.onSuccess(data)
                myInfo = data
            }
        })

        if (momentItemVO?.video != null) {
            momentVideo = momentItemVO!!.video
            setData()
            reInitUI()
            if (momentVideo?.fire == true) {
                // The cancel-burn card is shown only to the owner. A video already fired goes
                // straight to the fired state; otherwise the burn overlay covers the preview.
                if(momentItemVO?.owner == true) {
                    findViewById<CardView>(R.id.cv_cancel_burn).show()
                }
                if (momentVideo?.fired == true) {
                    showFiredState()
                } else {
                    // firedColor is used as an ARGB value. A value that fits in six hex digits is
                    // taken as an opaque RGB colour.
                    val fireColor = momentItemVO!!.firedColor.toLong()
                    findViewById<ImageView>(R.id.image_play_burn).show()
                    // Example: a firedColor of 0x3366CC fits in six digits and becomes 0xFF3366CC.
                    // A negative value, or one above 0xFFFFFF, is passed through unchanged.
                    findViewById<ImageView>(R.id.image_play_burn).setBackgroundColor(
                            if (fireColor in 0L..0xFFFFFFL) (fireColor or 0xFF000000L).toInt() else fireColor.toInt()
                    )
                }
            } else {
                findViewById<ImageView>(R.id.image_play_burn).hide()
            }
        } else {
            // An item with no video cannot be shown, so a toast is shown and the activity
            // finishes.
            ToastUtils.showShort("数据异常，请重试")
            finish()
        }
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        // The flag makes the automatic start happen only for the first surface. Burn videos never
        // start on their own; they start only when the click area calls play. Other videos start
        // 200 ms after the surface appears.
        if (!isSurfaceCreated) {
            isSurfaceCreated = true
            if (momentVideo?.fire == true) {
                // do nothing
            } else {
                mRootView.postDelayed({ play() }, 200)
            }
        }
    }

    override fun play() {
        if (!isSurfaceCreated) return

        // Once a burn video has been paused or played, play shows the fired state instead of
        // playing it again.
        if (hasFired || momentVideo?.fired == true) {
            showFiredState()
            return
        }

        showLoadingAnim(true)
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
        }

        if (momentVideo?.url?.contains("http://") == true || momentVideo?.url?.contains("https://") == true) {
            val fileAbsolutePath = DownloadHelper.getVideoFilePath(momentVideo!!.url)
            val file = File(fileAbsolutePath)
            if (!file.exists()) {
                DownloadHelper.download(momentVideo!!.url, object : NoOpDownloadListener() {
                    override fun completed(task: DownloadTask) {
                        playFromPath(task.file!!.path)
                    }
                    override fun error(task: DownloadTask, e: Exception) {
                        ToastUtils.showShort("视频加载失败，请重试")
                    }
                })
                // Playback continues in completed. A failed download only shows a toast.
                return
            }
            playFromPath(file.absolutePath)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared screenshot records and marks MomentControlFragment's video state
        // inactive.
        DownloadHelper.dispose()
        ScreenShotHelper.screenshotModels.clear()
        MomentControlFragment.videoPlayState.setActive(false)
    }

    private fun playFromPath(localPath: String) {
        // 查看阅后即焚
        if (momentVideo?.fire == true) {
            // The owner plays at once, with no server call, and the playback is recorded in
            // screenshotModels with true. A viewer who is not the owner must first get a
            // successful firePicture call. Only then is the video marked fired, broadcast and
            // played, and recorded with false. On failure, a toast is shown and the activity
            // finishes, so the video never plays.
            if (momentItemVO?.owner == true) {
                ScreenShotHelper.screenshotModels.add(ScreenShotModel(System.currentTimeMillis(), true))
                playVideo(localPath)
                if (momentVideo != null) {
                    // Marking the shared video object fired makes any later play call show the
                    // fired state.
                    momentVideo!!.fired = true
                }
                val fireIntent = Intent("Broadcast_MOMENT_VIDEO_FIRE")
                fireIntent.putExtra("Broadcast_MOMENT_VIDEO_FIRE", momentItemVO)
                LocalBroadcasts.sendIntent(fireIntent)

                return
            }

            MomentComponent.getMomentController().firePicture(
                    0, momentItemVO?.id,
                    object : ApiCallback<CommonResult>() {
                        override fun onSuccess(result: CommonResult?) {
                            super.onSuccess(result)

                            if (momentVideo != null) {
                                momentVideo!!.fired = true
                            }
                            val fireIntent = Intent("Broadcast_MOMENT_VIDEO_FIRE")
                            fireIntent.putExtra("Broadcast_MOMENT_VIDEO_FIRE", momentItemVO)
                            LocalBroadcasts.sendIntent(fireIntent)

                            playVideo(localPath)

                            ScreenShotHelper.screenshotModels.add(
                                    ScreenShotModel(System.currentTimeMillis(), false))
                        }

                        override fun onFailed(status: APIStatus) {
                            super.onFailed(status)

                            ToastUtils.showShort("播放失败,请重试")
                            finish()
                        }
                    }
            )
        } else {
            playVideo(localPath)
            // The download button appears only for videos that are not burn videos.
            findViewById<ImageView>(R.id.btn_download).show()
        }
    }

    /**
     * When playback ends, a burn video goes to the fired state, while any other video has its UI
     * reset so it can be played again.
     */
    override fun onPlayVideoCompletion() {
        if (momentItemVO?.video != null) {
            if (momentVideo?.fire == true) {
                showFiredState()
            } else {
                reInitUI()
            }
        }
    }

    override fun provideBroadcastActions(): Array<String> {
        // Only BC_CLOSE_SCREENSHOT is registered; MomentFireDeniedDialog sends it from onDestroy.
        return arrayOf(ScreenShotHelper.BC_CLOSE_SCREENSHOT)
    }

    override fun onReceiveBroadcast(action: String, intent: Intent) {
        if (ScreenShotHelper.BC_CLOSE_SCREENSHOT == action) {
            finish()
        } else {
            super.onReceiveBroadcast(action, intent)
        }
    }

    override fun onClick(v: View) {
        // The click area toggles playback. If a video is playing, it stops and either shows the
        // fired state or resets the UI. If the video is not playing but has fired, the activity
        // finishes. Otherwise, playback starts.
        if (v == findViewById<LinearLayout>(R.id.ll_finsh_click_area)) {
            if (onPlaying) {
                stopMediaPlayer()
                if (momentVideo?.fire == true) {
                    showFiredState()
                } else {
                    reInitUI()
                }
            } else if (hasFired || momentVideo?.fired == true) {
                finish()
            } else {
                play()
            }
        } else {
            super.onClick(v)
        }
    }

    override fun onPause() {
        if (momentItemVO?.video != null) {
            // Leaving the screen with a burn video sets hasFired even when it was never played, so
            // coming back shows the fired state instead of playing.
            if (momentVideo?.fire == true) {
                hasFired = true
                findViewById<ImageView>(R.id.image_play_thumb).show()
                findViewById<ImageView>(R.id.image_play_burn).show()
            }
        }
        super.onPause()
    }

    fun shareOnFinish() {
        hideProgress()
    }

    fun shareCompleteCallBack() {
    }

    override fun confirmRestoreImage() {
        super.confirmRestoreImage()
        showProgress()
        // On success, momentVideo is replaced by the returned video, which can be null. The UI is
        // refreshed, the burn overlay and cancel card are hidden, and the item id and new video
        // are broadcast. onFinish hides the progress for both success and failure.
        MomentComponent.getMomentController().cancelFireMedia("", momentItemVO?.id,
                object : ApiCallback<SDealMediaVO?>() {
                    override fun onSuccess(result: SDealMediaVO?) {
                        super.onSuccess(result)
                        momentVideo = result?.video
                        setData()
                        reInitUI()
                        findViewById<ImageView>(R.id.image_play_burn).hide()
                        findViewById<CardView>(R.id.cv_cancel_burn).hide()
                        val intent = Intent("MOMENT_VIDEO_CANCEL_BURN_MOMENT_ID")
                        intent.putExtra("MOMENT_VIDEO_CANCEL_BURN_MOMENT_ID", momentItemVO?.id)
                        intent.putExtra("MOMENT_VIDEO_CANCEL_BURN_DATA", momentVideo)
                        LocalBroadcasts.sendIntent(intent)
                        ToastUtils.showLong("取消成功")
                    }

                    override fun onFailed(status: APIStatus) {
                        super.onFailed(status)
                        showToast(status.message)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        hideProgress()
                    }
                }
        )
    }

    private fun showFiredState() {
        // A fixed colour replaces the firedColor tint set in initData. The play button and loading
        // animation are hidden, leaving the thumbnail and the fired panel.
        findViewById<ImageView>(R.id.image_play_burn).setBackgroundColor(Color.parseColor("#A8474766"))
        findViewById<ImageView>(R.id.image_play_burn).show()
        findViewById<ImageView>(R.id.image_play_thumb).show()
        findViewById<ConstraintLayout>(R.id.ll_gallery_fired).show()
        showLoadingAnim(false)
        findViewById<ImageView>(R.id.iv_video_play_button).hide()
    }

    override fun initImmersionBar() {
        // Lays the activity out full screen through ImmersionBar.
        ImmersionBar.with(this)
                .fullScreen(true)
                .init()
    }
}
