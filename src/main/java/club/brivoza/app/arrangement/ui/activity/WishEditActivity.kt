package club.brivoza.app.arrangement.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import club.brivoza.app.arrangement.model.entity.WishDoodle
import club.brivoza.app.common.EventConstants
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.moment.model.entity.MomentVideo
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.moment.model.result.AliyunFileUrlResult
import club.brivoza.app.photo.ui.AliyunUploader
import club.brivoza.app.ui.dialog.ChatDialogs
import club.brivoza.app.usercenter.ui.activity.SGCaptureActivity
import club.brivoza.app.utils.ConfirmDialog
import club.brivoza.app.utils.SugarAlbumUtils
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.ch.chui.ui.activity.BaseActivity
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.AlbumFile
import com.zyyoona7.wheel.WheelView
import io.reactivex.functions.Consumer
import java.io.File
import kotlin.jvm.internal.Ref

class WishEditActivity : DoodleEditActivity() {

    /**
     * Returns true for every button without looking at the text.
     */
    private object AcceptAllFilter : ConfirmDialog.DialogButtonListener {
        override fun onButtonClick(view: View, text: String, dialog: ConfirmDialog): Boolean {
            return true
        }
    }

    private object DefaultButtonFilter : ConfirmDialog.DialogButtonListener {
        override fun onButtonClick(view: View, text: String, dialog: ConfirmDialog): Boolean {
            return true
        }
    }

    /**
     * Sends a tracking event only and does not change any state.
     */
    private object TrackClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            GrowingTracker.newEventBuilder(EventConstants.WISH_OPTION_CLICK).track2()
        }
    }

    private object TrackCheckedChangeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            GrowingTracker.newEventBuilder(EventConstants.WISH_OPTION_TOGGLE).track2()
        }
    }

    private class MediaChoiceConsumer(private val outerInstance: WishEditActivity) : Consumer<Int> {
        override fun accept(integer: Int?) {
            onMediaChoice(integer)
        }

        /**
         * Choices 0 to 3 are local image, local video, doodle and recording; null or any other
         * value does nothing.
         */
        fun onMediaChoice(integer: Int?) {
            when (integer) {
                // 本地图片
                0 -> {
                    GrowingTracker.newEventBuilder(EventConstants.WISH_PICK_IMAGE).track2()
                    SugarAlbumUtils.pickImages(outerInstance.activity, true, object : Action<ArrayList<AlbumFile>> {
                        override fun onAction(requestCode: Int, result: ArrayList<AlbumFile>) {
                            val albumFiles = result
                            // Album picks clear both tags, while captured media sets currentTag to
                            // true.
                            outerInstance.currentTag = false
                            outerInstance.selfTag = false
                            // Only the first selected file is used.
                            outerInstance.applyPicture(albumFiles[0].path, albumFiles[0].isOriginal())
                        }

                    }, true)
                }

                // 本地视频
                1 -> {
                    GrowingTracker.newEventBuilder(EventConstants.WISH_PICK_VIDEO).track2()
                    SugarAlbumUtils.pickVideos(outerInstance.activity, object : Action<ArrayList<AlbumFile>> {
                        override fun onAction(requestCode: Int, result: ArrayList<AlbumFile>) {
                            val albumFiles = result
                            val filePath = albumFiles[0].path;
                            // The video is accepted only when the path is non-empty and the file
                            // exists on disk; otherwise the user gets a toast.
                            if (!TextUtils.isEmpty(filePath) && (TextUtils.isEmpty(filePath) || File(filePath).exists())) {
                                outerInstance.currentTag = false
                                outerInstance.selfTag = false
                                outerInstance.handleVideoSelected(filePath)
                            } else {
                                outerInstance.showToast("文件不存在")
                            }
                        }
                    })
                }

                // 手绘
                2 -> {
                    GrowingTracker.newEventBuilder(EventConstants.WISH_DOODLE).track2()
                    DoodlingActivity2.newInstance(outerInstance.activity, 220)
                }

                // 视频录制
                3 -> {
                    GrowingTracker.newEventBuilder(EventConstants.WISH_RECORD_VIDEO).track2()
                    ChatDialogs.showCaptureHintDialog(outerInstance.activity) {

                        // The result callback is registered before the capture screen starts, so
                        // it is in place when SGCaptureActivity returns a result.
                        BaseActivity.setResultCallBack(SGCaptureActivity::class.java, object : BaseActivity.ResultCallback<Any> {
                            override fun onResult(requestCode: Int, data: Any?) {
                                (data as? MomentVideo)?.let { video ->
                                    outerInstance.currentTag = true
                                    outerInstance.handleVideoSelected(video.url)
                                } ?: (data as? MomentPic)?.let { moment ->
                                    outerInstance.currentTag = true
                                    outerInstance.applyPicture(moment.appImgPath, false)
                                }
                            }
                        })

                        val intent = Intent(outerInstance.activity, SGCaptureActivity::class.java)
                        intent.putExtra("MODE_TYPE", 20002)
                        intent.putExtra("TYPE_INCOME", 0)
                        outerInstance.activity.startActivity(intent)

                    }
                }
            }
        }
    }

    /**
     * Stores the latest wheel position in the shared IntRef, so the caller can read the chosen
     * index after the wheel is closed.
     */
    private class WheelSelectListener(private val selectedPositionIntRef: Ref.IntRef) : WheelView.OnItemSelectedListener<String> {
        override fun onItemSelected(view: WheelView<String>?, data: String?, position: Int) {
            selectedPositionIntRef.element = position
        }
    }

    class WishSaveCallback(private val mDoodle: WishDoodle, private val outerInstance: WishEditActivity) : ApiCallback<AliyunFileUrlResult>() {

        override fun onFailed(status: APIStatus?) {
            super.onFailed(status)

            // A message is shown only when a status is present, but progress is hidden in every
            // case.
            if (status != null) {
                ToastUtils.showShort(status.message)
            }
            outerInstance.hideProgress()
        }

        /**
         * A null result still saves the wish, with sourceUrl set to null.
         */
        override fun onSuccess(b: AliyunFileUrlResult?) {
            super.onSuccess(b)
            mDoodle.sourceUrl = b?.finalUrl
            outerInstance.putWishSetting(arrayListOf(mDoodle))
        }
    }

    class WishUploadCallback(private val mDoodle: WishDoodle, private val outerInstance: WishEditActivity) : ApiCallback<AliyunFileUrlResult>() {

        override fun onFailed(status: APIStatus?) {
            ToastUtils.showShort(status?.message)
            outerInstance.hideProgress()
        }

        override fun onSuccess(uploadResult: AliyunFileUrlResult?) {
            super.onSuccess(uploadResult)
            if (uploadResult != null) {

                if (mDoodle.isVideo) {
                    // the video file itself is uploaded after the first upload succeeded
                    AliyunUploader.upload(EnumUploadAliyunType.WISH_VIDEO,
                            File(mDoodle.sourceUrl), object : ApiCallback<AliyunFileUrlResult>() {
                        override fun onFailed(status: APIStatus?) {
                            super.onFailed(status)
                            if (status != null) {
                                ToastUtils.showShort(status.message)
                            }
                            outerInstance.hideProgress()
                        }

                        override fun onSuccess(data: AliyunFileUrlResult?) {
                            super.onSuccess(data)
                            // url is set only here, after both uploads succeed, so putWishSetting
                            // receives both remote URLs together; if either upload fails, nothing
                            // is saved.
                            mDoodle.url = uploadResult.finalUrl
                            mDoodle.sourceUrl = data?.finalUrl
                            outerInstance.putWishSetting(arrayListOf(mDoodle))
                            GrowingTracker.newEventBuilder(EventConstants.WISH_UPLOAD_SUCCESS).track2()
                        }
                    })
                } else {
                    mDoodle.url = uploadResult.finalUrl
                    outerInstance.putWishSetting(arrayListOf(mDoodle))
                    GrowingTracker.newEventBuilder(EventConstants.WISH_UPLOAD_SUCCESS).track2()
                }

            }
        }

    }

}
