/*
 * Lets the user compose a moment that carries one short video, building on the text-post screen it
 * extends. A video arrives from the "extra_data" intent extra, a restored draft, the album picker
 * (trimmed first when 16 seconds or longer, then compressed) or the capture screen. Each of these
 * paths ends in showVideo, which stores the video in locaVideo and updates the preview views.
 * Posting checks the local file against the MD5 recorded when the video was picked, uploads the
 * thumbnail and then the video, and sends a fresh CreateMomentParam holding the remote URLs
 * through postMoment. showProgress and hideProgress share a single loading dialog, and compressJob
 * tells its back-key handler whether compression is still running.
 */
package club.brivoza.app.moment.ui.activity.post

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import club.brivoza.app.AppApplicationLike
import club.brivoza.app.R
import club.brivoza.app.arrangement.ui.view.SugarVideoView
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.MomentVideo
import club.brivoza.app.moment.model.entity.SMomentTabVO
import club.brivoza.app.moment.model.menum.EnumMomentType
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.moment.model.request.CreateMomentParam
import club.brivoza.app.moment.model.result.AliyunFileUrlResult
import club.brivoza.app.photo.ui.AliyunUploader
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.usercenter.ui.activity.SGCaptureActivity
import club.brivoza.app.utils.AppDirs
import club.brivoza.app.utils.CacheCleaner
import club.brivoza.app.utils.DialogUtils
import club.brivoza.app.utils.DownloadHelper
import club.brivoza.app.utils.SugarAlbumUtils

import com.ch.base.BaseConfig
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.Md5Utils
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.ch.chui.dialog.DialogHelper
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.ch.chui.dialog.LoadingDialog
import com.ch.chui.ui.activity.BaseActivity
import com.iknow.android.features.trim.VideoTrimmerActivity
import com.kyleduo.switchbutton.SwitchButton
import com.makeramen.roundedimageview.RoundedImageView
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.Filter

import io.reactivex.functions.Consumer

import java.io.File
import java.util.ArrayList

import kotlinx.coroutines.Job

/**
 * 发布视频
 */
class MomentPostVideoActivity : MomentPostTextActivity() {
	/**
	 * Local video currently attached, or null when there is none; it is assigned through showVideo
	 * and cleared by the delete button.
	 */
	var locaVideo: MomentVideo? = null
	var isVideoCompressIng = false
	var mDialog: LoadingDialog? = null
	/**
	 * Non-null only while a compression coroutine runs; the loading dialog's back-key handler
	 * reads it.
	 */
	private var compressJob: Job? = null

	override fun getMomentPostContentLayout(): Int {
		return R.layout.activity_moment_post_video
	}

    override fun getMomentDraftDir(): String {
        // Builds a per-user folder: draft root, then the current user's id, then "video/". It
        // dereferences myInfo with !!, so myInfo must already be set.
        return AppDirs.getDraftDir() + myInfo!!.id + File.separator + "video" + File.separator
	}

	override fun getDraftKeyName(): String {
		return EnumMomentType.VIDEO.value
	}

	override fun initView(bundle: Bundle?) {
		super.initView(bundle)
		// Shows the burn-after-reading row, which is otherwise hidden in the shared post layout.
		findViewById<LinearLayout>(R.id.ll_moment_post_audio_burn).visibility =
			View.VISIBLE
		if (AppApplicationLike.isAudioPlaying()) {
			AppApplicationLike.stopAudio()
		}

		// Keeps the row visible but removes the burn frame when the global hideFire flag is set.
		if (BaseConfig.hideFire) {
			findViewById<FrameLayout>(R.id.frame_moment_post_audio_burn)
				.visibility = View.GONE
		}
	}

    override fun initListener() {
		super.initListener()

		findViewById<FrameLayout>(R.id.card_image).setOnClickListener(this)

		findViewById<ImageView>(R.id.btn_del_img).setOnClickListener(this)

		// Every toggle, whether on or off, is tracked, and the icon is swapped to match the new
		// state.
		findViewById<SwitchButton>(R.id.sb_moment_post_audio_burn)
			.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
				GrowingTracker.newEventBuilder(EventNames.POST_BURN_AFTER_READING).track2()
				if (isChecked) {
					findViewById<ImageView>(R.id.image_moment_post_audio_burn)
						.setImageResource(R.mipmap.ic_burnafterreaded_a)
				} else {
					findViewById<ImageView>(R.id.image_moment_post_audio_burn)
						.setImageResource(R.mipmap.ic_burnafterreaded)
				}
			}
	}

    override fun initData(bundle: Bundle?) {
		// The passed-in video is shown before the base initialization runs, so locaVideo is
		// already set when that code executes.
		if (intent.hasExtra("extra_data")) {
			showVideo(intent.getSerializableExtra("extra_data") as MomentVideo)
		}
		super.initData(bundle)
	}

	override fun onDestroy() {
		// Stops any running compression so its callbacks do not update views after the screen is
		// gone.
		compressJob?.cancel()
		compressJob = null
		super.onDestroy()
	}

    override fun onClick(view: View) {
		super.onClick(view)
		when (view.id) {
			R.id.btn_del_img -> {
				// Clears both the local selection and any video left on the param, so a later post
				// or draft carries no video.
				locaVideo = null
				if (createMomentParam != null) {
					createMomentParam!!.video = null
				}
				findViewById<ImageView>(R.id.btn_del_img).visibility = View.GONE
				findViewById<View>(R.id.image_post_capture_live).visibility = View.GONE
				findViewById<ImageView>(R.id.image_post_video_play).visibility = View.GONE
				findViewById<RoundedImageView>(R.id.image).setImageResource(R.drawable.btn_addclip)
			}
			// With a video attached, tapping the card plays the local preview; without one, it
			// offers a choice between album and camera.
			R.id.card_image -> if (locaVideo != null) {
				MomentComponent.momentFlow().playPostVideo(
					activity,
					SugarVideoView.VideoDataSource(
						locaVideo!!.thumb,
						locaVideo!!.url,
						locaVideo!!.imageWidth.toFloat(),
						locaVideo!!.imageHeight.toFloat()
					)
				)
			} else {
				val strings = ArrayList<String>()
				strings.add("从手机相册选择")
				strings.add("SUGAR现拍")
				strings.add("取消")

				DialogUtils.showSimpleList(this, strings, object: Consumer<Any?> {
					override fun accept(result: Any?) {
						// The callback matches on the same literal labels added above, so any
						// label change must be made in both places; "取消" and anything else do
						// nothing.
						when (result as String?) {
							"从手机相册选择" -> {
								pickFromAlbum()
							}
							"SUGAR现拍" -> {
								openCamera()
							}
							else -> {}
						}
					}
				}
				)
			}
			else -> {}
		}


	}

    private fun openCamera() {
		// The result callback is registered for the capture screen before that screen is started,
		// so the result can be delivered back here.
		BaseActivity.setResultCallBack(SGCaptureActivity::class.java,
			object : BaseActivity.ResultCallback<Any?>() {
				override fun onResult(requestCode: Int, result: Any?) {
					if (result != null) {
						// A video from the capture screen is marked with the "live capture"
						// indicator; a null result, such as a cancelled capture, changes nothing.
						showVideo(result as MomentVideo?)
						findViewById<View>(R.id.image_post_capture_live).visibility =
							View.VISIBLE
					}
				}
			})
		val intent = Intent(this, SGCaptureActivity::class.java)
		intent.putExtra("MODE_TYPE", 20002)
		intent.putExtra("SELECT_TYPE", 2)
		startActivity(intent)
	}

	public override fun doPostMoment() {
		// Rejects only a post that has neither a video nor a description.
		if (locaVideo == null && descIsEmpty()) {
			ToastUtils.showShort("不能交白卷哦")
			return
		}

		// A new param is built on every attempt, so fields from an earlier failed attempt do not
		// carry over.
		createMomentParam = CreateMomentParam()

		showProgress()
		if (locaVideo != null) {
			val f = File(locaVideo!!.url)
			// The file must exist, be non-empty, end in .mp4 and still match the MD5 stored by
			// onCompressSuccess; a file altered or replaced since it was picked fails this check.
			if (!f.exists() || f.length() <= 0 || TextUtils.isEmpty(locaVideo!!._videoMd5)
				|| locaVideo!!._videoMd5 != Md5Utils.md5File(f) || !locaVideo!!.url.endsWith(".mp4")) {
				showToast("视频文件错误或不存在，请重试")
				hideProgress()
			} else {
				// 视频时长需小于16秒
                if (SugarAlbumUtils.getVideoDuration(locaVideo!!.url)< 16 * 1000) {
					createMomentParam!!.momentType = EnumMomentType.VIDEO.value
					locaVideo!!.fire =findViewById<SwitchButton>(R.id.sb_moment_post_audio_burn).isChecked
					// Uploads run in sequence: the thumbnail first, then the video inside its
					// success callback, so the thumbnail URL is known before the param is built.
					AliyunUploader.uploadFile(EnumUploadAliyunType.VIDEO_THUMB, File(locaVideo!!.thumb), object : ApiCallback<Any>() {
						override fun onSuccess(result: Any) {
							super.onSuccess(result)
							val thumbUrl = (result as AliyunFileUrlResult).finalUrl
							AliyunUploader.uploadFile(EnumUploadAliyunType.VIDEO, File(locaVideo!!.url), object:
								ApiCallback<Any>() {
								override fun onSuccess(result: Any) {
									super.onSuccess(result)
									// A new MomentVideo is built rather than reusing locaVideo, so
									// the local paths stay on locaVideo and only remote URLs go
									// into the request.
									createMomentParam!!.video = MomentVideo()
									createMomentParam!!.video!!.currentTag = locaVideo!!.currentTag
									createMomentParam!!.video!!.thumb = thumbUrl
									createMomentParam!!.video!!.url = (result as AliyunFileUrlResult).finalUrl
									createMomentParam!!.video!!.imageWidth = locaVideo!!.imageWidth
									createMomentParam!!.video!!.imageHeight = locaVideo!!.imageHeight
									createMomentParam!!.video!!.fire = locaVideo!!.fire
									createMomentParam!!.video!!.fired = locaVideo!!.fired

									postMoment()
								}

								// A failure at either upload stage shows the server message and
								// hides the dialog; nothing is posted.
								override fun onFailed(status: APIStatus) {
									super.onFailed(status)
									ToastUtils.showShort(status.message)
									hideProgress()
								}
							})
						}

						override fun onFailed(status: APIStatus) {
							super.onFailed(status)
							ToastUtils.showShort(status.message)
							hideProgress()
						}
					})
				} else {
					showToast("视频时间过长，请重试")
					hideProgress()
				}
			}
		} else {
			// A post without a video is sent as a text moment right away, without uploading
			// anything.
			createMomentParam!!.momentType = EnumMomentType.WORDS.value
			postMoment()
		}
	}

	override fun onBackPressed() {
		// Leaves at once only when the screen holds nothing; otherwise it asks whether to save a
		// draft.
		if (descIsEmpty() && locaVideo == null) {
			super.onBackPressed()
		} else {
			saveDraftTips()
		}
	}

	override fun saveDraft() {
		createMomentParam = CreateMomentParam()
		createMomentParam!!.momentType = EnumMomentType.VIDEO.value
		if (locaVideo != null) {
			showProgress()
			// The video is copied into the draft folder, and locaVideo.url is replaced with the
			// path the download returns, so the draft points at a copy that survives cache
			// cleanup.
			DownloadHelper.downloadFileRx(locaVideo!!.url, getMomentDraftDir(), object : Consumer<Any?> {
				override fun accept(result: Any?) {
					hideProgress()
					locaVideo!!.url = result as String?
					locaVideo!!.fire =
						findViewById<SwitchButton>(R.id.sb_moment_post_audio_burn).isChecked

					createMomentParam!!.video = locaVideo
					superSaveDraft()
					// The activity closes only after a draft with a video has been saved; when the
					// download fails, the screen stays open and no draft is written.
					finish()
				}
			}, object : Consumer<Any> {
				override fun accept(result: Any) {
					(result as Throwable).printStackTrace()
					ToastUtils.showShort("草稿保存失败")
					hideProgress()
				}
			}
			)
		} else {
			superSaveDraft()
		}
	}

	override fun superSaveDraft() {
		// Calls the parent's saveDraft directly, so the download callback can reach the base draft
		// logic instead of this override.
		super.saveDraft()
	}

	override fun hasDraft() {
		// A restored draft that has a video is shown before the base class processes the rest of
		// the draft.
		if (createMomentParam!!.video != null) {
			showVideo(createMomentParam!!.video)
		}

		super.hasDraft()
	}

	override fun notDraft() {
		// With no draft and media type NORMAL, the album picker opens right away; a cancel there
		// finishes the activity.
		if (mediaType == MomentPostBaseActivity.MediaType.NORMAL) {
			pickFromAlbum()
		}
		super.notDraft()
	}

    override fun showProgress() {
		try {
			// An already visible dialog is reused, so nested calls during upload or compression do
			// not stack dialogs.
			if (mDialog != null && mDialog!!.isShowing) {
				return
			}
			mDialog = LoadingDialog.create(activity)
			mDialog!!.setOnKeyListener { _, keyCode, event ->
				// 拦截back键
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back is intercepted only on its first key event and only while compression
					// runs, to ask before closing; in all other cases the non-cancelable dialog
					// simply ignores it.
					if (event.repeatCount == 0 && compressJob != null) {
						showFinishDialog(
							"提示",
							"视频处理中，是否关闭页面？", "关闭", "取消"
						)
						return@setOnKeyListener true
					}
				}
				false
			}
			mDialog!!.setCancelable(false)
			mDialog!!.show()
		} catch (e: Exception) {
			// Failures while creating or showing the dialog are logged, and mDialog is cleared so
			// the next call tries again.
			e.printStackTrace()
			mDialog = null
		} catch (e: Error) {
			e.printStackTrace()
			mDialog = null
		}
	}

	override fun hideProgress() {
		try {
			if (mDialog != null) {
				mDialog!!.dismiss()
			}
			mDialog = null
		} catch (e: Exception) {
			e.printStackTrace()
			mDialog = null
		} catch (e: Error) {
			e.printStackTrace()
			mDialog = null
		}
	}

    private fun pickFromAlbum() {
        Album.c(this)
            .b()
            .a(1)
            .b(77777)
            .c(3)
            .a(false)
            .b(VideoMp4Filter)
            .b(true)
            .a(object : Action<ArrayList<AlbumFile>> {
                override fun onAction(requestCode: Int, result: ArrayList<AlbumFile>) {
                    // Acts only on results for request code 77777, the same number passed earlier
                    // in the chain.
                    if (requestCode == 77777) {
                        val f = result[0]
                        // Example: a clip of 16,000 ms or longer goes to the trimmer first; one of
                        // 15,999 ms goes straight to thumbnail extraction. Both paths end in
                        // compressVideo.
                        if (f.duration >= 16*1000) { //视频时长超过指定阈值（16秒）
                            VideoTrimmerActivity.call(activity, f.path, object: com.iknow.android.a.b{
                                override fun onStartTrim() {
                                }

                                override fun onFinishTrim(video: String, thumb: String) {
                                    compressVideo(video, thumb)
                                }

                                override fun onCancel() {
                                }
                            }
                            )
                        } else {
                            com.iknow.android.features.trim.b.a(activity, 0,
                                f.path, object: com.iknow.android.a.a_2 {
                                    override fun a(thumb: String) {
                                        compressVideo(f.path, thumb)
                                    }
                                })
                        }
                    }
                }
            })
            .b(object : Action<String> {
                override fun onAction(requestCode: Int, result: String) {
                    // Finishes the activity, which drops the user back out of the post flow.
                    finish()
                }
            })
            .a()
    }

    private fun compressVideo(srcPath: String, thumbPath: String) {
		showProgress()

		// Both callbacks hide the dialog and clear compressJob, so the back-key prompt stops once
		// processing ends, whether it succeeded or failed.
		compressJob = SugarAlbumUtils.compressVideoCoroutine(
			srcPath,
			{ path, width, height ->
				onCompressSuccess(path, thumbPath, width, height)
                hideProgress()
                compressJob?.cancel()
                compressJob = null
            },
			{ e, _, width, height ->
                handleCompressError(e, srcPath, thumbPath, width, height)
                hideProgress()
                compressJob?.cancel()
                compressJob = null
            }
		)
	}

    private fun handleCompressError(
        e: Throwable,
        srcPath: String,
        thumbPath: String,
        width: Int,
        height: Int) {
		// The fallback offer appears only for the exact "视频压缩失败" message; any other error is shown
		// as raw text.
		if (e.message.toString() == "视频压缩失败") {
			val sizeInBytes = AppDirs.getAvailableBytes(File(srcPath))
			val srcFileSize = CacheCleaner.formatFileSize(sizeInBytes)
			DialogHelper.showConfirm(activity, "视频压缩失败，是否上传源文件？源文件过大可能导致等待时间过长或上传失败(本文件：$srcFileSize)",
				"上传原视频") { result ->
				if (result == EnumConfirmDialogButton.RIGHT) {
                    // Example: the original is used only when the byte count from
                    // getAvailableBytes is below 20 × 1024 × 1024 = 20,971,520.
                    if (sizeInBytes < 20 * 1024 * 1024) {
						onCompressSuccess(srcPath, thumbPath, width, height)
					} else {
						ToastUtils.showShort("文件大于20M，上传失败")
					}
				}
			}
		} else {
            ToastUtils.showShort(e.toString())
        }
	}

    private fun onCompressSuccess(url: String?, thumb: String?, width: Int, height: Int) {
		val video = MomentVideo()
        // The MD5 of the final file is stored here, and doPostMoment later compares the file
        // against it before uploading.
        video._videoMd5 = Md5Utils.md5File(File(url!!))
		video.url = url
		video.thumb = thumb
		video.imageHeight = height
		video.imageWidth = width
		showVideo(video)

		// Compressed or original album videos are not marked as live captures.
		findViewById<View>(R.id.image_post_capture_live).visibility = View.GONE
	}

	private fun showVideo(video: MomentVideo?) {
		locaVideo = video

		if (video != null) {
			GlideImageLoader.loadImageSimple(activity, locaVideo!!.thumb, findViewById(R.id.image))

			findViewById<ImageView>(R.id.image_post_video_play).visibility = View.VISIBLE
			findViewById<ImageView>(R.id.btn_del_img).visibility = View.VISIBLE
			// The burn switch follows the video's own fire flag, so a restored draft keeps its
			// setting.
			findViewById<SwitchButton>(R.id.sb_moment_post_audio_burn).isChecked = video.fire

			// A true currentTag marks a camera capture and shows the live indicator; a false value
			// leaves the indicator in its current state.
			if (video.currentTag) { // 拍摄
				findViewById<View>(R.id.image_post_capture_live).visibility = View.VISIBLE
			}
		} else {
			findViewById<ImageView>(R.id.image_post_video_play).visibility = View.GONE
			findViewById<ImageView>(R.id.btn_del_img).visibility = View.GONE
		}
	}

	private object VideoMp4Filter : Filter<String> {
		override fun filter(attributes: String?): Boolean {
			val mimeType = attributes
			// Returns true for any non-empty MIME type other than exactly "video/mp4", and false
			// for null, empty or "video/mp4".
			return !TextUtils.isEmpty(mimeType) && !("video/mp4" == mimeType)
		}
	}

	companion object {
		fun start(activity: Activity, groType: String, fromAnonymous: Boolean, vo: SMomentTabVO?,
                  userVO: BaseUserVO, mediaType: MomentPostBaseActivity.MediaType, video: MomentVideo?) {
			// The group type is set in shared static state before the activity starts, not passed
			// through the intent.
			MomentPostBaseActivity.setGroType(groType)
			val intent = Intent(activity, MomentPostVideoActivity::class.java)
			intent.putExtra("extra_coterie", vo)
			intent.putExtra("USER_INFO", userVO)
			intent.putExtra("FROM_ANONYMOUS", fromAnonymous)
			intent.putExtra("media_type", mediaType)
			if (video != null) {
				// The video extra is added only when present, which matches the hasExtra check in
				// initData.
				intent.putExtra("extra_data", video)
			}

			activity.startActivity(intent)
		}
	}
}
