/*
 * Builds bottom-sheet dialogs for choosing how to post or upload moment media. The two chooser
 * dialogs only emit an integer option code to an RxJava Consumer on the main thread and then
 * dismiss themselves, leaving the action to the caller. showUploadDialog carries out the action
 * instead: it opens the image picker, the MP4 picker with an optional trim step, or the capture
 * screen, and reports through callback(UploadImageTypeEnum, Any). The payload depends on the path
 * taken: an ArrayList<CCreatePicItem> for videos, a local path String, a MomentPic, or a
 * UserImageListResult after an upload.
 */
package club.brivoza.app.moment.forward

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.FragmentActivity

import club.brivoza.app.R
import club.brivoza.app.common.constants.UploadImageTypeEnum
import club.brivoza.app.common.EventConstants
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.moment.model.entity.MomentVideo
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.photo.ui.uploadPic
import club.brivoza.app.ui.dialog.ChatDialogs
import club.brivoza.app.user.model.entity.CCreatePicItem
import club.brivoza.app.user.model.result.UserImageListResult
import club.brivoza.app.usercenter.ui.activity.SGCaptureActivity
import club.brivoza.app.utils.SugarAlbumUtils
import club.brivoza.app.utils.putExtraValue

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.ch.chui.ui.activity.BaseActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.iknow.android.features.trim.VideoTrimmerActivity
import com.iknow.android.interfaces.VideoTrimListener
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.api.widget.Widget

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.Observable

import java.io.File

object MomentUploadDialogs {

/**
 * Reports the tapped option as a code: 0 for picture, 1 for video, 3 for live, while 2 is not
 * offered here. The close icon dismisses without emitting anything. Returns the dialog already
 * shown.
 */
@JvmStatic
fun showPostMomentDialog(
    context: Context,
    title: String,
    consumer: Consumer<Int>,
): AppCompatDialog {
    val dialog = BottomSheetDialog(context, R.style.BottomSheetDialogStyle)
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_post_moment, null)
    dialog.setContentView(view)

    val closeIcon = view.findViewById<ImageView>(R.id.iv_post_moment_close)
    val picText = view.findViewById<TextView>(R.id.tv_post_moment_pic)
    val videoText = view.findViewById<TextView>(R.id.tv_post_moment_video)
    val titleText = view.findViewById<TextView>(R.id.tv_sugar_pay_title)
    val liveText = view.findViewById<TextView>(R.id.tv_post_moment_live)
    titleText.text = title

    closeIcon.setOnClickListener {
        dialog.dismiss()
    }

    picText.setOnClickListener {
        // observeOn posts the code to the main thread, so the consumer runs after this click
        // handler returns and after dismiss has been called.
        Observable.just(0)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(consumer)
        dialog.dismiss()
    }

    videoText.setOnClickListener {
        Observable.just(1)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(consumer)
        dialog.dismiss()
    }

    liveText.setOnClickListener {
        Observable.just(3)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(consumer)
        dialog.dismiss()
    }
    dialog.show()
    return dialog
}

/**
 * Same contract as showPostMomentDialog with a different layout and one more option, draw, which
 * emits 2. The full set of codes is 0 picture, 1 video, 2 draw and 3 live.
 */
@JvmStatic
fun showSelectWishPhotoDialog(
    context: Context,
    title: String,
    consumer: Consumer<Int>,
): AppCompatDialog {
    val dialog = BottomSheetDialog(context, R.style.BottomSheetDialogStyle)
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_select_wish_photo, null)
    dialog.setContentView(view)

    val closeIcon = view.findViewById<ImageView>(R.id.iv_post_moment_close)
    val picText = view.findViewById<TextView>(R.id.tv_post_moment_pic)
    val videoText = view.findViewById<TextView>(R.id.tv_post_moment_video)
    val drawText = view.findViewById<TextView>(R.id.tv_post_moment_draw)
    val titleText = view.findViewById<TextView>(R.id.tv_sugar_pay_title)
    val liveText = view.findViewById<TextView>(R.id.tv_post_moment_live)
    titleText.text = title

    closeIcon.setOnClickListener {
        dialog.dismiss()
    }

    picText.setOnClickListener {
        Observable.just(0)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(consumer)
        dialog.dismiss()
    }

    videoText.setOnClickListener {
        Observable.just(1)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(consumer)
        dialog.dismiss()
    }

    drawText.setOnClickListener {
        Observable.just(2)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(consumer)
        dialog.dismiss()
    }

    liveText.setOnClickListener {
        Observable.just(3)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(consumer)
        dialog.dismiss()
    }
    dialog.show()
    return dialog
}

/**
 * Reuses the dialog_post_moment layout but relabels it and shows the tip view. Each option starts
 * its own flow and dismisses the sheet at once, so results arrive later through callback, not
 * through the returned dialog.
 */
@JvmStatic
fun showUploadDialog(
    activity: Activity,
    uploadAliyunType: EnumUploadAliyunType,
    showProgress: (Boolean) -> Unit,
    callback: (UploadImageTypeEnum, Any) -> Unit,
): AppCompatDialog {
    val dialog = BottomSheetDialog(activity, R.style.BottomSheetDialogStyle)
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_post_moment, null)
    dialog.setContentView(view)

    val closeIcon = view.findViewById<ImageView>(R.id.iv_post_moment_close)
    val picText = view.findViewById<TextView>(R.id.tv_post_moment_pic)
    val videoText = view.findViewById<TextView>(R.id.tv_post_moment_video)
    val liveText = view.findViewById<TextView>(R.id.tv_post_moment_live)
    val titleText = view.findViewById<TextView>(R.id.tv_sugar_pay_title)
    val tipText = view.findViewById<View>(R.id.tv_post_photo_tip)
    tipText.visibility = View.VISIBLE
    titleText.text = "上传"
    picText.text = "照片"
    videoText.text = "视频"

    closeIcon.setOnClickListener {
        dialog.dismiss()
    }

    picText.setOnClickListener {
        GrowingTracker.newEventBuilder(EventConstants.UPLOAD_PHOTO_CLICK).track2()
        // The picture option always passes UploadImageTypeEnum.normal, which comes back unchanged
        // when a local path is returned.
        pickAlbumImages(activity, UploadImageTypeEnum.normal, uploadAliyunType, showProgress, callback)
        dialog.dismiss()
    }

    // For ANONYMOUS_ALBUM the live entry is hidden and gets no listener. Every other type opens
    // the capture flow.
    if (uploadAliyunType == EnumUploadAliyunType.ANONYMOUS_ALBUM) {
        liveText.visibility = View.GONE
    } else {
        liveText.setOnClickListener {
            openCapture(activity, callback)
            dialog.dismiss()
        }
    }

    videoText.setOnClickListener {
        if (uploadAliyunType == EnumUploadAliyunType.ANONYMOUS_ALBUM) {
            GrowingTracker.newEventBuilder(EventConstants.ANONYMOUS_UPLOAD_VIDEO_CLICK).track2()
        }
        SugarAlbumUtils.pickMp4Videos(
            activity,
            object : Action<ArrayList<AlbumFile>> {
                override fun onAction(requestCode: Int, result: ArrayList<AlbumFile>) {
                    val createPicItems = ArrayList<CCreatePicItem>()
                    // Only the first picked file is used. A clip of exactly 16 * 1000 = 16000 ms
                    // goes to the trimmer, while one of 15999 ms is sent as it is.
                    val albumFile = result[0]
                    // 时长达到 16 秒的视频先进入裁剪页
                    if (albumFile.duration >= 16 * 1000) {
                        // The cast requires the activity to be a FragmentActivity. The trimmed
                        // file path becomes videoUrl and the returned first frame becomes url.
                        VideoTrimmerActivity.call(
                            activity as FragmentActivity,
                            albumFile.path,
                            object : VideoTrimListener {
                                // Starting a trim does nothing, and cancelling it produces no
                                // callback at all.
                                override fun onStartTrim() {}
                                override fun onFinishTrim(str: String?, firstFrame: String?) {
                                    val item = CCreatePicItem()
                                    item.url = firstFrame
                                    item.videoUrl = str
                                    // The !! throws if the trimmer finishes with a null path. The
                                    // length is the getVideoDuration value divided by 1000, stored
                                    // as a string.
                                    item.videoLength = (SugarAlbumUtils.getVideoDuration(str!!) / 1000).toString()
                                    createPicItems.add(item)
                                    callback(UploadImageTypeEnum.video, createPicItems)
                                }

                                override fun onCancel() {}
                            },
                        )
                    } else {
                        val item = CCreatePicItem()
                        // Without trimming, the album's own thumbnail serves as the cover url.
                        item.url = albumFile.thumbPath
                        item.videoUrl = albumFile.path
                        item.videoLength = (SugarAlbumUtils.getVideoDuration(albumFile.path) / 1000).toString()
                        createPicItems.add(item)
                        callback(UploadImageTypeEnum.video, createPicItems)
                    }
                }
            },
        )
        // Dismissing here does not cancel the picker, because its Action runs after the user
        // picks.
        dialog.dismiss()
    }
    dialog.show()
    return dialog
}

/**
 * Tracks the click, shows the capture hint, and only after that hint's action launches
 * SGCaptureActivity with MODE_TYPE 20002. The context must be a BaseActivity, or the cast inside
 * the hint action throws.
 */
@JvmStatic
fun openCapture(
    activity: Context,
    callback: (UploadImageTypeEnum, Any) -> Unit,
) {
    GrowingTracker.newEventBuilder(EventConstants.CAPTURE_CLICK).track2()
    ChatDialogs.showCaptureHintDialog(activity) {
        val baseActivity = activity as BaseActivity
        val params = mapOf(Pair("MODE_TYPE", 20002))
        val resultCallback = object : BaseActivity.ResultCallback<Any> {
            override fun onResult(resultCode: Int, resultData: Any?) {
                // Only RESULT_OK is handled. A MomentVideo is wrapped into a one-item list as a
                // video, a MomentPic is passed on as is with type normal, and any other result is
                // ignored.
                if (resultCode == Activity.RESULT_OK) {
                    if (resultData is MomentVideo) {
                        val createPicItems = ArrayList<CCreatePicItem>()
                        val item = CCreatePicItem()
                        item.url = resultData.thumb
                        item.videoUrl = resultData.url
                        item.videoLength = (SugarAlbumUtils.getVideoDuration(resultData.url) / 1000).toString()
                        // Capture dimensions are kept as Double on the item, unlike the album and
                        // trimmer paths, which set no size.
                        item.imageWidth = resultData.imageWidth.toDouble()
                        item.imageHeight = resultData.imageHeight.toDouble()
                        item.currentTag = true
                        createPicItems.add(item)
                        callback(UploadImageTypeEnum.video, createPicItems)
                    } else if (resultData is MomentPic) {
                        callback(UploadImageTypeEnum.normal, resultData)
                    }
                }
            }
        }
        // 拍摄页的结果通过 BaseActivity 注册的回调返回
        val extras = Bundle.EMPTY
        val intent = Intent(baseActivity, SGCaptureActivity::class.java)
        if (extras != Bundle.EMPTY) {
            intent.putExtras(extras)
        }
        // Each entry in params is written as an intent extra; here that is only MODE_TYPE.
        for ((key, value) in params) {
            intent.putExtraValue(key, value)
        }
        // With CLEAR_TOP and SINGLE_TOP together, an existing SGCaptureActivity in the task is
        // brought forward with the screens above it cleared, and it receives this intent instead
        // of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // The result callback is registered under the SGCaptureActivity class before launch, so it
        // is in place when that screen reports back.
        BaseActivity.setResultCallBack(SGCaptureActivity::class.java, resultCallback)
        baseActivity.startActivity(intent)
    }
}

/**
 * The served Album 2.0.2 picker has no original-image toggle, so no pick comes back as original.
 */
private val AlbumFile.isOriginal: Boolean
    get() = false

/**
 * uite is only echoed back when a local path is returned, while type selects the upload target for
 * uploadPic.
 */
private fun pickAlbumImages(
    activity: Activity,
    uite: UploadImageTypeEnum,
    type: EnumUploadAliyunType,
    showProgress: (Boolean) -> Unit,
    callback: (UploadImageTypeEnum, Any) -> Unit,
) {
    // The picker UI uses the dark theme tinted with the app's primary colors.
    val widget = Widget.newDarkBuilder(activity)
        .title("图片")
        .statusBarColor(activity.resources.getColor(R.color.colorPrimaryDark))
        .toolBarColor(activity.resources.getColor(R.color.colorPrimary))
        .mediaItemCheckSelector(Color.WHITE, activity.resources.getColor(R.color.colorPrimary))
        .build()
    // multipleChoice with selectCount(1) allows at most one image, the camera tile is off, and
    // ImageMimeFilter limits choices to JPEG and PNG.
    Album.image(activity)
        .multipleChoice()
        .selectCount(1)
        .camera(false)
        .widget(widget)
        .afterFilterVisibility(true)
        .columnCount(3)
        .filterMimeType(ImageMimeFilter)
        .onResult(object : Action<ArrayList<AlbumFile>> {
            override fun onAction(requestCode: Int, result: ArrayList<AlbumFile>) {
                // An empty result or a null path ends the flow with no callback and no progress
                // change.
                if (result.isNotEmpty()) {
                    val file = result[0].path
                    if (file != null) {
                        // 选择原图时先上传，否则直接回传本地路径
                        if (result[0].isOriginal) {
                            showProgress(true)
                            val imageFile = File(file)
                            // Progress was turned on just before this call. On success the upload
                            // result is delivered as type original. On failure a toast is shown
                            // with the status message and progress is turned off.
                            uploadPic(activity, type, false, false, imageFile,
                                object : ApiCallback<UserImageListResult>() {
                                    override fun onSuccess(resultBean: UserImageListResult) {
                                        callback(UploadImageTypeEnum.original, resultBean)
                                    }

                                    override fun onFailed(status: APIStatus) {
                                        super.onFailed(status)
                                        ToastUtils.showShort(status.getMessage())
                                        showProgress(false)
                                    }
                                })
                        } else {
                            // The local file path String is returned with the caller's type, for
                            // example normal when the call comes from showUploadDialog.
                            callback(uite, file)
                        }
                    }
                }
            }
        })
        .start()
}
}
