/*
 * Plays the video attached to an IM message, first downloading the attachment when it is not yet
 * stored locally. The start() method packs the message and a mute flag into the intent and stops
 * voice playback. initData() reads them back, then setData() shows the thumbnail, registers the
 * status and progress observers, and starts the download if needed. When the message observer sees
 * the download finish, it starts playback; when it sees a failure, it shows a toast. Playback
 * needs both a created surface and a transferred attachment with a non-empty local path.
 */
package club.brivoza.app.nim.ui.activity

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import club.brivoza.app.R
import club.brivoza.app.moment.ui.activity.PlayVideoBaseActivity
import com.bumptech.glide.Glide
import com.ch.base.utils.glide.GlideImageLoader
import com.netease.nim.uikit.business.session.audio.MessageAudioControl
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import com.netease.nimlib.sdk.msg.model.AttachmentProgress
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.io.Serializable

class IMPlayVideoActivity : PlayVideoBaseActivity() {

	private var downloadTask: AbortableFuture<*>? = null // 下载任务
	private var downloading: Boolean = false // 标记是否在下载
	lateinit var mMessage: IMMessage // 播放的视频对应的消息

	companion object {

		fun start(activity: Context, message: IMMessage, mute: Boolean) {
			val intent = Intent(activity, IMPlayVideoActivity::class.java)
			// The message is cast to Serializable here and cast back in initData(), so the
			// "EXTRA_DATA" and "MUTE_PLAY" keys must match on both sides.
			intent.putExtra("EXTRA_DATA", message as Serializable)
			intent.putExtra("MUTE_PLAY", mute)
			activity.startActivity(intent)
			// Stops any voice message that is playing, so it does not overlap the video.
			MessageAudioControl.getInstance(activity).stopAudio()
		}
	}
	override fun initData(bundle: Bundle?) {
		mMessage = intent.getSerializableExtra("EXTRA_DATA") as IMMessage
		mute = intent.getBooleanExtra("MUTE_PLAY", false)
		if (mMessage != null) setData()
	}
	override fun onClick(view: View) {
		// A tap on this area toggles playback: while playing it stops and resets the UI, otherwise
		// it tries play(); any other view goes to the base class.
		if (view == findViewById<LinearLayout>(R.id.ll_finsh_click_area)) {
			if (onPlaying) {
				stopMediaPlayer()
				reInitUI()
			} else {
				play()
			}
		} else {
			super.onClick(view)
		}
	}

	override fun setData() {
		val attachment = mMessage.attachment as VideoAttachment
		val options = GlideImageLoader.getOption().dontAnimate()
		// Sizes the thumbnail request to the width and height reported by the video attachment.
		options.override(attachment.width, attachment.height)
		Glide.with(this)
				.load(attachment.thumbUrl)
				.apply(options)
				.into(findViewById<ImageView>(R.id.image_play_thumb))

		findViewById<ImageView>(R.id.image_play_thumb).visibility = View.VISIBLE
		findViewById<ImageView>(R.id.btn_download).visibility = View.VISIBLE

		// Observers are registered before adjustVideoLayout() starts the download, so the status
		// change for that download reaches messageObserver.
		registerObservers(true)

		adjustVideoLayout()
	}

	override fun play() {
		if (isSurfaceCreated) {
			// If the video is not ready this does nothing; messageObserver starts playback once
			// the download completes.
			if (isVideoReady(mMessage)) {
				playFromMessage(mMessage)
			}
		}
	}

	override fun onPlayVideoCompletion() {
		reInitUI()
	}
	override fun onBackPressed() {
		// Aborts any download still running before the activity closes.
		cancelDownload()
		super.onBackPressed()
	}

	override fun onDestroy() {
		super.onDestroy()
		// Unregistering needs the same observer instances, which is why they are held as fields.
		registerObservers(false)
	}

	private fun isActivityDestroyed(): Boolean {
		return super.isDestroyed()
	}

	/**
	 * register notifications
	 * @param register: true——register, false——unregister
	 */
	private fun registerObservers(register: Boolean) {
		NIMClient.getService(MsgServiceObserve::class.java).observeMsgStatus(messageObserver, register)
		NIMClient.getService(MsgServiceObserve::class.java).observeAttachmentProgress(progressObserver, register)
	}

	/**
	 * 视频未下载到本地时开始下载附件
	 */
	private fun adjustVideoLayout() {
		if (!isVideoReady(mMessage)) {
			onBeforeDownload(mMessage)
			val service = NIMClient.getService(MsgService::class.java)
			downloadTask = service.downloadAttachment(mMessage, false)
			downloading = true
		}
	}

	/**
	 * 视频是否已下载到本地
	 */
	private fun isVideoReady(message: IMMessage): Boolean {
		// Both conditions must hold: a transferred status with an empty path still returns false.
		if (message.attachStatus == AttachStatusEnum.transferred) {
			val attachment = message.attachment as VideoAttachment
			return !TextUtils.isEmpty(attachment.path)
		}

		return false
	}

	/**
	 * 文件下载开始前调用
	 */
	private fun onBeforeDownload(message: IMMessage) {
	}

	/**
	 * 停止下载
	 */
	private fun cancelDownload() {
		if (downloadTask != null) {
			// The reference and flag are cleared after aborting, so a second call does nothing.
			downloadTask!!.abort()
			downloadTask = null
			downloading = false
		}
	}

	/**
	 * 播放视频
	 */
	private fun playFromMessage(message: IMMessage) {
		// The download is finished at this point, so the task is dropped and a later
		// cancelDownload() has nothing to abort.
		downloadTask = null
		val attachment = message.attachment as VideoAttachment
		val localPath = attachment.path
		// Creates the player only if none exists; if the surface is not created yet, nothing plays
		// here.
		if (mediaPlayer == null) mediaPlayer = MediaPlayer()
		if (isSurfaceCreated) playVideo(localPath)
	}

	/**
	 * 视频下载失败时，显示下载失败的Toast提示。
	 */
	private fun showDownloadFailed() {
		downloadTask = null
		Toast.makeText(this@IMPlayVideoActivity, R.string.download_video_fail, Toast.LENGTH_SHORT).show()
	}

	/**
	 * 接收消息状态通知
	 */
	private val messageObserver = Observer<IMMessage> { im ->
		if (im.isTheSame(mMessage) && !isActivityDestroyed()) { // 保证传进来的消息等于mMessage
			// Plays from the message in the notification rather than mMessage, since that copy
			// carries the updated attachment status and path.
			if (im.attachStatus == AttachStatusEnum.transferred && isVideoReady(im)) {
				// 下载完成
				playFromMessage(im)
			} else if (im.attachStatus == AttachStatusEnum.fail) {
				// 下载失败
				showDownloadFailed()
			}
		}
	}

	/**
	 * 接收下载进度通知
	 */
	private val progressObserver = Observer<AttachmentProgress> { progress ->
		// 下载进度，最大为1，目前未显示
		var rate = progress.transferred.toFloat() / progress.total
		// The ratio is clamped to 1, for example 1500 transferred of 1000 total gives 1.5, which
		// becomes 1.0.
		if (rate > 1.0) {
			rate = 1.0f
		}
	}
}
