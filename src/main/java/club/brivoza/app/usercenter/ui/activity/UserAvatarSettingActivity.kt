/*
 * Lets the user choose an avatar from server-provided system icon groups, a processed album photo
 * or a recorded dynamic avatar, and shows a circular preview of the choice. Startup loads the
 * badge list first and only then fills the icon adapter, from intent extras or from a server
 * fetch. Three paths change the selection: icon taps in the adapter, activity results for codes
 * 6667 and 6668, and the change-avatar broadcast. Together they set `iconSource`, `selectedIcon`
 * and the capture fields. Back press reads that state and either uploads a system icon, returns
 * the choice to the caller, or just closes. The companion `changeAvatar` flag picks the own-avatar
 * or alias mode for every branch and stays set until `onDestroy`.
 */
package club.brivoza.app.usercenter.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.arrangement.ui.view.SugarVideoView
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.ui.activity.IconPlayVideoActivity
import club.brivoza.app.common.ui.activity.VerticalTwoButtonDialogActivity
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.photo.ui.AvatarResult
import club.brivoza.app.user.UserBroadcasts
import club.brivoza.app.user.UserActionConstants
import club.brivoza.app.user.UserCreator
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.ui.dialog.UserLimitDialogs
import club.brivoza.app.usercenter.UserCenterProvider
import club.brivoza.app.usercenter.model.entity.BadgeEnum
import club.brivoza.app.usercenter.model.entity.BadgeResultEnum
import club.brivoza.app.usercenter.model.entity.SystemIconGroup
import club.brivoza.app.usercenter.model.result.ResultBageList
import club.brivoza.app.usercenter.model.result.SSystemUserIconVO
import club.brivoza.app.usercenter.model.result.SUserIconVO
import club.brivoza.app.usercenter.ui.adapter.AvatarClickListener
import club.brivoza.app.usercenter.ui.adapter.AvatarHeaderAdapter
import club.brivoza.app.utils.ConfirmDialog
import club.brivoza.app.utils.DialogUtils
import club.brivoza.app.utils.SugarAlbumUtils
import club.brivoza.app.utils.show
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ch.base.LocalBroadcasts
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.PermissionTipHelper
import com.google.android.material.appbar.AppBarLayout
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RationaleListener
import io.reactivex.functions.Consumer
import java.io.File
import kotlin.math.abs

/**
 * Acts as the click listener for the header views and as the adapter's `AvatarClickListener`, so
 * taps on system icons arrive in `clickAvatar`.
 */
class UserAvatarSettingActivity : AppBaseActivity(), View.OnClickListener, AvatarClickListener {

    companion object {
        /**
         * Intent extra key read in `initData`. If the extra is absent the mode defaults to true,
         * which is own-avatar mode.
         */
        const val CHANGE_AVATAR = "CHANGE_AVATAR"

        /**
         * Companion state, so one value is shared by every instance of this screen. `initData`
         * writes it and `onDestroy` puts it back to true.
         */
        private var changeAvatar = true

        /**
         * Read-only view of the shared mode flag, so code outside this class can see which mode is
         * active.
         */
        val isChangeAvatar: Boolean
            get() = changeAvatar

        /**
         * Always passes false for `CHANGE_AVATAR`, so screens opened through here run in alias
         * mode. `myInfo` and `data` may be null. In that case `initData` falls back to the current
         * user and a server fetch.
         */
        fun launch(
            activity: Activity,
            requestCode: Int,
            myInfo: BaseUserVO?,
            data: ArrayList<SystemIconGroup>?,
        ) {
            val intent = Intent(activity, UserAvatarSettingActivity::class.java)
            intent.putExtra("MY_INFO", myInfo)
            intent.putExtra("DATA", data)
            intent.putExtra(UserAvatarSettingActivity.CHANGE_AVATAR, false)
            // A request code of 0 means the caller wants no result. Any other value goes through
            // `startActivityForResult`, so the caller receives the intent built in
            // `onBackPressed`.
            if (requestCode == 0) {
                activity.startActivity(intent)
            } else {
                activity.startActivityForResult(intent, requestCode)
            }
        }
    }

    /**
     * Starts as the intent's user or the controller's current user. A cert-change broadcast
     * replaces it with a non-null refreshed copy.
     */
    private var myInfo: BaseUserVO? = null
    /**
     * Assigned only in `initData`, just before `populateAdapter` runs, and filtered in place
     * there.
     */
    private lateinit var dataList: ArrayList<SystemIconGroup>

    private lateinit var adapter: AvatarHeaderAdapter
    /**
     * Holds either a system icon URL (source 0), the photo-process result (source 1) or the
     * network icon of a capture (source 2).
     */
    private var selectedIcon: String? = null
    private var netGif: String? = null
    private var netVideo: String? = null
    /**
     * The `local*` fields hold paths returned by the capture screen, and the `net*` fields hold
     * its network counterparts. `onClick` prefers the local pair when it plays a preview.
     */
    private var localIcon: String? = null
    private var localGif: String? = null
    private var localVideo: String? = null

    /**
     * Set once the user confirms the first cert-loss warning, so later system icon picks skip that
     * dialog.
     */
    private var shownChangeAvatarWarning = false
    /**
     * True while `updateUserIcon` is in flight. `onBackPressed` ignores back presses while it is
     * true, and `uploadCallback.onFinish` clears it.
     */
    private var onUpload = false
    private var reviewId: String? = null
    /**
     * Stays null if the badge call fails or has no `faceValue` entry. In that case the first gate
     * in `clickAvatar` never matches.
     */
    private var openCertStatus: BadgeResultEnum? = null
    /**
     * -1 means nothing has been picked yet. 0 means a system icon, 1 the photo-process result
     * (6667) and 2 a capture (6668).
     */
    private var iconSource = -1
    /**
     * Request code used for the app settings screen. `onActivityResult` handles it whatever the
     * result code is.
     */
    private val captureRequestCode = 10001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSwipeBackEnable(false)
    }

    override fun provideLayoutResId(): Int {
        return R.layout.activity_user_avatar_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.rv_content).layoutManager =
            LinearLayoutManager(getActivity())

        // Fades the header background out and the group title in as the app bar collapses. With a
        // total scroll range of 200 and an offset of -50 the ratio is 0.25, so the background
        // alpha is 0.75 and the title alpha is 0.25.
        findViewById<AppBarLayout>(R.id.mAppBarLayout).addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                val verticalOffsetAbs = (abs(verticalOffset)
                    .toFloat()) / (appBarLayout?.totalScrollRange?.toFloat() ?: 0f)
                findViewById<LinearLayout>(R.id.ll_header_bg).alpha = 1 - verticalOffsetAbs
                findViewById<TextView>(R.id.tv_user_avatar_group_name).alpha = verticalOffsetAbs
            }
        })

        findViewById<RecyclerView>(R.id.rv_content)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {

                // Running sum of the negated scroll deltas. It is 0 at the start and goes more
                // negative as the list scrolls down.
                private var scrollOffset = 0

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    scrollOffset -= dy

                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val position = layoutManager.findFirstVisibleItemPosition()
                    // The range check skips the title update when no item is visible (position -1)
                    // or the position falls past the adapter's data.
                    if (position in 0 until adapter.getData().size) {
                        findViewById<TextView>(R.id.tv_user_avatar_group_name).text =
                            adapter.getData()[position].name
                    }

                    // This first height assignment is replaced below by the value computed into
                    // `layoutParams`. Only the later computation decides the final height.
                    if (scrollOffset <= -AppUtils.dipToPx(10f)) {
                        findViewById<View>(R.id.v_line).layoutParams.height =
                            AppUtils.dipToPx(1f)
                    } else {
                        findViewById<View>(R.id.v_line).layoutParams.height =
                            AppUtils.dipToPx(10f)
                    }

                    val layoutParams = findViewById<View>(R.id.v_line).layoutParams

                    // The divider shrinks one pixel per pixel scrolled within the first 10dp, then
                    // stays at 1dp. At a density of 3, 10dp is 30px: an offset of -12 gives 18px,
                    // an offset of -40 gives 3px (1dp), and an offset of 0 gives the full 30px.
                    layoutParams.height = if (scrollOffset in (-AppUtils.dipToPx(10f) + 1)..0) {
                        AppUtils.dipToPx(10f) - Math.abs(scrollOffset)
                    } else {
                        AppUtils.dipToPx(1f)
                    }
                    // Reassigning `layoutParams` is what makes the view apply the new height.
                    findViewById<View>(R.id.v_line).layoutParams = layoutParams
                }
            })
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_user_avatar).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_user_avatar_photo).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_header_black).setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Defaults to true when the extra is missing, so own-avatar mode is the default unless
        // `launch` was used.
        changeAvatar =
            intent.getBooleanExtra(UserAvatarSettingActivity.CHANGE_AVATAR, true)

        // The icon list is loaded from `onFinish`, so it waits for the badge call to succeed or
        // fail. That gives `clickAvatar` its `openCertStatus` before any icon can be tapped.
        UserModule.sharedController().getBadgeList(object : ApiCallback<ResultBageList>() {

            override fun onSuccess(bageList: ResultBageList) {
                for (vo in bageList) {
                    // Only the first `faceValue` badge counts, and its result becomes
                    // `openCertStatus`.
                    if (BadgeEnum.faceValue === vo.badge) {
                        openCertStatus = vo.result
                        break
                    }
                }
            }

            override fun onFinish() {
                // Both extras must be non-null to skip the network call. If either one is missing,
                // the user comes from the controller and the groups come from the server.
                if (intent.getSerializableExtra("DATA") != null &&
                    intent.getSerializableExtra("MY_INFO") != null
                ) {
                    myInfo =
                        intent.getSerializableExtra("MY_INFO") as BaseUserVO
                    dataList =
                        intent.getSerializableExtra("DATA") as ArrayList<SystemIconGroup>
                    populateAdapter()
                } else {
                    // The user is read from the controller before the fetch. `fetchSystemImages(0,
                    // …)` then supplies the groups.
                    myInfo = UserModule.sharedController().getUser()
                    showProgress()
                    UserCenterProvider.obtainController()
                        .fetchSystemImages(0, object : ApiCallback<SSystemUserIconVO>() {
                            override fun onSuccess(result: SSystemUserIconVO?) {
                                super.onSuccess(result)
                                hideProgress()
                                // A null result or null groups hides the progress but leaves the
                                // adapter unbuilt and the screen open.
                                result?.groups?.let {
                                    dataList = it
                                    populateAdapter()
                                }
                            }

                            // A failed load leaves nothing to choose from, so the screen shows a
                            // toast and closes.
                            override fun onFailed(status: APIStatus?) {
                                super.onFailed(status)
                                hideProgress()
                                ToastUtils.showShort("加载头像失败")
                                finish()
                            }
                        })
                }
            }
        });
    }

    override fun onDestroy() {
        super.onDestroy()
        // Restores own-avatar mode for the shared flag, so a later instance that reads
        // `isChangeAvatar` before its own `initData` sees true.
        changeAvatar = true
    }

    private fun populateAdapter() {
        // A new adapter is created on each call and bound to the list before any data is set.
        adapter = AvatarHeaderAdapter()
        adapter.listener = this
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rv_content))
        // 过滤list中icons为null或empty的item
        val iterator = dataList.iterator()
        // Removes entries from `dataList` itself, so the list the adapter receives and the field
        // hold the same filtered groups.
        while (iterator.hasNext()) {
            val data = iterator.next()
            if (data.icons.isNullOrEmpty()) {
                iterator.remove()
            }
        }
        adapter.setNewData(dataList)
        // In own-avatar mode the tip texts depend on two checks. The group tip depends on
        // real-person cert and the bottom tip on icon cert. Alias mode hides the group tip and
        // shows the app bar.
        if (changeAvatar) {
            if (myInfo != null && myInfo!!.hasRealCert()) {
                // 已真人认证
                findViewById<TextView>(R.id.tv_user_avatar_group_photo_tips).text =
                    "已完成真人识别，请使用本人露脸照哦~"
            } else {
                // 真人未认证
                findViewById<TextView>(R.id.tv_user_avatar_group_photo_tips).text =
                    "上传本人头像即可获得头像认证"
            }
            findViewById<TextView>(R.id.tv_user_avatar_group_photo_tips).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_user_avatar_tips).show()
            if (myInfo != null && myInfo!!.hasIconCert()) {
                // 已头像认证
                findViewById<TextView>(R.id.tv_user_avatar_tips).text = "使用系统头像，你的头像认证将会失效哦，请慎重"
            } else {
                findViewById<TextView>(R.id.tv_user_avatar_tips).text = "使用系统头像，不能获得头像认证哦"
            }
        } else {
            findViewById<TextView>(R.id.tv_user_avatar_group_photo_tips).visibility = View.GONE
            findViewById<AppBarLayout>(R.id.mAppBarLayout).show()
        }
        // Shows the user's current avatar or alias avatar until a new selection replaces it
        // through `loadIcon`.
        loadPreviewIcon()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK is required for the 6667 and 6668 branches. The settings code is allowed
        // through with any result, because settings screens do not return OK.
        if (resultCode == Activity.RESULT_OK || requestCode == captureRequestCode) {
            when (requestCode) {
                // Returned by the photo process started from the album branch of
                // `showAvatarSourceDialog`. Only the icon and review id are kept, and the capture
                // fields are left as they were.
                6667 -> {
                    data?.let {
                        iconSource = 1
                        selectedIcon = data.getStringExtra("RESULT_ICON")
                        reviewId = data.getStringExtra("REVIEW_ID")
                        // The preview shows the processed icon right away. If the result reports
                        // cert success, the success screen opens as well.
                        loadIcon(selectedIcon)
                        if (data.getBooleanExtra("RESULT_CERT_STATUS", false)) {
                            //跳转认证成功界面
                            val certIntent = Intent(this, CertRealSuccessActivity::class.java)
                            certIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            certIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivity(certIntent)
                        }
                    }
                }

                // 从权限设置页返回后重新打开拍摄
                captureRequestCode -> {
                    // Reached whatever result the settings screen returns. Restarts capture under
                    // the same 6668 code as the normal path.
                    val captureIntent = Intent(this, SGCaptureActivity::class.java)
                    captureIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    captureIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivityForResult(captureIntent, 6668)
                }

                // Returned by `SGCaptureActivity`. Both the local and network versions of the
                // icon, GIF and video are stored, with the network icon going into `selectedIcon`.
                6668 -> {
                    data?.let {
                        iconSource = 2
                        localIcon = data.getStringExtra("RESULT_ICON")
                        localGif = data.getStringExtra("RESULT_GIF")
                        localVideo =
                            data.getStringExtra("RESULT_VIDEO")
                        selectedIcon =
                            data.getStringExtra("RESULT_NET_ICON")
                        netGif = data.getStringExtra("RESULT_NET_GIF")
                        netVideo =
                            data.getStringExtra("RESULT_NET_VIDEO")
                        reviewId = data.getStringExtra("REVIEW_ID")
                        // The preview shows the local GIF path. Because it does not start with
                        // "http", `loadIcon` bypasses Glide's caches for it.
                        loadIcon(localGif)
                        if (data.getBooleanExtra(
                                "RESULT_CERT_STATUS",
                                false
                            )
                        ) {
                            //跳转认证成功界面
                            val certIntent = Intent(this, CertRealSuccessActivity::class.java)
                            certIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            certIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivity(certIntent)
                        }
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // While an upload is running, back does nothing. `uploadCallback.onFinish` re-enables it.
        if (!onUpload) {
            // With no selection, or after a reset by broadcast, back simply closes the screen.
            if (iconSource < 0) {
                super.onBackPressed()
                return
            }
            if (changeAvatar) {
                // In own-avatar mode only a system icon choice (source 0) with a URL is uploaded
                // here. Sources 1 and 2 close the screen without calling `updateUserIcon`.
                if (iconSource != 0 || selectedIcon == null) {
                    super.onBackPressed()
                    return
                }
                showProgress()
                onUpload = true
                // `uploadCallback` closes the screen only on success. On failure the screen stays
                // open, so another back press retries the upload.
                UserModule.sharedController().updateUserIcon(
                    selectedIcon, null, null, null,
                    uploadCallback
                )
            } else {
                val data = Intent()
                // In alias mode the choice goes back to the caller. A capture returns its local
                // icon, GIF and video paths, and any other source returns `selectedIcon` alone.
                if (iconSource == 2) {
                    data.putExtra("RESULT_ICON", localIcon)
                    data.putExtra("RESULT_GIF", localGif)
                    data.putExtra("RESULT_VIDEO", localVideo)
                } else {
                    data.putExtra("RESULT_ICON", selectedIcon)
                }
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    /**
     * Created with the activity, so it already exists when `onBackPressed` first passes it to
     * `updateUserIcon`.
     */
    private val uploadCallback = object : ApiCallback<SUserIconVO>() {
        override fun onSuccess(result: SUserIconVO?) {
            super.onSuccess(result)
            // The notify broadcast is sent only for system icons. Source 0 is also the only source
            // that `onBackPressed` uploads.
            if (iconSource == 0) {
                // 选择了系统头像，发送通知
                LocalBroadcasts.sendAction("UPLOAD_AVATAR_NOTIFY")
            }
            val avatarResult = AvatarResult(selectedIcon, null, null, false)
            setSGResult(avatarResult)
            ToastUtils.showShort("设置成功")
            finish()
        }

        override fun onFailed(status: APIStatus?) {
            super.onFailed(status)
            status?.message?.let {
                ToastUtils.showShort(it)
            }
        }

        // Runs after success or failure and clears the upload flag, so `onBackPressed` works
        // again.
        override fun onFinish() {
            super.onFinish()
            hideProgress()
            onUpload = false
        }
    }

    /**
     * Offers an album pick or a dynamic capture. The third entry matches no branch, so choosing it
     * only closes the list.
     */
    private fun showAvatarSourceDialog() {
        val list = ArrayList<String>()
        list.add("从手机相册选择")
        list.add("拍摄动态头像")
        list.add("取消")

        DialogUtils.showTitledList(
            this, "你已完成真人识别，现在可以上传头像啦", list,
            Consumer<String> { item ->
                when (item) {
                    "从手机相册选择" -> {
                        SugarAlbumUtils.pickImages(getActivity(), true, object : Action<ArrayList<AlbumFile>> {
                            override fun onAction(requestCode: Int, result: ArrayList<AlbumFile>) {
                                // Only the first picked file is used. Its result comes back
                                // through `onActivityResult` under 6667.
                                val path = result[0].path
                                val file = File(path)
                                UserModule.sharedFlow().openPhotoProcess(
                                    getActivity(),
                                    6667,
                                    file,
                                    EnumUploadAliyunType.ALIAS_CUSTOM
                                )
                            }
                        })
                    }

                    "拍摄动态头像" -> {
                        // Capture needs all four permissions. On success the capture screen starts
                        // under 6668. On denial the screen shows a toast naming the missing
                        // permissions and opens app settings under `captureRequestCode`.
                        AndPermission.with(getActivity())
                            .permission(
                                "android.permission.RECORD_AUDIO", "android.permission.CAMERA",
                                "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.READ_PHONE_STATE"
                            )
                            .callback(object : PermissionListener {
                                override fun onSucceed(
                                    requestCode: Int,
                                    grantPermissions: List<String>
                                ) {
                                    val captureIntent = Intent(
                                        this@UserAvatarSettingActivity,
                                        SGCaptureActivity::class.java
                                    )
                                    captureIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    captureIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    startActivityForResult(captureIntent, 6668)
                                }

                                override fun onFailed(
                                    requestCode: Int,
                                    deniedPermissions: List<String>
                                ) {
                                    PermissionTipHelper.getErrorMessage(deniedPermissions)?.let {
                                        ToastUtils.showLong("请开启${it}")
                                    }
                                    AppUtils.openAppSettingsForResult(getActivity(), captureRequestCode)
                                }
                            })
                            .rationale(PermissionRationaleHandler)
                            .start()
                    }
                }
            })
    }

    override fun onClick(view: View) {
        when (view) {
            findViewById<ImageView>(R.id.iv_user_avatar) -> {
                if (changeAvatar) {
                    // Preview precedence: the local capture pair, then the network capture pair,
                    // then the profile video, then a still image that prefers `selectedIcon` over
                    // the profile icon. When no branch matches, nothing opens.
                    if (localIcon != null && localVideo != null) {
                        // 本地图片 本地视频
                        val dataSource =
                            SugarVideoView.VideoDataSource(
                                localIcon,
                                localVideo!!,
                                0f,
                                0f
                            )
                        IconPlayVideoActivity.start(getActivity(), videoSource = dataSource)
                    } else if (netVideo != null && selectedIcon != null) {
                        // 网络图片 网络视频
                        val dataSource =
                            SugarVideoView.VideoDataSource(selectedIcon, netVideo!!, 0f, 0f)
                        IconPlayVideoActivity.start(getActivity(), videoSource = dataSource)
                    } else if (!TextUtils.isEmpty(myInfo?.iconVideo)) {
                        val dataSource = SugarVideoView.VideoDataSource(
                            myInfo?.icon,
                            myInfo?.iconVideo!!,
                            0f,
                            0f
                        )
                        IconPlayVideoActivity.start(getActivity(), videoSource = dataSource)
                    } else if (!TextUtils.isEmpty(myInfo?.icon)) {
                        UserModule.sharedFlow().openImage(
                            getActivity(), if (selectedIcon != null) {
                                selectedIcon
                            } else {
                                myInfo?.icon
                            }, true
                        )
                    }
                } else {
                    // Same precedence as the own-avatar branch, but the profile fallbacks read the
                    // alias icon and alias video fields.
                    if (localIcon != null && localVideo != null) {
                        // 本地图片 本地视频
                        val dataSource =
                            SugarVideoView.VideoDataSource(
                                localIcon,
                                localVideo!!,
                                0f,
                                0f
                            )
                        IconPlayVideoActivity.start(getActivity(), videoSource = dataSource)
                    } else if (netVideo != null && selectedIcon != null) {
                        // 网络图片 网络视频
                        val dataSource =
                            SugarVideoView.VideoDataSource(selectedIcon, netVideo!!, 0f, 0f)
                        IconPlayVideoActivity.start(getActivity(), videoSource = dataSource)
                    } else if (!TextUtils.isEmpty(myInfo?._aliasIconVideo)) {
                        val dataSource = SugarVideoView.VideoDataSource(
                            myInfo?._aliasIcon,
                            myInfo?._aliasIconVideo!!,
                            0f,
                            0f
                        )
                        IconPlayVideoActivity.start(getActivity(), videoSource = dataSource)
                    } else if (!TextUtils.isEmpty(myInfo?._aliasIcon)) {
                        UserModule.sharedFlow().openImage(
                            getActivity(), if (selectedIcon != null) {
                                selectedIcon
                            } else {
                                myInfo?._aliasIcon
                            }, true
                        )
                    }
                }
            }

            // Routed through `onBackPressed`, so the header back button also uploads or returns
            // the selection.
            findViewById<ImageView>(R.id.iv_header_black) -> {
                onBackPressed()
            }

            findViewById<TextView>(R.id.tv_user_avatar_photo) -> {
                // Evaluated as (real cert) or (alias mode). Alias mode always opens the source
                // dialog. Own-avatar mode without real-person cert shows the upload-limit dialog
                // instead.
                if (myInfo != null && myInfo!!.hasRealCert() || !changeAvatar) {
                    showAvatarSourceDialog()
                    return
                }
                UserLimitDialogs.showAvatarUploadDialog(getActivity())
            }
        }
    }

    /**
     * Called by the adapter with the tapped icon URL. The choice is applied only after the cert
     * gates allow it.
     */
    override fun clickAvatar(icon: String) {
        GrowingTracker.newEventBuilder(EventNames.meHeadEditSyshead).track2()
        // 公开认证期间使用系统头像提示
        if (openCertStatus === BadgeResultEnum.pending && myInfo?.certChannel == "open" && changeAvatar) {
            ConfirmDialog.create(this)
                .setMessage("你正在进行公开认证，认证结束前你只能使用本人照片作为头像哦")
                .setCancelButton("好的", object : ConfirmDialog.DialogButtonListener {
                    override fun onButtonClick(
                        v: View?,
                        tag: String?,
                        dialog: ConfirmDialog?
                    ): Boolean = true
                }).show()
            return
        }
        // Second gate: icon-cert users see a confirmation once per screen instance. Confirming
        // applies the icon, while the cancel button leaves the selection unchanged.
        if (myInfo != null && myInfo!!.hasIconCert() && !shownChangeAvatarWarning && changeAvatar) {
            // 修改已认证用户的头像弹出提示框
            GrowingTracker.newEventBuilder(EventNames.meHeadEditSysheadDialog).track2()
            ConfirmDialog.create(this)
                .setMessage("使用系统头像将会失去头像认证哦，确定修改吗？")
                .setDescription("使用本人头像可以提升21倍访客量")
                .setIcon(R.drawable.img_faceauthenticationrevoke_tip)
                .setCancelButton("按错了", object : ConfirmDialog.DialogButtonListener {
                    override fun onButtonClick(
                        v: View?,
                        tag: String?,
                        dialog: ConfirmDialog?
                    ): Boolean {
                        GrowingTracker.newEventBuilder(EventNames.meHeadEditSysheadDialogCancel)
                            .track2()
                        return true
                    }
                })
                .setConfirmButton("确定修改", object : ConfirmDialog.DialogButtonListener {
                    override fun onButtonClick(
                        v: View?,
                        tag: String?,
                        dialog: ConfirmDialog?
                    ): Boolean {
                        // Setting the flag before applying the icon means later taps take the else
                        // branch and never show this warning again.
                        shownChangeAvatarWarning = true
                        GrowingTracker.newEventBuilder(EventNames.meHeadEditSysheadDialogConfirm)
                            .track2()
                        clearCapturedAvatar()
                        iconSource = 0
                        selectedIcon = icon
                        loadIcon(selectedIcon)
                        return true
                    }
                }).show()
        } else {
            // 公开认证期间使用系统头像提示
            if (myInfo?.checkHeadBadgeStatus() == true && myInfo?.certChannel == "open" && changeAvatar) {
                VerticalTwoButtonDialogActivity.show(
                    getActivity(),
                    content = "你正在进行公开认证，认证结束前你只能使用本人照片作为头像哦",
                    confirmText = arrayListOf("好的"),
                    hasCancel = false
                )
                return
            }
            // Captured fields are cleared first so `onClick` previews fall back to `selectedIcon`
            // and the profile video rather than a stale capture.
            clearCapturedAvatar()
            iconSource = 0
            selectedIcon = icon
            loadIcon(selectedIcon)
        }
    }

    /**
     * Returns every selection field to its start state. After this, back closes the screen without
     * uploading or returning a result.
     */
    private fun resetSelection() {
        selectedIcon = null
        netGif = null
        netVideo = null
        localIcon = null
        localGif = null
        localVideo = null
        // Also re-enables back handling if an upload flag was still set.
        onUpload = false
        iconSource = -1
    }

    /**
     * Drops any captured avatar so the preview no longer plays it.
     */
    private fun clearCapturedAvatar() {
        netGif = null
        netVideo = null
        localIcon = null
        localGif = null
        localVideo = null
    }

    /**
     * Used for every new selection. It crops to a circle and uses the same drawable as placeholder
     * and error image.
     */
    fun loadIcon(url: String?, placeholder: Int = R.drawable.img_myavatar) {
        var options = RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder)
        // 本地文件不走缓存
        if (url != null && !url.startsWith("http")) {
            options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        Glide.with(getActivity())
            .load(url)
            .apply(options)
            .into(findViewById<ImageView>(R.id.iv_user_avatar))
    }

    private fun loadPreviewIcon() {
        // The placeholder is decoded from resources and wrapped as a circular drawable so it
        // matches the circle-cropped image.
        val placeholder =
            if (changeAvatar) R.drawable.img_myavatar else R.drawable.img_myavatar_alis
        val drawable = RoundedBitmapDrawableFactory.create(
            getResources(),
            BitmapFactory.decodeResource(
                getResources(),
                placeholder
            )
        )
        drawable.isCircular = true
        val options: RequestOptions = RequestOptions.circleCropTransform().placeholder(drawable).error(drawable)
        // Prefers the GIF and falls back to the static icon. Own-avatar mode reads
        // `iconGif`/`icon` and alias mode reads `_aliasIconGif`/`_aliasIcon`. For example, an
        // empty `iconGif` with a set `icon` loads `icon`.
        val gifUrl =
            if (changeAvatar) if (TextUtils.isEmpty(myInfo?.iconGif)) myInfo?.icon else myInfo?.iconGif
            else if (TextUtils.isEmpty(myInfo?._aliasIconGif)) myInfo?._aliasIcon else myInfo?._aliasIconGif
        Glide.with(getActivity())
            .load(gifUrl)
            .apply(options)
            .into(findViewById<ImageView>(R.id.iv_user_avatar))
    }

    override fun provideBroadcastActions(): Array<String> {
        // Only these two actions reach `onReceiveBroadcast`.
        return arrayOf("Broadcast_CHANGE_AVATAR", UserBroadcasts.BROADCAST_CERT_CHANGE)
    }

    override fun onReceiveBroadcast(action: String?, intent: Intent?) {
        when (action) {
            "Broadcast_CHANGE_AVATAR" -> {
                // An avatar set elsewhere replaces the preview and drops this screen's unsaved
                // selection. Without the "avatar" extra the broadcast is ignored.
                intent?.getStringExtra("avatar")?.let {
                    resetSelection()
                    loadIcon(it)
                }
            }

            UserBroadcasts.BROADCAST_CERT_CHANGE -> {
                // Only `myInfo` is refreshed. The tip texts set in `populateAdapter` are not
                // rebuilt, but later cert checks in `clickAvatar` and `onClick` use the new user.
                UserModule.sharedController().refreshUser(object : ApiCallback<BaseUserVO>() {
                    override fun onSuccess(result: BaseUserVO?) {
                        super.onSuccess(result)
                        result?.let {
                            myInfo = result
                        }
                    }
                })
            }
        }
    }

    /**
     * Resumes the permission request right away, so no rationale dialog is shown before the system
     * prompt.
     */
    private object PermissionRationaleHandler : RationaleListener {
        override fun showRequestPermissionRationale(requestCode: Int, rationale: Rationale) {
            rationale.resume()
        }
    }
}
