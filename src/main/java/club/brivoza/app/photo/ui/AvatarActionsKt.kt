/*
 * Helpers that drive the avatar flows: uploading a picture to Aliyun and registering it,
 * submitting a new avatar for face comparison, opening the avatar preview, acting on the action
 * code it returns, and drawing an avatar with Glide. Each flow that opens a screen first registers
 * a `BaseActivity.ResultCallback` keyed by that activity's class and then starts it, so the result
 * comes back to the caller. The preview's action code re-enters `handleAvatarAction`.
 * `openAvatarPreview` stores the `cartoon` flag, and action 4 later reads it. Upload callbacks
 * fill captured locals in sequence before the final server call reads them.
 */
@file:JvmName("AvatarActionsKt")

package club.brivoza.app.photo.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import club.brivoza.app.R
import club.brivoza.app.club.ui.AvatarPreviewActivity
import club.brivoza.app.common.EventConstants
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.moment.model.result.AliyunFileUrlResult
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.model.entity.CCreatePicItem
import club.brivoza.app.user.model.request.CreateFurPicParam
import club.brivoza.app.user.model.result.UserImageListResult
import club.brivoza.app.user.ui.dialog.UserLimitDialogs
import club.brivoza.app.usercenter.model.result.SUserIconVO
import club.brivoza.app.usercenter.ui.activity.CertRealActivity
import club.brivoza.app.usercenter.ui.activity.CertRealSuccessActivity
import club.brivoza.app.usercenter.ui.activity.SGCaptureActivity
import club.brivoza.app.usercenter.ui.activity.UserAvatarSettingActivity
import club.brivoza.app.usercenter.ui.badge.UploadAvatarDialog
import club.brivoza.app.utils.ConfirmDialog
import club.brivoza.app.utils.SugarAlbumUtils
import club.brivoza.app.utils.putExtraValue
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.PermissionDialog
import com.ch.chui.ui.activity.BaseActivity
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.AlbumFile
import java.io.File

/**
 * Last cartoon flag passed to `openAvatarPreview`; action 4 of `handleAvatarAction` reuses it when
 * it reopens the preview, so it stays false until a preview has been opened.
 */
var cartoon: Boolean? = false
    private set

/**
 * Uploads `file` to Aliyun, then registers the returned URL with the user service as a single-item
 * `CreateFurPicParam`; `callback` sees onSuccess or onFailed followed by onFinish, whichever step
 * fails.
 */
fun uploadPic(context: Context, uploadAliyunType: EnumUploadAliyunType, currentTag: Boolean, fire: Boolean, file: File, callback: ApiCallback<UserImageListResult>) {
    AliyunUploader.uploadImage(context, uploadAliyunType, true, file, object : ApiCallback<AliyunFileUrlResult>() {
        override fun onSuccess(result: AliyunFileUrlResult?) {
            super.onSuccess(result)
            // The item carries the image size read from the local path, the `fire` and
            // `currentTag` flags, and the uploaded `finalUrl`, which is null if the upload result
            // was null.
            val item = CCreatePicItem().apply {
                prepareImageSize(file.path)
                this.fire = fire
                url = result?.finalUrl
                this.currentTag = currentTag
            }

            val param = CreateFurPicParam().apply {
                items.add(item)
            }

            // Forwards the server step's success, failure and finish to the caller's callback
            // unchanged.
            val apiCallback = object : ApiCallback<UserImageListResult>() {
                override fun onSuccess(result: UserImageListResult?) {
                    callback.onSuccess(result)
                }

                override fun onFailed(status: APIStatus?) {
                    callback.onFailed(status)
                }

                override fun onFinish() {
                    callback.onFinish()
                }
            }
            // Anonymous-album uploads create an album entry; every other upload type is submitted
            // as a plain image.
            when (uploadAliyunType) {
                EnumUploadAliyunType.ANONYMOUS_ALBUM -> UserModule.sharedController().createAlbum(param, apiCallback)
                else -> UserModule.sharedController().submitImage(param, apiCallback)
            }
        }

        // The server step never runs here, so onFinish is sent by hand to keep the caller's finish
        // handling on the same path as success.
        override fun onFailed(status: APIStatus?) {
            super.onFailed(status)
            callback.onFailed(status)
            callback.onFinish()
        }
    })
}

/**
 * Submits a new avatar for comparison with the user's face record and finishes `activity` with the
 * outcome. When `gif` and `video` are both set, the icon, GIF and video are uploaded one after
 * another before `updateUserIcon`; otherwise the local `avatar`/`icon` pair is sent directly.
 */
fun submitAvatar(activity: BaseActivity, avatar: String, icon: String?, gif: String?, video: String?) {
    // Captured by the nested callbacks: each upload fills its URL in turn, and the result intents
    // and `AvatarResult` read them afterwards.
    var netIcon: String? = null
    var netGif: String? = null
    var netVideo: String? = null
    val mDialog: UploadAvatarDialog = UploadAvatarDialog(activity)
    // `icon` falls back to `avatar`, so the result always holds a local icon path.
    val localIcon = icon ?: avatar
    val callback = object : ApiCallback<SUserIconVO>() {
        override fun onSuccess(vo: SUserIconVO?) {
            super.onSuccess(vo)
            // A null response, or one with `review` not false, falls into the manual-review dialog
            // below.
            if (vo?.review == false) {
                GrowingTracker.newEventBuilder(EventConstants.AVATAR_COMPARE_SUCCESS).track2()
                val intent = Intent()
                intent.putExtra("RESULT_ICON", localIcon)
                intent.putExtra("RESULT_GIF", gif)
                intent.putExtra("RESULT_VIDEO", video)
                intent.putExtra("RESULT_NET_ICON", netIcon)
                intent.putExtra("RESULT_NET_GIF", netGif)
                intent.putExtra("RESULT_NET_VIDEO", netVideo)
                intent.putExtra("RESULT_CERT_STATUS", true)

                // The result goes out twice, as an `AvatarResult` for the registered result
                // callback and as a plain intent for `setResult`, so both listener styles receive
                // it.
                activity.setSGResult(AvatarResult(netIcon = netIcon, netGIF = netGif, netVideo = netVideo, certStatus = true))
                activity.setResult(Activity.RESULT_OK, intent)
                ToastUtils.showShort("对比通过，成功更换头像")
                activity.finish()
            } else {
                GrowingTracker.newEventBuilder(EventConstants.AVATAR_COMPARE_FAIL).track2()
                val reviewId = vo?.reviewId
                // The message, the cancel-button text and the extra cover button depend on whether
                // this was a GIF-plus-video avatar.
                val msg = if (gif != null && video != null) {
                    "头像封面与你的真人识别不符，你可修改封面或提交人工审核"

                } else {
                    "头像照片与你的真人识别不符，你可提交人工审核，或更新真人识别后再尝试更换"
                }

                val buttonText = if (gif != null && video != null) {
                    "重新拍摄"
                } else {
                    "使用其他照片"
                }
                ConfirmDialog.create(activity)
                        .setMessage(msg)
                        .apply {
                            if (gif != null && video != null) {
                                addButton("修改封面", AvatarDialogDismissListener)
                            }
                        }
                        .addButton("人工审核头像", object : ConfirmDialog.DialogButtonListener {
                            override fun onButtonClick(view: View?, text: String?, dialog: ConfirmDialog?): Boolean {
                                GrowingTracker.newEventBuilder(EventConstants.AVATAR_MANUAL_REVIEW).track2()
                                val intent = Intent()
                                intent.putExtra("RESULT_ICON", localIcon)
                                intent.putExtra("RESULT_GIF", gif)
                                intent.putExtra("RESULT_VIDEO", video)
                                intent.putExtra("RESULT_NET_ICON", netIcon)
                                intent.putExtra("RESULT_NET_GIF", netGif)
                                intent.putExtra("RESULT_NET_VIDEO", netVideo)

                                // Same extras as the success path, but certStatus is false, so
                                // callers skip the cert-success screen.
                                activity.setSGResult(AvatarResult(netIcon = netIcon, netGIF = netGif, netVideo = netVideo, certStatus = false))
                                activity.setResult(Activity.RESULT_OK, intent)
                                activity.finish()
                                return true
                            }
                        })
                        .addButton("更新面容记录", object : ConfirmDialog.DialogButtonListener {
                            override fun onButtonClick(view: View?, text: String?, dialog: ConfirmDialog?): Boolean {
                                GrowingTracker.newEventBuilder(EventConstants.AVATAR_UPDATE_FACE).track2()
                                // Reopens real-name certification so the face record can be
                                // refreshed, then closes this screen.
                                val intent = Intent(activity, CertRealActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                activity.startActivity(intent)
                                activity.finish()
                                return true
                            }
                        })
                        .setCancelButton(buttonText, object : ConfirmDialog.DialogButtonListener {
                            override fun onButtonClick(view: View?, text: String?, dialog: ConfirmDialog?): Boolean {
                                // For a still-photo avatar, cancelling restarts album picking
                                // (action 1) with no view and no reload before finishing.
                                if (gif == null && video == null) {
                                    handleAvatarAction(activity, null, 1, false)
                                }
                                activity.finish()
                                return true
                            }

                        })
                        .show()
            }
        }

        override fun onFailed(status: APIStatus?) {
            super.onFailed(status)
            status?.message?.let { ToastUtils.showShort(it) }
        }

        // Runs after both success and failure of `updateUserIcon`. The dialog is dismissed only
        // while the activity is alive, because dismissing on a destroyed activity's window can
        // throw.
        override fun onFinish() {
            super.onFinish()
            activity.hideProgress()
            if (!activity.isDestroyed) {
                mDialog.dismiss()
            }
        }
    }

    // When the avatar isn't being changed, the local paths are handed straight back with no upload
    // or comparison.
    if (!UserAvatarSettingActivity.isChangeAvatar) {
        with(Intent()) {
            putExtra("RESULT_ICON", localIcon)
            putExtra("RESULT_GIF", gif)
            putExtra("RESULT_VIDEO", video)
            activity.setResult(Activity.RESULT_OK, this)
            activity.finish()
        }
        return
    }

    // The progress dialog stays up until `callback.onFinish` or an upload failure dismisses it.
    mDialog.getDialog().show()
    // Chain order is icon, then GIF, then video. Each next upload starts only in the previous
    // onSuccess, so `updateUserIcon` sees all three URLs.
    if (gif != null && video != null) {
        //上传logo
        val uploadType = EnumUploadAliyunType.GIF_ICON
        AliyunUploader.uploadFile(uploadType, File(avatar), object : ApiCallback<AliyunFileUrlResult>() {
            override fun onSuccess(data: AliyunFileUrlResult) {
                super.onSuccess(data)
                netIcon = data.finalUrl
                val gifUploadType = EnumUploadAliyunType.GIF
                AliyunUploader.uploadFile(gifUploadType, File(gif), object : ApiCallback<AliyunFileUrlResult>() {
                    override fun onSuccess(data: AliyunFileUrlResult) {
                        super.onSuccess(data)
                        netGif = data.finalUrl
                        //上传视频
                        val videoUploadType = EnumUploadAliyunType.VIDEO
                        AliyunUploader.uploadFile(videoUploadType, File(video), object : ApiCallback<AliyunFileUrlResult>() {
                            override fun onSuccess(data: AliyunFileUrlResult) {
                                super.onSuccess(data)
                                netVideo = data.finalUrl
                                UserModule.sharedController().updateUserIcon(netIcon, null, netGif, netVideo, callback)
                            }

                            // A failed upload never reaches `callback`, so the toast and dialog
                            // dismissal are done here instead of in onFinish.
                            override fun onFailed(status: APIStatus) {
                                super.onFailed(status)
                                ToastUtils.showShort(status.message)
                                if (!activity.isDestroyed) {
                                    mDialog.dismiss()
                                }
                            }
                        })
                    }

                    override fun onFailed(status: APIStatus) {
                        super.onFailed(status)
                        ToastUtils.showShort(status.message)
                        if (!activity.isDestroyed) {
                            mDialog.dismiss()
                        }
                    }

                })
            }

            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
                ToastUtils.showShort(status.message)
                if (!activity.isDestroyed) {
                    mDialog.dismiss()
                }
            }
        })

    } else {
        // No upload happens on this path, so the "net" icon handed back is the local icon path.
        netIcon = localIcon
        UserModule.sharedController().updateUserIcon(avatar, icon, null, null, callback)
    }
}


/**
 * Opens `AvatarPreviewActivity` animated from `view`'s on-screen position and passes the chosen
 * action code back to `handleAvatarAction`. `view` must be non-null, and nothing opens if
 * `activity` is null.
 */
fun openAvatarPreview(activity: Activity?, view: ImageView?, cartoon: Boolean?, userVO: BaseUserVO, reload: Boolean?) {
    club.brivoza.app.photo.ui.cartoon = cartoon
    val location = IntArray(2)
    view!!.getLocationOnScreen(location)
    if (activity != null) {
        // The radius is half the view's width; a 120 px view gives 60. A missing GIF is sent as an
        // empty string.
        val extras = mapOf("url" to userVO.icon, "gif" to (userVO.iconGif
                ?: ""), "loc" to location, "radius" to view.width / 2, "cartoon" to club.brivoza.app.photo.ui.cartoon!!)
        val callback = object : BaseActivity.ResultCallback<Int> {
            override fun onResult(resultCode: Int, data: Int?) {
                if (resultCode == Activity.RESULT_OK) {
                    handleAvatarAction(activity, view, data as Int, reload)
                }
            }
        }
        val intent = Intent(activity, AvatarPreviewActivity::class.java)
        for ((key, value) in extras) {
            intent.putExtraValue(key, value)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // The callback is registered before `startActivity` so it is in place when the preview
        // returns its result.
        BaseActivity.setResultCallBack(AvatarPreviewActivity::class.java, callback)
        activity.startActivity(intent)
        activity.overridePendingTransition(0, 0)
    }
}

/**
 * Dispatches an avatar action code: 1 picks from the album, 2 opens avatar settings, 3 captures
 * with the camera, 4 reopens the preview. Other codes do nothing.
 */
fun handleAvatarAction(activity: Activity?, view: ImageView?, actionType: Int, reload: Boolean?) {
    when (actionType) {
        1 -> { //相册选图
            UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
                override fun onSuccess(user: BaseUserVO) {
                    // Actions 1 and 3 fetch the current user first and show the upload-limit
                    // dialog instead when there is no real-name cert.
                    if (!user.hasRealCert()) {
                        UserLimitDialogs.showAvatarUploadDialog(activity)
                    } else if (activity != null) {
                        SugarAlbumUtils.pickImages(activity, true, Action<ArrayList<AlbumFile>> { _, result ->
                            val path = result[0].path
                            val file = File(path)
                            val extras = mapOf("EXTRA_TYPE" to EnumUploadAliyunType.ICON)
                            val callback = object : BaseActivity.ResultCallback<AvatarResult> {
                                override fun onResult(resultCode: Int, data: AvatarResult?) {
                                    if (resultCode == Activity.RESULT_OK) {
                                        // The view is redrawn only when `reload` is true. The
                                        // cert-success screen opens whenever the result reports a
                                        // passed comparison.
                                        if (reload == true) {
                                            loadAvatar(activity, view, data!!.netIcon)
                                        }
                                        if (data!!.certStatus) {
                                            val successIntent = Intent(activity, CertRealSuccessActivity::class.java)
                                            successIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            successIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                            activity.startActivity(successIntent)
                                        }
                                    }
                                }
                            }
                            val intent = Intent(activity, PhotoProcessActivity2::class.java)
                            for ((key, value) in extras) {
                                intent.putExtraValue(key, value)
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            intent.data = Uri.fromFile(file)
                            BaseActivity.setResultCallBack(PhotoProcessActivity2::class.java, callback)
                            activity.startActivity(intent)
                        })
                    }
                }
            })
        }

        // Settings needs no cert check; on OK with `reload`, the returned network icon is drawn.
        2 -> { //头像设置
            if (activity != null) {
                val callback = object : BaseActivity.ResultCallback<AvatarResult> {
                    override fun onResult(resultCode: Int, data: AvatarResult?) {
                        if (resultCode == Activity.RESULT_OK && reload == true) {
                            loadAvatar(activity, view, data!!.netIcon)
                        }
                    }
                }
                val intent = Intent(activity, UserAvatarSettingActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                BaseActivity.setResultCallBack(UserAvatarSettingActivity::class.java, callback)
                activity.startActivity(intent)
            }
        }

        3 -> { //摄像
            UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
                override fun onSuccess(user: BaseUserVO) {
                    if (!user.hasRealCert()) {
                        UserLimitDialogs.showAvatarUploadDialog(activity)
                    } else {
                        // Camera capture needs these permissions; if they are denied, only a toast
                        // is shown.
                        val permissions = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                        PermissionDialog.requestPermissions(activity, permissions, object : PermissionDialog.PermissionCallback {
                            override fun onPermissionsSuccess() {
                                if (activity != null) {
                                    val callback = object : BaseActivity.ResultCallback<AvatarResult> {
                                        override fun onResult(resultCode: Int, data: AvatarResult?) {
                                            if (resultCode == Activity.RESULT_OK) {
                                                if (reload == true) {
                                                    // Capture results are redrawn from the GIF URL
                                                    // rather than the icon URL.
                                                    loadAvatar(activity, view, data!!.netGIF)
                                                }
                                                if (data!!.certStatus) {
                                                    val successIntent = Intent(activity, CertRealSuccessActivity::class.java)
                                                    successIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                    successIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                                    activity.startActivity(successIntent)
                                                }
                                            }
                                        }
                                    }
                                    val intent = Intent(activity, SGCaptureActivity::class.java)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    BaseActivity.setResultCallBack(SGCaptureActivity::class.java, callback)
                                    activity.startActivity(intent)
                                }
                            }

                            override fun onPermissionsFailed() {
                                ToastUtils.showLong("请开启相机和录音权限")
                            }

                        })
                    }
                }
            })
        }

        4 -> { //预览大图
            UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
                override fun onSuccess(user: BaseUserVO) {
                    val location = IntArray(2)
                    view!!.getLocationOnScreen(location)
                    if (activity != null) {
                        val extras = mapOf("url" to user.icon, "gif" to (user.iconGif
                                ?: ""), "loc" to location, "radius" to view.width / 2, "cartoon" to cartoon!!)
                        val callback = object : BaseActivity.ResultCallback<Int> {
                            override fun onResult(resultCode: Int, data: Int?) {
                                if (resultCode == Activity.RESULT_OK) {
                                    // The preview's returned code re-enters this dispatcher, so
                                    // the user can move from preview to another action.
                                    handleAvatarAction(activity, view, data as Int, reload)
                                }
                            }
                        }
                        val intent = Intent(activity, AvatarPreviewActivity::class.java)
                        for ((key, value) in extras) {
                            intent.putExtraValue(key, value)
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        BaseActivity.setResultCallBack(AvatarPreviewActivity::class.java, callback)
                        activity.startActivity(intent)
                        activity.overridePendingTransition(0, 0)
                    }
                }
            })
        }
    }
}

/**
 * Draws `url` circle-cropped into `view`, with `defaultIcon` as placeholder and error image.
 * Nothing happens when `view` or `activity` is null.
 */
fun loadAvatar(activity: Activity?, view: ImageView?, url: String?, defaultIcon: Int = R.drawable.img_myavatar) {
    if (view == null) return
    var options = RequestOptions.circleCropTransform().placeholder(defaultIcon).error(defaultIcon)
    // A value not starting with "http", such as "/sdcard/a.jpg", skips Glide's memory and disk
    // caches, so a local file is read again on each load. A null url keeps the default options.
    if (url != null && !url.startsWith("http")) {
        options = options.skipMemoryCache(true).diskCacheStrategy(
                DiskCacheStrategy.NONE)
    }
    Glide.with(activity ?: return).load(url).apply(options).into(view)
}
