/*
 * Shows the signed-in user's own profile page. It fetches the user from the server and binds the
 * header, wallet, photo album, moments, wish and certification badges into one layout, then routes
 * taps to other screens. Visibility changes, pull-to-refresh, location results, local broadcasts
 * and finished uploads all lead into fetchUserData, whose success callback stores the result in
 * user and calls bindAll. Click handlers, album drag callbacks, broadcast handlers and tracking
 * helpers read and edit the user field in place. Photo picks go through an upload dialog, whose
 * handler opens a photo editor or starts a batch uploader kept in uploadTask.
 */
package club.brivoza.app.club.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.R
import club.brivoza.app.common.constants.UploadImageTypeEnum
import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.club.ui.usercard.UserCardDialog
import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.photo.ui.PhotoProcessActivity2
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.CCreatePicItem
import club.brivoza.app.user.model.request.SUpdateSugarIdVO
import club.brivoza.app.utils.ConfirmDialog
import club.brivoza.app.utils.SugarAlbumUtils
import club.brivoza.app.utils.isNotEmpty
import club.brivoza.app.utils.isNotEmptyList
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import io.reactivex.functions.Consumer
import java.io.File
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.arrangement.model.entity.WishDoodle
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.arrangement.ui.activity.WishEditActivity
import club.brivoza.app.arrangement.ui.activity.WishHandsupActivity
import club.brivoza.app.club.ui.view.DateLoadingHeader
import club.brivoza.app.common.StatisEvents
import club.brivoza.app.common.LocationConfig
import club.brivoza.app.common.model.entity.SUserImageForDetailVO
import club.brivoza.app.common.model.result.AppUpdateInfo
import club.brivoza.app.common.tracking.GrowingKey
import club.brivoza.app.common.tracking.ParamKeys
import club.brivoza.app.common.ui.activity.UpdatePromptActivity
import club.brivoza.app.common.ui.adapter.BaseAlbumAdapter
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.config.ResultCallback
import club.brivoza.app.config.model.entity.SConfigVO
import club.brivoza.app.moment.ui.activity.MyMomentListActivity
import club.brivoza.app.pay.ui.activity.CandyHouseActivity
import club.brivoza.app.moment.forward.MomentUploadDialogs
import club.brivoza.app.moment.model.menum.EnumMomentType
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.pay.common.PayActionConstants
import club.brivoza.app.pay.common.SugarPayActionConstants
import club.brivoza.app.session.SessionComponent
import club.brivoza.app.user.UserActionConstants
import club.brivoza.app.user.UserBroadcasts
import club.brivoza.app.user.UserCreator
import club.brivoza.app.user.UserController
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.model.request.CreateFurPicParam
import club.brivoza.app.user.model.result.UserImageListResult
import club.brivoza.app.user.ui.activity.BegTruthListActivity
import club.brivoza.app.user.ui.dialog.UserLimitDialogs
import club.brivoza.app.usercenter.UserCenterModule
import club.brivoza.app.usercenter.UserCenterProvider
import club.brivoza.app.usercenter.model.entity.BadgeEnum
import club.brivoza.app.usercenter.model.entity.SystemIconGroup
import club.brivoza.app.usercenter.model.result.SSystemUserIconVO
import club.brivoza.app.usercenter.ui.activity.CertCenterActivity
import club.brivoza.app.usercenter.ui.adapter.AlbumAdapter
import club.brivoza.app.usercenter.ui.view.CertItemView
import club.brivoza.app.utils.DialogUtils
import club.brivoza.app.utils.LocationHelper
import club.brivoza.app.utils.PreferenceUtils
import club.brivoza.app.utils.ShareHelper
import club.brivoza.app.utils.UpdateChecker
import club.brivoza.app.utils.UserStorage
import club.brivoza.app.utils.BitmapBlur
import club.brivoza.app.utils.setVisible
import club.brivoza.app.wallet.WalletDialogs
import club.brivoza.app.photo.ui.openAvatarPreview
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ch.base.LocalBroadcasts
import com.ch.base.R as BaseR
import com.ch.base.utils.glide.GlideImageLoader
import com.ch.chui.dialog.DialogUtils as ChuiDialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.ch.chui.ui.fragment.BaseFragment
import com.growingio.android.sdk.collection.GrowingIO
import com.gyf.immersionbar.ImmersionBar
import com.obvatra.nim.location.helper.NimLocationManager
import com.obvatra.nim.location.model.NimLocation
import com.obvatra.nim.session.SessionHelper
import com.orhanobut.hawk.Hawk
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tencent.mid.util.Util
import kotlinx.android.synthetic.main.fragment_my.view.*
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * One instance serves as the click listener, pull-progress listener, album listener, location
 * listener and refresh listener. onClick tells the views apart by identity. mAlbumAdapter is
 * lateinit and is assigned only in initView, so every bind path that touches the album needs
 * initView to have run first.
 */
class MyFragment : BaseFragment(), View.OnClickListener, DateLoadingHeader.PullProgressListener, BaseAlbumAdapter.AlbumActionListener, NimLocationManager.NimLocationListener, OnRefreshListener {
    /**
     * Last profile returned by refreshUser. It is null until the first successful fetch, and each
     * later fetch replaces the whole object. Between fetches, handlers change its pics order,
     * sugarId, remainDays, currentWish and walletDetail in place.
     */
    private var user: BaseUserVO? = null
    private lateinit var mAlbumAdapter: AlbumAdapter<SUserImageVO>
    /**
     * Copy of the last value given to setUserVisibleHint. Only bindHeader reads it, to decide
     * whether the upload-avatar tip logs its show event.
     */
    private var userVisible: Boolean = false
    /**
     * Set true in the onFinish of every refresh, whether it succeeded or failed. onStart uses it
     * to skip loading again, and bindHeader uses it so the system-icon tip can appear only before
     * the first finished load.
     */
    private var hasLoaded: Boolean = false
    /**
     * Set in onActivityResult when the album screen opened by onAlbumShowAll returns RESULT_OK
     * with the action PICS_ORDER.
     */
    private var picsOrderChanged: Boolean = false
    /**
     * URL of the avatar whose blurred background was last applied. bindHeader reloads the avatar
     * only when the server icon differs from it. It is written only in onResourceReady, so a
     * failed load is tried again on the next bind.
     */
    private var iconUrl: String? = null
    private var locationManager: NimLocationManager? = null
    /**
     * Touch coordinates that the MomentHelper touch listener on the photo grid stores through
     * setOffsetX and setOffsetY.
     */
    private var offsetX: Float = 0.toFloat()
    private var offsetY: Float = 0.toFloat()
    /**
     * Batch uploader for the video upload in progress. fetchUserData's onFinish reads its
     * uploadItems, currentIndex and totalCount to decide whether the progress indicator must stay
     * up. uploadFurPic counts it down.
     */
    private var uploadTask: SugarAlbumUtils.PicUploader? = null
    /**
     * Uploaders that a newer video upload pushed out of uploadTask, kept so onDestroy can dispose
     * their disposables as well.
     */
    private val replacedUploaders: ArrayList<SugarAlbumUtils.PicUploader> = ArrayList()
    /**
     * Measured height of the blurred background avatar, in pixels. A value of 0 means it is not
     * measured yet; getAvatarHeight fills it on first use.
     */
    private var avatarHeight: Float = 0.toFloat()
    /**
     * Extra upward shift subtracted from the background y in updateBgParallax. It starts at 0.
     */
    private var avatarParallax: Float = 0.toFloat()
    /**
     * Makes refreshOnShow raise the progress indicator only on the first show. Later shows refetch
     * quietly.
     */
    private var firstShow: Boolean = true
    /**
     * System avatar groups from fetchSystemImages in initData. If the response has null groups,
     * the previous list is kept.
     */
    private var iconGroups: ArrayList<SystemIconGroup> = ArrayList()
    /**
     * Album capacity. It is passed to AlbumAdapter and bounds the drag checks in
     * ItemTouchCallback.
     */
    private val photoLimit: Int = 9
    /**
     * Handed to the upload dialog so it can show or hide this fragment's progress indicator.
     */
    private val booleanCallback: (Boolean) -> Unit = { show ->
        if (show) onFragmentShow() else onFragmentHide()
    }
    /**
     * A fresh uploader replaces the previous one each time an upload starts. onDestroy disposes
     * the current one and those replaced by a video upload.
     */
    private var uploadCallback: (UploadImageTypeEnum, Any) -> Unit = { type, _ ->
        if (type == UploadImageTypeEnum.video) {
            showToast("视频上传中，请稍候")
        } else {
            showToast("图片上传中，请稍候")
        }
        uploadTask = SugarAlbumUtils.PicUploader(requireActivity())
    }

    /**
     * Hides the indicator raised in requestLocation and stops the manager after the first
     * callback, so one request gives one result. A null location ends here without a refetch. Any
     * other location is stored in LocationConfig, and the user is refetched so distance and
     * temperature get rebound.
     */
    override fun onLocationChanged(location: NimLocation?) {
        onFragmentHide()
        locationManager?.stop()
        if (location == null) return
        LocationConfig.updateLocation(location, false)
        fetchUserData()
    }

    /**
     * With location permission, this shows progress and builds a new NimLocationManager on every
     * call, with this fragment as its listener. Without permission, it opens the app's system
     * settings instead of asking in-app.
     */
    private fun requestLocation() {
        val activity = activity ?: return
        if (LocationHelper.hasLocationPermission(activity)) {
            onFragmentShow()
            locationManager = NimLocationManager(activity, this)
            locationManager?.request()
        } else {
            AppUtils.openAppSettings(activity)
        }
    }

    /**
     * Pull-to-refresh only triggers the fetch; fetchUserData's onFinish calls finishRefresh to end
     * the spinner whatever the result.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        fetchUserData()
    }

    fun setOffsetX(offsetX: Float) {
        this.offsetX = offsetX
    }

    fun setOffsetY(offsetY: Float) {
        this.offsetY = offsetY
    }

    /**
     * Layout inflated by BaseFragment. initView and bindListeners reach its views through
     * rootView.
     */
    override fun getLayoutId(): Int = R.layout.fragment_my

    /**
     * Sets up the three-column photo grid. The item width handed to AlbumAdapter is the screen
     * width minus 36dp, divided by the same 3 columns.
     */
    override fun initView(view: View?) {
        val gridLayoutManager = GridLayoutManager(context, 3)
        // Example: a 1080px screen at density 3 gives 36dp = 108px, so each item is (1080 - 108) /
        // 3 = 324px wide.
        mAlbumAdapter = AlbumAdapter(activity, (AppUtils.getScreenWidth() - AppUtils.dipToPx(36.0f)) / 3, photoLimit, this)
        rootView.rv_my_photos.setHasFixedSize(true)
        rootView.rv_my_photos.layoutManager = gridLayoutManager
        rootView.rv_my_photos.adapter = mAlbumAdapter
        // Nested scrolling is off so the grid does not scroll on its own and moves with the outer
        // NestedScrollView.
        rootView.rv_my_photos.isNestedScrollingEnabled = false
        rootView.rv_my_photos.addItemDecoration(GridSpacingItemDecoration())
        rootView.tv_app_version.text = String.format("SUGAR %s", LocationConfig.appVersion)
        ImmersionBar.setTitleBar(activity, rootView.cl_my_title)
    }

    /**
     * Builds the badge row from the user's owned badges. Any badge tap tracks the current cert
     * status and opens the cert center. activity!! throws if the fragment is detached when the tap
     * arrives.
     */
    private fun bindCertCenter(baseUserVO: BaseUserVO) {
        val ownedBadges = baseUserVO.ownedBadges
        rootView.ll_my_cret_center.setupBadges(ownedBadges)
        rootView.ll_my_cret_center.setClickListener(object : CertItemView.ClickListener {
            override fun onBadgeClick(badge: BadgeEnum) {
                val activity = activity
                trackCertStatus(GrowingKey.me_certification_center)
                startCertCenter(activity!!)
            }
        })
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP makes Android reuse a CertCenterActivity already in the
     * task, clearing whatever sits above it, instead of stacking a second copy.
     */
    private fun startCertCenter(activity: Activity) {
        val bundle = Bundle.EMPTY
        val intent = Intent(activity, CertCenterActivity::class.java)
        if (bundle != Bundle.EMPTY) {
            intent.putExtras(bundle)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(intent)
    }

    /**
     * One-time notice. The preference defaults to true, and it is set to false before the dialog
     * shows, so once the server sets chatPrivacyUpgradeFlag the notice appears on one bind only,
     * even if the dialog is just dismissed.
     */
    private fun showChatPrivacyTip(baseUserVO: BaseUserVO) {
        val chatPrivacyTipSp = PreferenceUtils.getValue("SP_CHAT_PRIVACY", true) as Boolean
        if (baseUserVO.chatPrivacyUpgradeFlag && chatPrivacyTipSp) {
            PreferenceUtils.putValue("SP_CHAT_PRIVACY", false)
            // The confirm button uses AcceptAllValidator, which returns true for every click.
            val dialog = ConfirmDialog.create(activity).setIcon(R.drawable.img_chatlimit_tip).setMessage("私聊权限功能升级了！SUGAR已帮你设置为只有“你感兴趣的用户”才能私聊你哦").setDescription("详细可点击“设置”-“私聊权限”进行查看").setConfirmButton("知道了", AcceptAllValidator)
            dialog.show()
        }
    }

    /**
     * Sends every tappable view to onClick, wires pull-to-refresh and the pull-progress header to
     * this fragment, and attaches the scroll, drag and touch listeners to the content and the
     * photo grid.
     */
    override fun bindListeners() {
        rootView.fl_my_moment.setOnClickListener(this)
        rootView.ll_my_temperature.setOnClickListener(this)
        rootView.ll_my_interested.setOnClickListener(this)
        rootView.ll_my_backlist.setOnClickListener(this)
        rootView.ll_my_sweet.setOnClickListener(this)
        rootView.ll_my_myb.setOnClickListener(this)
        rootView.ll_my_wallet.setOnClickListener(this)
        rootView.tv_my_upload_photo.setOnClickListener(this)
        rootView.ll_my_setting.setOnClickListener(this)
        rootView.tv_my_service.setOnClickListener(this)
        rootView.tv_my_share.setOnClickListener(this)
        rootView.tv_app_version.setOnClickListener(this)
        rootView.iv_my_editInfo_fromHeader.setOnClickListener(this)
        rootView.ll_editInfo_fromHeader.setOnClickListener(this)
        rootView.iv_my_editInfo_fromTitle.setOnClickListener(this)
        rootView.tv_my_viewOfLove.setOnClickListener(this)
        rootView.iv_my_user_icon.setOnClickListener(this)
        rootView.ll_my_certs_tips.setOnClickListener(this)
        rootView.iv_my_cret_icon_fromHeader.setOnClickListener(this)
        rootView.ll_setting_chat_setting.setOnClickListener(this)
        rootView.tv_my_photos_null_upload.setOnClickListener(this)
        rootView.ll_my_cret_icon_fromHeader.setOnClickListener(this)
        rootView.ll_my_cret_center.setOnClickListener(this)
        rootView.ivClose.setOnClickListener(this)
        rootView.ll_my_handsup.setOnClickListener(this)
        rootView.iv_set_icon_tips_close.setOnClickListener(this)
        rootView.tv_set_icon_tips.setOnClickListener(this)
        rootView.tv_my_userName_fromHeader.setOnClickListener(this)
        rootView.ll_my_sugar_id.setOnClickListener(this)
        rootView.cl_like_num.setOnClickListener(this)
        rootView.fl_my_wish.setOnClickListener(this)
        rootView.tv_my_user_share_card.setOnClickListener(this)
        rootView.rv_refresh.setOnRefreshListener(this)
        rootView.dateLoadingHeader.setPullProgressListener(this)
        // On each scroll, the background avatar moves up by scrollY, and the title bar's alpha
        // tracks how far the header has scrolled past the title height.
        rootView.nsv_my_content.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            updateBgParallax(-scrollY)
            val headerHeight = rootView.cl_my_header.height
            // Fade the title bar in while the header scrolls out of view
            if (scrollY < headerHeight - rootView.cl_my_title.height) {
                // Example: header 600px and title 150px give a range of 450. At scrollY 225 the
                // alpha is 0.5, and from 450 on it is 1. The title stays unclickable until it is
                // fully opaque.
                rootView.cl_my_title.alpha = scrollY.toFloat() / (rootView.cl_my_header.height.toFloat() - rootView.cl_my_title.height.toFloat())
                rootView.cl_my_title.isClickable = false
            } else if (scrollY >= rootView.cl_my_header.height - rootView.cl_my_title.height) {
                rootView.cl_my_title.alpha = 1.0f
                rootView.cl_my_title.isClickable = true
            }
        })
        // Drag to reorder the album photos
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            // Allows dragging in all four grid directions, with swipe flags of 0, so items can be
            // reordered but never swiped away.
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                return makeMovementFlags(dragFlags, 0)
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // If no user is loaded yet, the move is refused.
                val pics = user?.pics ?: return false
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition
                // Rejects NO_POSITION (-1), which shows up during layout changes, and any position
                // past the end of pics, so the swap below never goes out of range.
                if (from < 0 || to < 0 || from >= pics.size || to >= pics.size) return false
                // Swaps only the two entries at from and to in the user's pics, then tells the
                // adapter the item moved.
                Collections.swap(pics, from, to)
                mAlbumAdapter.notifyItemMoved(from, to)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            // Runs when the drag gesture ends. The whole current order is sent to the server each
            // time, even if nothing moved.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                submitPhotoOrder()
            }
        }).attachToRecyclerView(rootView.rv_my_photos)
        // MomentHelper reports touch coordinates on the grid, and they are kept through the public
        // setters.
        MomentHelper.attachTouchListener(rootView.rv_my_photos) { x, y ->
            setOffsetX(x)
            setOffsetY(y)
        }
    }

    /**
     * Loads the system avatar groups in the background and shows the bundled default avatar,
     * circle-cropped, until bindHeader loads the real icon.
     */
    override fun initData(view: View?, bundle: Bundle?) {
        UserCenterProvider.obtainController().fetchSystemImages(0, object : ApiCallback<SSystemUserIconVO>() {
            override fun onSuccess(data: SSystemUserIconVO?) {
                super.onSuccess(data)
                if (data != null) {
                    iconGroups = data.groups ?: iconGroups
                }
            }
        })
        // activity!! requires the fragment to be attached when initData runs.
        Glide.with(activity!!).load(R.drawable.avatar).apply(RequestOptions.circleCropTransform().dontAnimate()).into(rootView.iv_my_user_icon)
    }

    /**
     * Disposes the current uploader and every replaced one, so their pending work stops with the
     * fragment. Then it empties the list.
     */
    override fun onDestroy() {
        super.onDestroy()
        uploadTask?.disposables?.dispose()
        replacedUploaders.forEach { it.disposables?.dispose() }
        replacedUploaders.clear()
    }

    /**
     * Branches on which view was tapped, and some branches are shared by several views. Most
     * branches that need profile data are wrapped in user?.let and do nothing before the first
     * successful fetch.
     */
    override fun onClick(v: View) {
        when (v) {
            rootView.tv_set_icon_tips, rootView.iv_my_user_icon -> {
                user?.let {
                    // Logs whether the user is on a system icon before opening the avatar preview
                    // for the tapped icon.
                    GrowingTracker.newEventBuilder(GrowingKey.me_avatar).addProperty(ParamKeys.customizeHead, if (it.useSystemIcon) "是" else "否").track2()
                    openAvatarPreview(activity, rootView.iv_my_user_icon, true, it, false)
                }
            }
            // With permission: a hidden location opens the stealth setting, and a missing location
            // starts a location request. If a visible location is already present, nothing
            // happens. Without permission the tap opens app settings.
            rootView.ll_my_temperature -> {
                if (LocationHelper.hasLocationPermission(activity)) {
                    if (user?.hasSecretLocation() == true) {
                        UserModule.sharedFlow().openStealthSetting(context, true)
                    } else {
                        if (user?.hasNoLocation() == true) requestLocation()
                    }
                } else {
                    AppUtils.openAppSettings(activity)
                }
            }
            rootView.fl_my_moment -> {
                GrowingTracker.newEventBuilder(GrowingKey.me_moment).track2()
                MyMomentListActivity.launch(activity!!)
            }
            rootView.ll_my_interested -> {
                GrowingTracker.newEventBuilder(GrowingKey.me_interested).track2()
                UserModule.sharedFlow().openInterest(activity)
            }
            rootView.ll_my_backlist -> {
                UserModule.sharedFlow().openBlackList(activity)
                StatisEvents.logEvent(activity, StatisEvents.meBlack)
            }
            rootView.ll_my_sweet -> {
                UserCenterModule.requireFlow().openMySweet(activity!!)
                StatisEvents.logEvent(activity, StatisEvents.meScore)
            }
            rootView.ll_my_myb -> {
                startActivity(Intent(activity, CandyHouseActivity::class.java))
                StatisEvents.logEvent(activity, StatisEvents.meCandy)
            }
            // The wallet opens only when the user has a phone number. Otherwise a confirm dialog
            // offers binding, and only the RIGHT button starts that flow. The event is logged
            // whether or not a user is loaded.
            rootView.ll_my_wallet -> {
                user?.let {
                    if (TextUtils.isEmpty(it.phone)) {
                        ChuiDialogUtils.showConfirmDialog(activity, "为保障你的资金安全，请先绑定手机号码", "取消", "马上绑定", Consumer<EnumConfirmDialogButton> { dialogBtn ->
                            if (dialogBtn != null) {
                                when (dialogBtn) {
                                    EnumConfirmDialogButton.RIGHT -> SessionComponent.getNavigator().startBindMobile(activity, false)
                                    else -> {}
                                }
                            }
                        })
                    } else {
                        WalletDialogs.openWalletPage(activity, it.phone)
                    }
                }
                StatisEvents.logEvent(activity, StatisEvents.meMoney)
            }
            // Both upload buttons share the album-add path, including its config-based capacity
            // check.
            rootView.tv_my_upload_photo, rootView.tv_my_photos_null_upload -> onAlbumAdd()
            rootView.ll_my_setting -> {
                UserCenterModule.requireFlow().openSettings(activity!!)
                GrowingTracker.newEventBuilder(GrowingKey.me_setting).track2()
            }
            rootView.ll_my_cret_center -> {
                trackCertStatus(GrowingKey.me_certification_center)
                UserModule.sharedFlow().openCertCenter(activity)
            }
            rootView.tv_my_service -> openCustomerService()
            rootView.tv_my_share -> ShareHelper.shareApp(activity!!)
            // Asks for update info on every tap. If there is an update, the prompt activity
            // starts; otherwise a toast says the app is current. activity!! throws if the fragment
            // is detached when the reply arrives.
            rootView.tv_app_version -> UpdateChecker.fetchUpdateInfo(object : UpdateChecker.UpdateCallback {
                override fun onUpdateInfo(updateInfo: AppUpdateInfo) {
                    if (updateInfo.hasUpdate) {
                        UpdatePromptActivity.start2(activity!!, updateInfo.appUpdateVO)
                    } else {
                        showToast("您已经是最新版本啦")
                    }
                }
            })
            // Opens the profile editor and clears the new-user red dot. fetchUserData shows that
            // dot only when the stored flag is exactly true.
            rootView.iv_my_editInfo_fromTitle, rootView.iv_my_editInfo_fromHeader, rootView.ll_editInfo_fromHeader -> {
                user?.let {
                    GrowingTracker.newEventBuilder(GrowingKey.me_edit_info).track2()
                    UserModule.sharedFlow().openEditUser(activity, it.isFemale(), false)
                    UserStorage.put("SPKeys_SP_NEW_REG_USER_RED", java.lang.Boolean.valueOf(false))
                    rootView.iv_editprofile_fromHeader.visibility = View.GONE
                }
            }
            rootView.tv_my_viewOfLove -> {
                user?.loveInfo?.let {
                    if (it.loveTested) {
                        UserModule.sharedFlow().openLoveForSelf(activity)
                    } else {
                        UserModule.sharedFlow().openLoveShareWeb(activity)
                    }
                }
            }
            // Handles the cert tip in three steps: no real cert goes to club settings, real cert
            // without icon cert goes to the avatar preview, and anything further goes to the cert
            // center. The middle step matches the upload-avatar tip text set in bindHeader.
            rootView.ll_my_certs_tips -> {
                user?.let {
                    if (!it.hasRealCert()) {
                        GrowingTracker.newEventBuilder(GrowingKey.me_cert_tip_click).track2()
                        UserLimitDialogs.gotoClubSetting(activity, true)
                    } else if (!it.hasIconCert()) {
                        openAvatarPreview(activity, rootView.iv_my_user_icon, false, user!!, false)
                    } else {
                        GrowingTracker.newEventBuilder(GrowingKey.me_sugar_cert_tip_click).track2()
                        activity?.let { act -> startCertCenter(act) }
                    }
                }
            }
            // Hides the tip and records its dismissal. The no-icon-cert tip and the sugar tip
            // store different keys. bindHeader tests these keys with contains, so the stored value
            // itself does not matter.
            rootView.ivClose -> {
                rootView.ll_my_certs_tips.visibility = View.GONE
                user?.let {
                    if (!it.hasIconCert()) {
                        UserStorage.put("SPKeys_SP_CERT_ICON_TIP", true)
                    } else {
                        if (!it.hasSugarPermission()) {
                            UserStorage.put("SPKeys_SP_CERT_SUGAR_TIP", true)
                        }
                    }
                }
            }
            // This header icon and ll_my_cret_icon_fromHeader below track the same event and open
            // the cert center the same way.
            rootView.iv_my_cret_icon_fromHeader -> {
                trackCertStatus(GrowingKey.me_certification_icon)
                UserModule.sharedFlow().openCertCenter(activity)
            }
            rootView.ll_setting_chat_setting -> UserModule.sharedFlow().openChatSetting(activity)
            rootView.ll_my_cret_icon_fromHeader -> {
                trackCertStatus(GrowingKey.me_certification_icon)
                UserModule.sharedFlow().openCertCenter(activity)
            }
            // The cast throws if the host activity is not an AppBaseActivity.
            rootView.ll_my_handsup -> WishHandsupActivity.start(activity as AppBaseActivity)
            rootView.iv_set_icon_tips_close -> {
                // bindHeader checks this key with contains, so once it is stored the system-icon
                // tip stays hidden on later binds.
                Hawk.put("SP_SHOW_USE_ICON_TIPS", true)
                rootView.cl_set_icon_tips.visibility = View.GONE
            }
            rootView.tv_my_userName_fromHeader -> {
                user?.let {
                    UserModule.sharedFlow().openEditUser(activity, it.isFemale(), false)
                }
            }
            // These labels are matched by exact text in MenuActionConsumer.handleMenuAction, so
            // any change to one string has to be made there too. The cancel label has no branch
            // and does nothing.
            rootView.ll_my_sugar_id -> {
                GrowingTracker.newEventBuilder(GrowingKey.me_sugar_id).track2()
                val strings = ArrayList<String>()
                strings.add("复制SUGAR ID")
                strings.add("查看我的扩列卡")
                strings.add("修改SUGAR ID")
                strings.add("取消")
                DialogUtils.showSimpleList(activity, strings, MenuActionConsumer())
            }
            // Opens the user card dialog at its first label, the same as tv_my_user_share_card
            // below.
            rootView.cl_like_num -> UserCardDialog().attach(activity)?.show(UserCardDialog.labelFirst)
            // The flag tells WishEditActivity whether the user already has a wish description.
            rootView.fl_my_wish -> WishEditActivity.start(activity, user?.currentWish?.desc.isNotEmpty())
            rootView.tv_my_user_share_card -> UserCardDialog().attach(activity)?.show(UserCardDialog.labelFirst)
        }
    }

    /**
     * Puts the user into one of four status labels, checked in order: sugar permission with icon
     * cert, sugar permission without icon cert, icon cert only, and none. Example: sugar
     * permission and no icon cert gives the second label. With no user loaded, nothing is tracked.
     */
    fun trackCertStatus(eventName: String) {
        val certificationStatus: String
        if (null != user) {
            certificationStatus = if (user!!.hasSugarPermission() && user!!.hasIconCert()) {
                "有头像SG认证"
            } else if (user!!.hasSugarPermission() && !user!!.hasIconCert()) {
                "无头像SG认证"
            } else if (user!!.hasIconCert()) {
                "头像认证"
            } else {
                "未认证"
            }
            GrowingTracker.newEventBuilder(eventName).addProperty(ParamKeys.certificationStatus, certificationStatus).track2()
        }
    }

    /**
     * Picks one event from the photo count: 0 is empty, 1 to 8 is not full, and 9 or more is full.
     * The three branches cover every size, so with a loaded user an event is always sent.
     */
    fun trackPhotoCount() {
        if (null != this.user) {
            var event: String? = null
            if (this.user!!.pics.size == 0) {
                event = GrowingKey.me_photo_empty
            } else if (this.user!!.pics.size < 9) {
                event = GrowingKey.me_photo_not_full
            } else if (this.user!!.pics.size >= 9) {
                event = GrowingKey.me_photo_full
            }
            event?.let {
                GrowingTracker.newEventBuilder(it).track2()
            }
        }
    }

    /**
     * Actions this fragment listens for on the base fragment's local broadcasts. The string
     * literals must match the senders exactly.
     */
    override fun getReceiverActions(): Array<String> {
        return arrayOf(UserActionConstants.BROADCAST_UPDATED_USER_INFO, PayActionConstants.PAY_SUCCESS, SugarPayActionConstants.SUGAR_CHANGE, SugarPayActionConstants.PAY_SUCCESS, "Broadcast_MESSAGE_NEW_PUSH", UserBroadcasts.BROADCAST_CERT_CHANGE, "Broadcast_PHOTO_DELETE", UserBroadcasts.BROADCAST_PUSH_REFRESH_USER, "Broadcast_PHOTO_UPDATE", "SET_WALLET_PASSWORD", "MY_UPLOAD_AVATAR", "MY_UPLOAD_PHOTO", "WISH_SETTING_ON_CHANGE")
    }

    /**
     * Most actions just refetch the user. PAY_SUCCESS refetches only when PAY_RESULT_WHAT is 2.
     * Photo update, wallet password and wish change patch the cached user locally without a
     * network call. Actions not handled here go to the base class.
     */
    override fun onReceiveBroadcast(action: String, intent: Intent) {
        if (action == UserActionConstants.BROADCAST_UPDATED_USER_INFO || action == "Broadcast_MESSAGE_NEW_PUSH" || action == UserBroadcasts.BROADCAST_PUSH_REFRESH_USER) {
            fetchUserData()
        } else {
            if (action == PayActionConstants.PAY_SUCCESS) {
                if (intent.getIntExtra("PAY_RESULT_WHAT", 0) == 2) {
                    fetchUserData()
                }
            } else if (action == SugarPayActionConstants.SUGAR_CHANGE || action == SugarPayActionConstants.PAY_SUCCESS) {
                fetchUserData()
            } else if (action == UserBroadcasts.BROADCAST_CERT_CHANGE) {
                // After a cert change, the refetch waits 150 ms instead of running at once.
                rootView.postDelayed({ fetchUserData() }, 150L)
            } else if (action == "Broadcast_PHOTO_DELETE") {
                // A delete refetches only when it names an image id and a user is already loaded.
                if (!TextUtils.isEmpty(intent.getStringExtra("ExtraKey_EXTRA_IMG_ID"))) {
                    if (user != null) {
                        fetchUserData()
                    }
                }
            } else if (action == "Broadcast_PHOTO_UPDATE") {
                // The safe cast turns a missing or wrongly typed extra into null, and the
                // broadcast is then ignored.
                val userImageForDetailVO = intent.getSerializableExtra("ExtraKey_EXTRA_IMG_VO") as? SUserImageForDetailVO
                userImageForDetailVO?.let {
                    val user = this.user ?: return@let
                    user.updateImage(it)
                    // Uses the same upload-button rule as bindPhotos: fewer than 9 pics hides the
                    // button, 9 or more shows it.
                    if (user.pics.size < 9) {
                        rootView.tv_my_upload_photo.visibility = View.GONE
                    } else {
                        rootView.tv_my_upload_photo.visibility = View.VISIBLE
                    }
                    mAlbumAdapter.setData(user.pics, true)
                    mAlbumAdapter.notifyDataSetChanged()
                }
            } else if (action == "SET_WALLET_PASSWORD") {
                // Only flips the cached flag, and only when walletDetail is present. No refetch
                // happens.
                if (null != user && null != user!!.walletDetail) {
                    user!!.walletDetail?.hasPassword = true
                }
            } else if (action == "MY_UPLOAD_AVATAR") {
                // Reopens the avatar preview. The cartoon extra defaults to false when it is
                // missing.
                user?.let { openAvatarPreview(activity, rootView.iv_my_user_icon, intent.getBooleanExtra("AVATAR_DIALOG_SHOW_CARTOON", false), it, false) }
            } else if (action == "MY_UPLOAD_PHOTO") {
                onAlbumAdd()
            } else if (action == "WISH_SETTING_ON_CHANGE") {
                (intent.getSerializableExtra("WISH_SETTING_ON_CHANGE") as? ArrangeSetting)?.let { setting ->
                    val user = this.user ?: return@let
                    // A change with the same wishId as the current wish is ignored. If currentWish
                    // is null, the safe-call assignments do nothing, but bindWish still runs.
                    if (user.currentWish?.id != setting.wishId) {
                        user.currentWish?.id = setting.wishId
                        user.currentWish?.desc = setting.wish
                        // Only the first doodle sets the thumbnail. Its type string must be
                        // "video" for bindWish to show the play icon.
                        if ((setting.wishDoodles?.size ?: 0) > 0) {
                            user.currentWish?.type = if ((setting.wishDoodles!![0] as WishDoodle).isVideo) "video" else "pic"
                            user.currentWish?.url = (setting.wishDoodles!![0] as WishDoodle).miniUrl
                        } else {
                            user.currentWish?.type = null
                            user.currentWish?.url = null
                        }
                        bindWish(user)
                    }
                }
            } else {
                super.onReceiveBroadcast(action, intent)
            }
        }
    }

    /**
     * Refetches on every resume while the fragment is visible.
     */
    override fun onResume() {
        super.onResume()
        if (isVisible) {
            refreshOnShow()
        }
    }

    /**
     * Loads on start only if the fragment is user-visible and no refresh has finished yet.
     */
    override fun onStart() {
        super.onStart()
        if (userVisibleHint && !hasLoaded) {
            refreshOnShow()
        }
    }

    /**
     * Every change to visible refetches. Together with onResume and onStart, this can fire more
     * than one fetch in a row, and each success overwrites user.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser
        if (isVisibleToUser) {
            refreshOnShow()
        }
    }

    /**
     * Request code 6667 matches the one passed to openMyAlbum in onAlbumShowAll.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                6667 -> if (data != null && data.action == "PICS_ORDER") {
                    picsOrderChanged = true
                }
            }
        }
    }

    override fun onAlbumLongClick(imgId: String, position: Int) {}

    /**
     * Opens the gallery on the user's pics, starting at the tapped position.
     */
    override fun onAlbumClick(imgId: String, position: Int) {
        user?.let {
            UserModule.sharedFlow().openMyPhotoGallery(activity, it.pics, position, false)
        }
    }

    /**
     * Reads the server config on every tap and compares the current pic count with its
     * photoMaxCount, not with photoLimit. Example: photoMaxCount 9 with 9 pics shows the limit
     * dialog. A null config or a failed fetch drops the tap silently.
     */
    override fun onAlbumAdd() {
        trackPhotoCount()
        ConfigComponent.getConfigController().getConfig(object : ResultCallback<SConfigVO> {
            override fun onSuccess(data: SConfigVO?) {
                data?.let {
                    val size = user?.pics?.size ?: 0
                    if (size >= it.photoMaxCount) {
                        ChuiDialogUtils.showOneButtonDialog(context, "提示", "相册最多保存" + it.photoMaxCount + "张照片/视频，你已达到上限，请删除一部分后再上传", "确定", null)
                    } else {
                        // booleanCallback toggles progress while the dialog works, and
                        // UploadTypeHandler receives what was picked.
                        MomentUploadDialogs.showUploadDialog(activity!!, EnumUploadAliyunType.PHOTO, booleanCallback, UploadTypeHandler())
                    }
                }
            }

            override fun onFailed() {}
        })
    }

    /**
     * Opens the full album with request code 6667, which onActivityResult checks.
     */
    override fun onAlbumShowAll() {
        user?.let {
            UserCenterModule.requireFlow().openMyAlbum(activity!!, 6667, it.pics)
        }
    }

    /**
     * The progress indicator goes up only on the first show. fetchUserData's onFinish hides it
     * once no upload is in flight.
     */
    private fun refreshOnShow() {
        if (firstShow) {
            onFragmentShow()
            firstShow = false
        }
        fetchUserData()
    }

    /**
     * Sends the image ids as strings in the current pics order. An empty album sends an empty
     * list. The callback has no overrides, so the result is not used and no refetch follows.
     */
    private fun submitPhotoOrder() {
        val photos = user?.pics ?: return
        val momentIds = ArrayList<String>()
        for (photo in photos) {
            momentIds.add("" + photo.id)
        }
        UserModule.sharedController().orderImages(momentIds, object : ApiCallback<CommonResult>() {})
    }

    /**
     * Shows progress until the config call finishes, whether it succeeds or fails, and hides it in
     * both paths.
     */
    private fun openCustomerService() {
        onFragmentShow()
        ConfigComponent.getConfigController().getConfig(object : ResultCallback<SConfigVO> {
            override fun onSuccess(data: SConfigVO) {
                onFragmentHide()
                val account: String
                val title: String
                // A female user gets the female service account and title. A male user, or no
                // loaded user, gets the male one.
                if (null != user && user!!.isFemale()) {
                    account = data.femaleClient
                    title = data.femaleClientName
                } else {
                    account = data.maleClient
                    title = data.maleClientName
                }
                SessionHelper.startP2PSession(activity, account, title)
            }

            override fun onFailed() {
                onFragmentHide()
            }
        })
    }

    /**
     * Resets the local red-dot state, asks the server for the user, binds the result, then ends
     * the refresh spinner and the progress indicator. It is the one place where user is assigned
     * from the server.
     */
    private fun fetchUserData() {
        rootView.iv_setting_chat_setting_red.visibility = View.GONE
        rootView.setting_chat_setting_red.visibility = View.GONE
        LocalBroadcasts.sendAction("Broadcast_MESSAGE_MY_RED_ClEAN")
        // The new-user dot shows only when the stored value is exactly true. A missing key or
        // false hides it.
        val hasNewRedUser = UserStorage.get("SPKeys_SP_NEW_REG_USER_RED") as? Boolean
        if (hasNewRedUser == true) {
            rootView.iv_editprofile_fromHeader.visibility = View.VISIBLE
        } else {
            rootView.iv_editprofile_fromHeader.visibility = View.GONE
            // On this path the red-clean broadcast goes out a second time, after the one above.
            LocalBroadcasts.sendAction("Broadcast_MESSAGE_MY_RED_ClEAN")
        }
        // Once the cert center has stored this key, the real-cert dot stays hidden. The key's
        // value is not read.
        if (UserStorage.contains("SPKeys_SP_REAL_CERT_RED")) {
            rootView.iv_realCert_red_fromHeader.visibility = View.GONE
        }
        UserModule.sharedController().refreshUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(data: BaseUserVO) {
                super.onSuccess(data)
                // user is assigned before bindAll because bindPicTips and part of bindHeader read
                // the field instead of the parameter.
                user = data
                bindAll(user!!)
            }

            override fun onFinish() {
                super.onFinish()
                // Progress is hidden only when no upload is in flight. With no uploader, the
                // defaults of -1 pass both checks. An uploader still holding uploadItems, or with
                // totalCount 2, keeps the indicator up until uploadFurPic clears it.
                if (uploadTask?.uploadItems == null && (uploadTask?.currentIndex ?: -1) < 0 && (uploadTask?.totalCount ?: -1) <= 0) {
                    onFragmentHide()
                }
                // The spinner is finished and hasLoaded is set on success and failure alike.
                rootView.rv_refresh.finishRefresh()
                hasLoaded = true
            }
        })
    }

    /**
     * Binds each section from the same object. The sugarId text uses the same "ID:" prefix that
     * the SUGAR ID edit writes straight into tv_my_id.
     */
    private fun bindAll(baseUserVO: BaseUserVO) {
        bindHeader(baseUserVO)
        bindWallet(baseUserVO)
        bindPhotos(baseUserVO)
        bindMoments(baseUserVO)
        bindCertCenter(baseUserVO)
        showChatPrivacyTip(baseUserVO)
        bindWish(baseUserVO)
        rootView.tv_my_interested_num.text = baseUserVO.interestedCountStr
        rootView.iv_setting_chat_setting_red.visibility = View.GONE
        rootView.setting_chat_setting_red.visibility = View.GONE
        rootView.tv_my_id.text = "ID:" + baseUserVO.sugarId
        rootView.dateLoadingHeader.setLoadingText(baseUserVO.refreshTip)
        // A null badge list is treated as open to all and passes an empty list. Otherwise each
        // badge is reported on its own.
        if (baseUserVO.chatCertBadges != null) {
            trackBadgeVariables(false, baseUserVO.chatCertBadges)
        } else {
            trackBadgeVariables(true, ArrayList())
        }
    }

    /**
     * Each badge variable is "是" only when the chat is not open to all and the list has that
     * badge's name. Example: a list holding only faceReal sets head to "是" and all others,
     * including the all variable, to "否". Because || short-circuits, the !! is only reached when
     * isPermissionAll is false.
     */
    private fun trackBadgeVariables(isPermissionAll: Boolean, sendChatCertBadges: ArrayList<String>?) {
        GrowingIO.getInstance().setPeopleVariable(ParamKeys.chatPermissionHead, if (isPermissionAll || !sendChatCertBadges!!.contains(BadgeEnum.faceReal.name)) "否" else "是")
        GrowingIO.getInstance().setPeopleVariable(ParamKeys.chatPermissionFace, if (isPermissionAll || !sendChatCertBadges!!.contains(BadgeEnum.faceValue.name)) "否" else "是")
        GrowingIO.getInstance().setPeopleVariable(ParamKeys.chatPermissionWealth, if (isPermissionAll || !sendChatCertBadges!!.contains(BadgeEnum.richProve.name)) "否" else "是")
        GrowingIO.getInstance().setPeopleVariable(ParamKeys.chatPermissionSchool, if (isPermissionAll || !sendChatCertBadges!!.contains(BadgeEnum.famousSchool.name)) "否" else "是")
        GrowingIO.getInstance().setPeopleVariable(ParamKeys.chatPermissionKol, if (isPermissionAll || !sendChatCertBadges!!.contains(BadgeEnum.powerV.name)) "否" else "是")
        GrowingIO.getInstance().setPeopleVariable(ParamKeys.chatPermissionReal, if (isPermissionAll || !sendChatCertBadges!!.contains(BadgeEnum.realUser.name)) "否" else "是")
        GrowingIO.getInstance().setPeopleVariable(ParamKeys.chatPermissionAll, if (isPermissionAll) "是" else "否")
    }

    /**
     * Binds the avatar, the blurred background, the name and intro, the cert tips, the interest
     * counters, location and temperature, and the header badge. Tip visibility is reset each time
     * and then decided again in a fixed order.
     */
    private fun bindHeader(baseUserVO: BaseUserVO) {
        rootView.ll_my_certs_tips.setOnClickListener(this)
        // The avatar reloads only when the icon URL changed since the last blur succeeded, so
        // rebinding an unchanged user does not reload it.
        if (baseUserVO.icon != iconUrl) {
            activity?.let { _activity ->
                val options = RequestOptions.circleCropTransform()
                // The circular default avatar is the placeholder for both the static and the GIF
                // requests.
                val roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, BitmapFactory.decodeResource(resources, R.drawable.avatar))
                roundedBitmapDrawable.isCircular = true
                val requestManager = Glide.with(_activity)
                val requestBuilder = requestManager.asBitmap().placeholder(roundedBitmapDrawable).load(baseUserVO.icon).apply(options)
                // Blurs the loaded avatar into the header background
                val blurBitmapListener = object : RequestListener<Bitmap> {
                    // Blurs the loaded bitmap with radius 15 into the background view. Only then
                    // is iconUrl recorded, so a fragment that was detached at load time retries on
                    // the next bind.
                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        val act = activity
                        if (act != null) {
                            rootView.iv_my_bg_avatar.setImageBitmap(BitmapBlur.blur(act, resource, 15.0f))
                            iconUrl = baseUserVO.icon
                        }
                        // Returning false lets Glide go on and deliver the bitmap to its target as
                        // usual.
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        return false
                    }
                }
                val requestBuildListener = requestBuilder.listener(blurBitmapListener)
                val gifAvatar = baseUserVO.iconGif
                // With a GIF avatar, the GIF goes into the icon view, and the static request is
                // only submitted with no target, just to fire the blur listener for the
                // background.
                if (!TextUtils.isEmpty(gifAvatar)) {
                    val gifRequestBuilder = Glide.with(activity!!).load(baseUserVO.iconGif).placeholder(roundedBitmapDrawable).apply(options)
                    gifRequestBuilder.into(rootView.iv_my_user_icon)
                    requestBuildListener.submit()
                } else {
                    requestBuildListener.into(rootView.iv_my_user_icon)
                }
            }
        }
        if (baseUserVO.iconPending) {
            rootView.tv_my_user_tip.visibility = View.VISIBLE
        } else {
            rootView.tv_my_user_tip.visibility = View.GONE
        }
        rootView.tv_my_userName_fromHeader.text = baseUserVO.nickName
        rootView.tv_my_userName_fromTitle.text = baseUserVO.nickName
        rootView.tv_my_introduction.text = baseUserVO.myInfo
        // The cert tip is hidden first. Then at most one tip text is chosen, and only when the
        // icon is not pending.
        rootView.ll_my_certs_tips.visibility = View.GONE
        if (!baseUserVO.iconPending) {
            if (!baseUserVO.hasIconCert()) {
                if (!UserStorage.contains("SPKeys_SP_CERT_ICON_TIP")) {
                    rootView.tvCartTxt.text = "上传头像，享受优先推荐等特权"
                    rootView.ivClose.visibility = View.VISIBLE
                    rootView.ivArrow.visibility = View.GONE
                    rootView.ll_my_certs_tips.visibility = View.VISIBLE
                    // The upload-avatar tip logs its show event only while the fragment is
                    // user-visible, but the sugar tip below logs on every bind where it appears.
                    if (userVisible) {
                        GrowingTracker.newEventBuilder(GrowingKey.me_cert_tip_show).track2()
                    }
                }
            } else if (!baseUserVO.hasSugarPermission() && !UserStorage.contains("SPKeys_SP_CERT_SUGAR_TIP")) {
                GrowingTracker.newEventBuilder(GrowingKey.me_sugar_cert_tip_show).track2()
                rootView.tvCartTxt.text = "尝试申请更多认证，成为大S"
                rootView.ivClose.visibility = View.VISIBLE
                rootView.ivArrow.visibility = View.GONE
                rootView.ll_my_certs_tips.visibility = View.VISIBLE
            }
        }
        // The "use your own avatar" tip only applies to certified users still on a system icon
        if (user != null && user!!.hasRealCert() && (user == null || user!!.useSystemIcon) && (user == null || !user!!.iconPending)) {
            // This tip shows only before the first finished load and only if it was never
            // dismissed. Later binds leave the visibility as it is.
            if (!hasLoaded && !Hawk.contains("SP_SHOW_USE_ICON_TIPS")) {
                rootView.cl_set_icon_tips.visibility = View.VISIBLE
            }
        } else {
            rootView.cl_set_icon_tips.visibility = View.GONE
        }
        // The system-icon tip takes priority, so the cert tip is hidden whenever both would show.
        if (rootView.cl_set_icon_tips.visibility == View.VISIBLE) {
            rootView.ll_my_certs_tips.visibility = View.GONE
        }
        // The interest count is shown only when it is positive. The red count is capped for
        // display, so 150 reads "99+" and 42 reads "42".
        val interestedCount = baseUserVO.interestedCount
        if (interestedCount > 0) {
            val interestedCountText = formatCount(interestedCount)
            rootView.iv_likenum.text = interestedCountText
            rootView.iv_likenum.visibility = View.VISIBLE
            if (baseUserVO.interestedRedCount > 0) {
                rootView.iv_red_num.visibility = View.VISIBLE
                if (baseUserVO.interestedRedCount > 99) {
                    rootView.iv_red_num.text = "99+"
                } else {
                    rootView.iv_red_num.text = baseUserVO.interestedRedCount.toString()
                }
            } else {
                rootView.iv_red_num.visibility = View.GONE
                rootView.iv_red_num.text = baseUserVO.interestedRedCount.toString()
            }
        } else {
            rootView.iv_likenum.visibility = View.GONE
            rootView.iv_red_num.visibility = View.GONE
        }
        baseUserVO.setInterestRed()
        // Other screens listening for this action can refresh their unread interest state.
        LocalBroadcasts.sendAction("requestInterestingUnRead")
        // Temperature colour comes from three ranges: below 10, above 25, and anything between.
        // Example: "18" gets the middle colour. A value that is not an integer, such as an empty
        // string, throws, and the text is cleared.
        if (LocationHelper.hasLocationPermission(activity)) {
            baseUserVO.showCityAndTemperature(rootView.tv_my_distance, rootView.tv_my_temperature, rootView.tv_my_distance_try)
            try {
                val temp = Integer.parseInt(baseUserVO.temperature)
                if (temp < 10) {
                    rootView.tv_my_temperature.setTextColor(resources.getColor(R.color.temp_lower10))
                } else if (temp > 25) {
                    rootView.tv_my_temperature.setTextColor(resources.getColor(R.color.temp_exceed25))
                } else {
                    rootView.tv_my_temperature.setTextColor(resources.getColor(R.color.temp_10to25))
                }
            } catch (e: Exception) {
                rootView.tv_my_temperature.text = ""
            }
        } else {
            // Without location permission, fixed text replaces the city and temperature and
            // prompts a tap. The temperature row's onClick branch then opens settings.
            rootView.tv_my_distance.text = "获取失败"
            rootView.tv_my_distance_try.text = " 点击获取权限"
        }
        // Badge icon priority: sugar permission, then icon cert, then real cert, then uncertified.
        if (baseUserVO.hasSugarPermission()) {
            rootView.iv_my_cret_icon_fromHeader.setImageResource(R.drawable.ic_certifiedbadge)
            // The real-cert red dot is for a sugar-certified user without real cert (as in
            // UserManager) until the cert center stores its key.
            if (!baseUserVO.hasRealCert() && !UserStorage.contains("SPKeys_SP_REAL_CERT_RED")) {
                rootView.iv_realCert_red_fromHeader.visibility = View.VISIBLE
            }
        } else if (baseUserVO.hasIconCert()) {
            rootView.iv_my_cret_icon_fromHeader.setImageResource(R.drawable.ic_realpersonbadge)
        } else if (baseUserVO.hasRealCert()) {
            rootView.iv_my_cret_icon_fromHeader.setImageResource(R.drawable.ic_facedistinguish)
        } else {
            rootView.iv_my_cret_icon_fromHeader.setImageResource(R.drawable.ic_uncertificated)
            // For an uncertified user whose real-cert key is already stored, the dot is hidden and
            // the red-clean broadcast is sent.
            if (UserStorage.contains("SPKeys_SP_REAL_CERT_RED")) {
                rootView.iv_realCert_red_fromHeader.visibility = View.GONE
                LocalBroadcasts.sendAction("Broadcast_MESSAGE_MY_RED_ClEAN")
            }
        }
    }

    /**
     * Shortens large counts to one decimal with a unit suffix. Rounding mode 1 is ROUND_DOWN, so
     * digits are cut, not rounded. Examples: 12345 gives "1.2w", 1999 gives "1.9k", 10000 is not
     * above 10000 and gives "10.0k", and 1000 stays "1000".
     */
    private fun formatCount(count: Int): String {
        var cStr: String
        var value: Double
        if (count > 10000) {
            value = BigDecimal(count.toDouble() / 10000).setScale(1, 1).toDouble()
            cStr = value.toString() + "w"
        } else if (count > 1000) {
            value = BigDecimal(count.toDouble() / 1000).setScale(1, 1).toDouble()
            cStr = value.toString() + "k"
        } else {
            cStr = count.toString()
        }
        return cStr
    }

    /**
     * The thumbnail frame shows only when the wish has a URL, and the play icon only when the type
     * is "video". The image loader falls back to the default image when the URL is null.
     */
    private fun bindWish(baseUserVO: BaseUserVO) {
        rootView.tv_my_wish_text.text = baseUserVO.currentWish?.desc
        rootView.frame_wish_new.setVisible(baseUserVO.currentWish?.url.isNotEmpty())
        rootView.iv_wish_new_play.setVisible(baseUserVO.currentWish?.type == "video")
        GlideImageLoader.loadImageWithDefault(activity, baseUserVO.currentWish?.url, R.mipmap.img_defaultimg, rootView.iv_wish)
    }

    /**
     * A null wallet shows a fixed zero. Otherwise the stored integer is divided by 100 and
     * formatted with two decimals, so 12345 shows as "123.45元". walletDetail itself is assumed
     * non-null here.
     */
    private fun bindWallet(baseUserVO: BaseUserVO) {
        rootView.tv_my_myb.text = baseUserVO.getMYB()
        if (baseUserVO.walletDetail.wallet == null) {
            rootView.tv_my_balance.text = "0.00元"
        } else {
            val df = DecimalFormat("0.00")
            rootView.tv_my_balance.text = df.format(baseUserVO.walletDetail.wallet!!.toInt() / 100.0f) + "元"
        }
    }

    /**
     * A null or empty album hides the grid and shows the empty state, plus a beg-truth link when
     * someone asked. Otherwise the grid gets the pics, the upload button follows the 9-photo rule,
     * and the praise count appears only when it is positive.
     */
    private fun bindPhotos(baseUserVO: BaseUserVO) {
        bindPicTips()
        if (baseUserVO.pics == null || baseUserVO.pics.size == 0) {
            rootView.rv_my_photos.visibility = View.GONE
            if (baseUserVO.applyTruthCount > 0) {
                rootView.album_myself_beg_text.text = baseUserVO.applyTruthCount.toString() + "人求真相"
                rootView.rl_album_myself_beg_text.visibility = View.VISIBLE
                // The click listener is set again on every bind and replaces the old one. The
                // event reports both sexes, using "不限" when the cached user or the gender is
                // unknown.
                rootView.rl_album_myself_beg_text.setOnClickListener {
                    activity?.let { BegTruthListActivity.start(it) }
                    StatisEvents.create().put("user_sex", if (UserCreator.getAppController().peekCacheUser() == null) "不限" else if (UserCreator.getAppController().peekCacheUser().isFemale()) "女" else "男").put("target_sex", if (baseUserVO.gender == null) "不限" else if (baseUserVO.gender == "female") "女" else "男").report(activity, StatisEvents.userInfoImgEmptyRequest)
                }
            }
            rootView.ll_my_photos_null.visibility = View.VISIBLE
        } else {
            rootView.rl_album_myself_beg_text.visibility = View.GONE
            rootView.ll_my_photos_null.visibility = View.GONE
            rootView.rv_my_photos.visibility = View.VISIBLE
            if (baseUserVO.pics.size < 9) {
                rootView.tv_my_upload_photo.visibility = View.GONE
            } else {
                rootView.tv_my_upload_photo.visibility = View.VISIBLE
            }
            if (baseUserVO.allImagePraiseCount > 0) {
                rootView.tv_my_photo_tips.text = baseUserVO.allImagePraiseCount.toString()
                rootView.tv_my_photo_tips.visibility = View.VISIBLE
            } else {
                rootView.tv_my_photo_tips.visibility = View.GONE
            }
            // The adapter gets the same list object the fragment reorders and patches, followed by
            // a full refresh.
            mAlbumAdapter.setData(baseUserVO.pics, true)
            mAlbumAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Shows the praise counter at once. The thumbnails are posted to the main looper so the row
     * and title widths are measured first. From the row width minus the title width and 50dp, 3,
     * 2, 1 or 0 thumbnails fit.
     */
    private fun bindMoments(baseUserVO: BaseUserVO) {
        val activityVal = activity!!
        MomentHelper.showPraiseCount(activityVal, rootView.cl_like_num, rootView.space_like_num_bg, rootView.iv_like_num_bg, rootView.tv_like_num, baseUserVO.momentPraiseCount)
        Handler().post {
            // The posted work is skipped if the fragment has been detached or its activity
            // destroyed by the time it runs.
            if (activity == null) {
                return@post
            }
            if (activity != null && activity?.isDestroyed!!) {
                return@post
            }
            var width = rootView.fl_my_moment.width - rootView.ll_my_moment_title.width
            var count = 0
            var showCount = 0
            val moments: ArrayList<FrameLayout> = ArrayList()
            val thumbs: ArrayList<ImageView> = ArrayList()
            val tags: ArrayList<ImageView> = ArrayList()
            width -= AppUtils.dipToPx(50.0f)
            // How many thumbnails fit beside the title
            if (width > AppUtils.dipToPx(140.0f)) {
                count = 3
            } else if (width > AppUtils.dipToPx(90.0f)) {
                count = 2
            } else if (width > AppUtils.dipToPx(40.0f)) {
                count = 1
            }
            moments.add(rootView.frame_moment_new_1)
            thumbs.add(rootView.iv_moment_1)
            tags.add(rootView.iv_moment_new_play_1)
            moments.add(rootView.frame_moment_new_2)
            thumbs.add(rootView.iv_moment_2)
            tags.add(rootView.iv_moment_new_play_2)
            moments.add(rootView.frame_moment_new_3)
            thumbs.add(rootView.iv_moment_3)
            tags.add(rootView.iv_moment_new_play_3)
            // All three slots are hidden first, so a bind with fewer thumbnails does not leave old
            // ones on screen.
            for (moment in moments) {
                moment.visibility = View.GONE
            }
            if (baseUserVO.momentThumbs != null) {
                showCount = baseUserVO.momentThumbs.size
                var i = 0
                // Shows the smaller of the available thumbnails and the slots that fit. The inner
                // size check keeps the index inside the three slot lists.
                while (i < showCount && i < count) {
                    if (i < moments.size) {
                        moments[i].visibility = View.VISIBLE
                        GlideImageLoader.loadImageWithDefault(activity, baseUserVO.momentThumbs[i].url, R.mipmap.img_defaultimg, thumbs[i])
                        // A video moment gets the play tag in its slot. Every other type hides the
                        // tag.
                        if (EnumMomentType.getEnum(baseUserVO.momentThumbs[i].momentType) == EnumMomentType.VIDEO) {
                            tags[i].visibility = View.VISIBLE
                        } else {
                            tags[i].visibility = View.GONE
                        }
                    }
                    i++
                }
            }
        }
    }

    override fun immersionBarEnabled(): Boolean {
        return true
    }

    override fun initImmersionBar() {
        // Dark status-bar text, with the status bar spacer view taken from the base layout's
        // immersion_status_bar_view.
        ImmersionBar.with(this).statusBarDarkFont(true, 0.5f).statusBarView(rootView.findViewById(BaseR.id.immersion_status_bar_view)).init()
    }

    /**
     * Submits one uploaded item and counts down the batch in uploadTask. On success or failure the
     * remaining total drops by one, and failures also add to the shared Util.errorCount. When the
     * total reaches 0, the user is refetched and uploadItems is cleared so onFinish may hide
     * progress. The toast then reports the failures and the counter is reset. Example: with 3
     * items and 1 failure, the last reply shows "1个失败".
     */
    private fun uploadFurPic(param: CreateFurPicParam) {
        UserModule.sharedController().submitImage(param, object : ApiCallback<UserImageListResult?>() {
            override fun onSuccess(result: UserImageListResult?) {
                if (uploadTask != null) {
                    uploadTask!!.totalCount = uploadTask!!.totalCount.minus(1)
                    if (uploadTask!!.totalCount <= 0) {
                        fetchUserData()
                        uploadTask!!.uploadItems = null
                        if (Util.errorCount > 0) {
                            showToast("视频上传完毕，" + Util.errorCount + "个失败")
                            Util.errorCount = 0
                        } else {
                            showToast("视频上传成功")
                        }
                    }
                }
            }

            // The server message is shown for each failure. The batch accounting below runs even
            // when status is null.
            override fun onFailed(status: APIStatus?) {
                if (status != null) {
                    ToastUtils.showShort(status.message)
                }
                uploadTask?.let {
                    it.completedCount++
                    it.totalCount--
                    Util.errorCount++
                    if (it.totalCount <= 0) {
                        fetchUserData()
                        it.uploadItems = null
                        showToast("视频上传完毕，" + Util.errorCount + "个失败")
                        Util.errorCount = 0
                    }
                }
            }
        })
    }

    /**
     * Passes the header's drag offset to the same parallax used for scrolling, so pulling down
     * stretches the background.
     */
    override fun onPullProgress(hasRefreshed: Boolean, percent: Float, dragOffset: Int, headerHeight: Int, maxDragHeight: Int) {
        updateBgParallax(dragOffset)
    }

    /**
     * A positive offset, from pulling down, stretches both background views from their top edge by
     * (h + d) / h. Example: h 400 and d 100 give a scale of 1.25. A negative offset, from
     * scrolling, moves them up with scale 1, but no further than -h. Example: -500 with h 400
     * stops at -400.
     */
    private fun updateBgParallax(dragOffset: Int) {
        val avatarHeight = getAvatarHeight()
        // A pivot at the top keeps the top edge fixed while the scale grows downward.
        rootView.iv_my_bg_avatar.pivotY = 0.0f
        rootView.bg_my_bg_avatar.pivotY = 0.0f
        if (dragOffset >= 0) {
            rootView.iv_my_bg_avatar.y = -avatarParallax
            rootView.iv_my_bg_avatar.scaleY = (avatarHeight + dragOffset) / avatarHeight
            rootView.bg_my_bg_avatar.y = -avatarParallax
            rootView.bg_my_bg_avatar.scaleY = (avatarHeight + dragOffset) / avatarHeight
        } else {
            rootView.iv_my_bg_avatar.scaleY = 1.0f
            rootView.iv_my_bg_avatar.y = Math.max(-avatarHeight, dragOffset - avatarParallax)
            rootView.bg_my_bg_avatar.scaleY = 1.0f
            rootView.bg_my_bg_avatar.y = Math.max(-avatarHeight, dragOffset - avatarParallax)
        }
    }

    /**
     * Measures the background height once and caches it. A reading of 0 is not cached, so it is
     * measured again on the next call.
     */
    private fun getAvatarHeight(): Float {
        if (avatarHeight == 0.0f) {
            avatarHeight = rootView.iv_my_bg_avatar.height.toFloat()
        }
        return avatarHeight
    }

    /**
     * Shows the server's photo tips text when there is one. It logs a tips event on every bind,
     * using "无" when there is no text. It reads the user field, not the bound object.
     */
    private fun bindPicTips() {
        if (this.user != null) {
            if (!TextUtils.isEmpty(user!!.picTips)) {
                rootView.tv_my_photos_tips.text = user!!.picTips
                rootView.tv_my_photos_tips.visibility = View.VISIBLE
            } else {
                rootView.tv_my_photos_tips.visibility = View.GONE
            }
            GrowingTracker.newEventBuilder(GrowingKey.me_photo_tips).addProperty(ParamKeys.tips, if (TextUtils.isEmpty(user!!.picTips)) "无" else user!!.picTips).track2()
        }
    }

    companion object Factory {
        /**
         * Every instance starts with an empty arguments bundle.
         */
        fun newInstance(): MyFragment {
            val fragment = MyFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Receives what the upload dialog picked. A normal photo, given as a path string or a
     * MomentPic, opens PhotoProcessActivity2 on that file. An original photo only refetches. A
     * video list starts a batch uploader. Any other type is ignored.
     */
    inner class UploadTypeHandler : Function2<UploadImageTypeEnum, Any, Unit> {
        override fun invoke(uploadImageType: UploadImageTypeEnum, resultData: Any) {
            when (uploadImageType) {
                UploadImageTypeEnum.normal -> {
                    if (resultData is String) {
                        val file = File(resultData)
                        val intent = Intent(activity, PhotoProcessActivity2::class.java)
                        intent.putExtra("EXTRA_TYPE", EnumUploadAliyunType.PHOTO)
                        intent.data = Uri.fromFile(file)
                        activity?.startActivity(intent)
                    } else if (resultData is MomentPic) {
                        val intent = Intent(activity, PhotoProcessActivity2::class.java)
                        intent.putExtra("EXTRA_TYPE", EnumUploadAliyunType.PHOTO)
                        // Only a MomentPic adds CURRENT_TAG. A plain path string opens the editor
                        // without it.
                        intent.putExtra("CURRENT_TAG", true)
                        val uri = Uri.fromFile(File(resultData.appImgPath))
                        intent.data = uri
                        activity?.startActivity(intent)
                    }
                }
                UploadImageTypeEnum.original -> {
                    fetchUserData()
                }
                UploadImageTypeEnum.video -> {
                    // Only a non-empty ArrayList is handled. Entries that are not CCreatePicItem
                    // are dropped, and a list with none left does nothing.
                    if (resultData is ArrayList<*> && resultData.isNotEmptyList()) {
                        val listVideo = ArrayList<CCreatePicItem>()
                        resultData.forEach { item ->
                            if (item is CCreatePicItem) {
                                listVideo.add(item)
                            }
                        }
                        if (listVideo.isNotEmptyList()) {
                            activity?.let {
                                // The uploader is kept in uploadTask, so a new video result
                                // replaces the reference to any earlier uploader.
                                uploadTask?.let { prev -> replacedUploaders.add(prev) }
                                uploadTask = SugarAlbumUtils.PicUploader(it)
                                // The uploader calls the first lambda for each finished item,
                                // which submits it through uploadFurPic. The second lambda
                                // refetches the user.
                                uploadTask?.startUpload(listVideo, { furPicParam ->
                                    uploadFurPic(furPicParam)
                                }, {
                                    fetchUserData()
                                })
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Drag callback that moves an album item step by step instead of swapping it with the target.
     * The same adjacent swaps are applied to user.pics and to the adapter's items, so both lists
     * keep the same order. When the drag ends, it refreshes the grid and submits the order.
     */
    inner class ItemTouchCallback: ItemTouchHelper.Callback() {

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            var dragFlags = 0
            val swipeFlags = 0
            val position = viewHolder.adapterPosition
            val myPicNumber = user?.pics?.size ?: 0//真正的毛照张数
            val list = mAlbumAdapter.items
            // Drag is allowed only while the photo count is at most photoLimit, and never
            // for an item whose _type is 4. Swipe stays off because swipeFlags is always 0.
            if(myPicNumber <= photoLimit){
                // The position must lie inside the adapter list. An item whose _type is 4 never
                // gets drag flags.
                if(position in 0..list.size && list.size != 0  && position <= list.size && (list[position] as SUserImageVO)._type != 4){
                    dragFlags=ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                }
            }
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val fromPosition = viewHolder.adapterPosition //得到拖动ViewHolder的position
            val toPosition = target.adapterPosition

            // Dropping onto an item whose _type is 4 is refused.
            if((mAlbumAdapter.items[toPosition] as SUserImageVO)._type == 4) return false

            // If user or its pics is null, the move is refused.
            user?.pics?.let {pics ->
                if (toPosition > photoLimit || fromPosition < 0) return false
                // Moving forward runs adjacent swaps from fromPosition up to toPosition. Example:
                // from 0 to 2 on [A,B,C] swaps (0,1) then (1,2), giving [B,C,A].
                if (fromPosition < toPosition) {

                    for (i in fromPosition until toPosition) {
                        Collections.swap(pics, i, i + 1)
                    }
                } else {
                    // Moving backward runs adjacent swaps downward. Example: from 3 to 1 on
                    // [A,B,C,D] swaps (3,2) then (2,1), giving [A,D,B,C].
                    for (i in fromPosition downTo toPosition + 1) {
                        Collections.swap(pics, i, i - 1)
                    }
                }
                //交换顺序之后，同样交换albumAdapter.items的顺序
                val list = mAlbumAdapter.items
                if (fromPosition < toPosition) {
                    for (i in fromPosition until toPosition) {
                        Collections.swap(list, i, i + 1)
                    }
                } else {
                    for (i in fromPosition downTo toPosition + 1) {
                        Collections.swap(list, i, i - 1)
                    }
                }
                mAlbumAdapter.notifyItemMoved(fromPosition, toPosition)
                return true
            }
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        /**
         * Runs once the drag finishes. It refreshes the whole grid, then sends the new order.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            //刷新数据
            GlobalScope.launch(Dispatchers.Main){
                mAlbumAdapter.notifyDataSetChanged()
            }
            //提交修改后的照片顺序
            submitPhotoOrder()
        }
    }

    /**
     * Declares no overrides, so it keeps ApiCallback's default handling for every result.
     */
    class CommonResultCallback: ApiCallback<CommonResult>()

    /**
     * Returns true for every button click, whatever the view or the label.
     */
    object AcceptAllValidator : ConfirmDialog.DialogButtonListener {
        override fun onButtonClick(v: View, which: String, dialog: ConfirmDialog): Boolean {
            return true
        }
    }

    /**
     * Receives the label picked in the SUGAR ID menu from onClick. Only the three labels below do
     * anything. Cancel, a null pick or any other text falls through.
     */
    inner class MenuActionConsumer : Consumer<String> {
        override fun accept(x: String?) {
            handleMenuAction(x)
        }

        fun handleMenuAction(x: String?) {
            when (x) {
                "查看我的扩列卡" -> {
                    GrowingTracker.newEventBuilder(EventNames.VIEW_MY_CARD).track2()
                    UserCardDialog().attach(activity)?.show(UserCardDialog.labelFirst)
                }
                "修改SUGAR ID" -> {
                    GrowingTracker.newEventBuilder(EventNames.MODIFY_SUGAR_ID).track2()

                    // A positive remainDays blocks the edit locally. Example: 12 gives a toast
                    // naming 12 days. A null user counts as 0 and opens the dialog.
                    if ((user?.remainDays ?: 0) > 0) {
                        showToast("你最近已修改过ID，${user?.remainDays}天后再来吧。")
                    } else {
                        ConfirmDialog.create(activity)
                                .setTitleText("修改 SUGAR ID")
                                .setEditInput(user?.sugarId ?: "", "SUGAR ID", 16) {
                                    dialog, s ->
                                    if (s.toString().isNotEmpty()) {
                                        if (s.toString() == user?.sugarId) {
                                            dialog.confirmButton.alpha = 0.5f
                                        } else {
                                            dialog.confirmButton.alpha = 1f
                                        }
                                    } else {
                                        dialog.confirmButton.alpha = 0.5f
                                    }
                                }
                                .setDescription("请输入6～16个字，只允许包含字母、数字、下划线，30天内仅能修改一次")
                                .setCloseListener({ view ->
                                    AppUtils.hideSoftInput(activity, view, false)
                                })
                                .setConfirmButton("保存修改", object : ConfirmDialog.DialogButtonListener {
                                    override fun onButtonClick(v: View?, which: String?, dialog: ConfirmDialog): Boolean {
                                        // The trimmed input must be non-empty and differ from the
                                        // current ID. In that case the request starts and the
                                        // listener returns true; otherwise it returns false and
                                        // nothing is sent.
                                        if (!dialog.inputView.text.toString().trim().isNullOrEmpty() && dialog.inputView.text.toString().trim() != user?.sugarId) {
                                            GrowingTracker.newEventBuilder(EventNames.SAVE_SUGAR_ID).track2()
                                            showLoading()
                                            UserModule.sharedController().updateSugarId(dialog.inputView.text.toString().trim(), object : ApiCallback<SUpdateSugarIdVO>() {
                                                override fun onSuccess(result: SUpdateSugarIdVO?) {
                                                    super.onSuccess(result)
                                                    // The cache is updated only when the response
                                                    // carries a sugarId. The ID text is written straight
                                                    // into tv_my_id with the same "ID:" format as
                                                    // bindAll, and remainDays is stored so the next try
                                                    // is blocked locally.
                                                    if (result != null && result.sugarId != null) {
                                                        showToast("已修改你的ID")
                                                        user?.sugarId = result.sugarId
                                                        requireView().findViewById<TextView>(R.id.tv_my_id).text = "ID:${result?.sugarId}"
                                                        user?.remainDays = result.remainDays
                                                    }
                                                }

                                                override fun onFailed(error: APIStatus?) {
                                                    super.onFailed(error)
                                                    showToast(error?.message)
                                                }

                                                // hideLoading runs in onFinish, so the loading shown
                                                // before the request ends on success and on failure
                                                // alike.
                                                override fun onFinish() {
                                                    super.onFinish()
                                                    hideLoading()
                                                }
                                            })
                                            return true
                                        }
                                        return false
                                    }
                                })
                                .apply {
                                    // Sets the input type, moves the cursor to the end of the
                                    // prefilled ID, and left-aligns the long description.
                                    inputView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                                    this.inputView.setSelection(this.inputView.length())
                                    this.descriptionView.gravity = Gravity.START
                                }.show()
                    }
                }
                "复制SUGAR ID" -> {
                    GrowingTracker.newEventBuilder(EventNames.COPY_SUGAR_ID).track2()
                    activity?.let {
                        user?.let { u ->
                            val cmb = it.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
                            cmb.setPrimaryClip(ClipData.newPlainText("Label", u.sugarId))
                            ToastUtils.showShort("已复制你的ID")
                        }
                    }
                }
            }
        }
    }

    /**
     * Toggles the progress indicator like booleanCallback, but dispatches the change to the main
     * thread, so it can be called from any thread.
     */
    inner class ProgressToggleLambda : (Boolean)-> Unit {
        override fun invoke(show: Boolean) {
            GlobalScope.launch(Dispatchers.Main) {
                if (show) {
                    onFragmentShow()
                } else {
                    onFragmentHide()
                }
            }
        }
    }
}
