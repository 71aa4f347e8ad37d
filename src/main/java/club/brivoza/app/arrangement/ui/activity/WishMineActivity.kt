/*
 * Shows the signed-in user's own wish card: the wish media (doodle video or image, a random
 * built-in background, the custom alias avatar, or the user's own avatar), its title, the view
 * count, a burn countdown, a horizontal album strip and a paged list of users who raised a hand
 * for it. loadSetting fetches the ArrangeSetting and drives refreshContent, refreshAlbum and
 * requestList in that order, while the current user loaded in initData and refreshMyInfo feeds the
 * real-name branches. Paging is cursor-based through the time field, reset to 0 for a fresh first
 * page and advanced by each response, with later pages fetched when the outer scroll view reaches
 * its bottom. The useAlias flag switches the album source between anonymousAlbums and myInfo.pics,
 * and it also picks the upload target and what gets reloaded after an upload. The countdown
 * subscription is kept in disposable and its absolute deadline in countDownStartTime, so onResume
 * can restart it with the time left.
 */
package club.brivoza.app.arrangement.ui.activity

import android.animation.Animator
import com.ch.base.utils.glide.GlideImageLoader
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.model.entity.SWishFollowItemVO
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.arrangement.model.result.SWishFollowListVO
import club.brivoza.app.arrangement.ui.anonymous.WishMineAdapter
import club.brivoza.app.arrangement.ui.anonymous.WishRecommendAlbumAdapter
import club.brivoza.app.arrangement.ui.view.SugarVideoView
import club.brivoza.app.club.ui.MainTabActivity
import club.brivoza.app.common.StatisEvents
import club.brivoza.app.common.constants.UploadImageTypeEnum
import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.common.ui.LoadMoreEndView
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.config.ResultCallback
import club.brivoza.app.config.model.entity.SConfigVO
import club.brivoza.app.moment.forward.MomentUploadDialogs
import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.moment.model.menum.EnumMomentType
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.photo.ui.PhotoProcessActivity2
import club.brivoza.app.ui.dialog.ChatDialogs
import club.brivoza.app.user.UserActionConstants
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.model.entity.CCreatePicItem
import club.brivoza.app.user.model.request.CreateFurPicParam
import club.brivoza.app.user.model.result.UserImageListResult
import club.brivoza.app.usercenter.model.entity.EnterPathEnum
import club.brivoza.app.utils.DateUtils
import club.brivoza.app.utils.isNotEmptyList
import club.brivoza.app.utils.SugarAlbumUtils

import com.bumptech.glide.Glide
import com.ch.base.LocalBroadcasts
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.glide.GlideUtils
import com.ch.chui.dialog.DialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.orhanobut.hawk.Hawk
import com.tencent.mid.util.Util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import kotlinx.android.synthetic.main.activity_wish_mine.*

import java.io.File
import java.util.Random
import java.util.concurrent.TimeUnit

/**
 * The activity is its own click, pull-to-refresh and list item-child listener, and
 * initView/initListener register it on the views.
 */
class WishMineActivity : AppBaseActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Paging cursor: 0 means the next requestList loads the first page and clears the list. After
     * each response it holds data.time, and a negative value means there are no more pages. The
     * scroll listener only loads more while it is above 0.
     */
    var time = 0L
    /**
     * Stays null until loadSetting succeeds. refreshContent dereferences it with !!, so it may
     * only run after a successful load.
     */
    var mArrangeSetting: ArrangeSetting? = null

    /**
     * Needed by the real-name content branch, the avatar preview, the album and the gallery
     * launch. It may still be null when the first loadSetting result arrives, because both
     * requests start together in initData.
     */
    var myInfo: BaseUserVO? = null

    var configVo: SConfigVO? = null
    /**
     * A new uploader is created for each video batch. Its totalCount is counted down by the
     * per-item upload callbacks until the batch summary is shown.
     */
    var videoProcess: SugarAlbumUtils.PicUploader? = null
    /**
     * The running countdown subscription. It is disposed before each restart, on reload and in
     * onDestroy.
     */
    private var disposable: Disposable? = null
    /**
     * Absolute deadline in epoch milliseconds while a countdown runs, and 0 once the wish has
     * burned or no countdown has started.
     */
    private var countDownStartTime = 0L
    /**
     * Set while a list request is in flight, so that repeated scroll-to-bottom events do not send
     * duplicate page requests.
     */
    private var listLoading = false

    override fun provideLayoutResId(): Int {
        return R.layout.activity_wish_mine
    }

    override fun initView(bundle: Bundle?) {

        LocalBroadcasts.sendAction("Broadcast_MESSAGE_CLEAN_WISH")

        rv_refresh.setColorSchemeResources(R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4)
        rv_refresh.setOnRefreshListener(this)

        val linearLayoutManager = LinearLayoutManager(activity)
        rv_data.layoutManager = linearLayoutManager
        rv_data.itemAnimator = DefaultItemAnimator()
        // The list lies inside nsv_mine_content. The outer scroll view does the scrolling, and its
        // listener triggers further pages.
        rv_data.isNestedScrollingEnabled = false
        rv_data.adapter = adapter
        adapter.setLoadMoreView(LoadMoreEndView())

        val albumLayoutManager = LinearLayoutManager(activity)
        albumLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv_wish_recommend_album?.layoutManager = albumLayoutManager
        rv_wish_recommend_album?.setHasFixedSize(true)
        // Keeps the parent scroll view from taking horizontal swipes meant for the album strip.
        rv_wish_recommend_album?.addOnItemTouchListener(TouchInterceptListener())
        albumAdapter.bindToRecyclerView(rv_wish_recommend_album)

        // A square whose sides are 86.7% of the screen width. For example, a 1080 px wide screen
        // gives 936 × 936 px.
        wish_mime_content_layout.layoutParams.width = (AppUtils.getScreenWidth() * 0.867f).toInt()
        wish_mime_content_layout.layoutParams.height = (AppUtils.getScreenWidth() * 0.867f).toInt()
        rv_refresh.setProgressViewOffset(true, AppUtils.dipToPx(44f), AppUtils.dipToPx(120f))
    }

    override fun initListener() {
        iv_back.setOnClickListener(this)
        iv_wish_mine_delete.setOnClickListener(this)
        iv_my_wish_use_alias.setOnClickListener(this)
        iv_back_w.setOnClickListener(this)
        iv_wish_mine_delete_w.setOnClickListener(this)
        iv_my_wish_use_alias_w.setOnClickListener(this)
        iv_wish_mine_mute.setOnClickListener(this)
        iv_make.setOnClickListener(this)
        tv_wish_mine_header_order.setOnClickListener(this)

        iv_wish_mine_no_photo_add.setOnClickListener(this)
        tv_wish_mine_view_privacy.setOnClickListener(this)
        adapter.setOnItemChildClickListener(this)
        // The adapter's own load-more callback does nothing. Further pages come from the
        // scroll-to-bottom check in the listener below.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { }, rv_data)
        nsv_mine_content.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                //设置导航栏渐变
                if (scrollY < (iv_wish_mine_bg_top.height - ll_top_bar_w.height)) {
                    ll_top_bar_w.alpha = scrollY.toFloat() / (iv_wish_mine_bg_top.height.toFloat() - ll_top_bar_w.height)
                    ll_top_bar_w.isClickable = false
                    cl_top_bar_w.alpha = scrollY.toFloat() / (iv_wish_mine_bg_top.height.toFloat() - ll_top_bar_w.height)
                    cl_top_bar_w.isClickable = false
                } else if (scrollY >= (iv_wish_mine_bg_top.height - ll_top_bar_w.height)) {
                    ll_top_bar_w.alpha = 1f
                    ll_top_bar_w.isClickable = true
                    cl_top_bar_w.alpha = 1f
                    cl_top_bar_w.isClickable = true
                }
                // The bottom is reached when scrollY equals the child's height minus the
                // viewport's height. For example, a 3000 px child in an 1800 px view reaches it at
                // scrollY 1200.
                val contentHeight = v.getChildAt(0).measuredHeight
                if (scrollY == contentHeight - v.measuredHeight
                        && time > 0 && !listLoading) {
                    requestList()
                }

            }
        })
    }

    override fun initData(bundle: Bundle?) {
        // This runs alongside loadSetting, so the order in which the two finish is not fixed. If
        // the setting has already arrived, the real-name parts that depend on the user are redrawn
        // here. If not, nothing happens and loadSetting renders later with myInfo already set.
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(data: BaseUserVO) {
                super.onSuccess(data)
                myInfo = data
                mArrangeSetting?.let {
                    if (it.useAlias != true) {
                        // Of the real-name content branches, only the one with no doodle and no
                        // system icon shows the user's avatar, so only that case needs a redraw
                        // once the user is known.
                        if (it.wishDoodles.isNullOrEmpty() && it.useSystemIcon != true) refreshContent()
                        refreshAlbum(it)
                    }
                }
            }
        })
        // The config supplies wishConfig to the list adapter and photoMaxCount for the real-name
        // upload limit. If it fails, configVo stays null and launchUploadPicker does nothing in
        // real-name mode.
        ConfigComponent.getConfigController().getConfig(object : club.brivoza.app.config.ResultCallback<SConfigVO> {
            override fun onSuccess(resource: SConfigVO?) {
                configVo = resource
                adapter.config = configVo?.wishConfig
            }

            override fun onFailed() {

            }
        })
        val order = intent.getStringExtra(ORDER_HAND_UP)
        // Only the three known order values are accepted from the intent. Anything else, including
        // a missing extra, falls back to the order last chosen, kept in
        // MainTabActivity.mineWishHandupsOrder.
        orderHandups = when (order) {
            ORDER_HAND_UP_TIME_ASC -> ORDER_HAND_UP_TIME_ASC
            ORDER_HAND_UP_TIME_DESC -> ORDER_HAND_UP_TIME_DESC
            ORDER_HAND_UP_HIT_COUNT -> ORDER_HAND_UP_HIT_COUNT

            else -> {
                MainTabActivity.mineWishHandupsOrder
            }
        }
        // The labels mean "fastest hand-raise" (time_asc), "combo first" (hit_count) and "newest
        // hand-raise" (the default). The order dialog later matches these exact strings.
        tv_wish_mine_header_order.text = when (orderHandups) {
            ORDER_HAND_UP_TIME_ASC -> "最快举手"
            ORDER_HAND_UP_HIT_COUNT -> "连击优先"
            else -> "最新举手"
        }
        showProgress()
        loadSetting()
    }

    override fun onResume() {
        super.onResume()
        // countDownStartTime is an absolute deadline, so the time left is recomputed on resume.
        // Example: a deadline 90 000 ms from now restarts the countdown at 90 000 ms. If the
        // deadline has already passed, startCountdown shows the burned state and a dialog.
        if (mArrangeSetting?.wishFireRestTime != null) {
            if (countDownStartTime > 0) startCountdown(countDownStartTime - System.currentTimeMillis())
        }
        if (svv_video.visibility == View.VISIBLE) {
            svv_video.startPlayback()
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused only when it is actually playing, and onResume starts it again if the
        // video view is visible.
        if (svv_video.status == SugarVideoView.VideoStatus.ON_PLAYING) {
            svv_video.pausePlayback()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown ticks, frees the player and cancels any video uploads still running,
        // because their callbacks touch this activity's views.
        disposable?.dispose()
        svv_video.release()
        videoProcess?.disposables?.dispose()
    }

    override fun provideBroadcastActions(): Array<String> {
        return arrayOf(
                "Broadcast_ALIAS_PHOTO_DELETE",
                "Broadcast_PHOTO_DELETE",
                UserActionConstants.BROADCAST_REFRESH_USER_ALBUM)
    }

    override fun onReceiveBroadcast(action: String?, intent: Intent?) {
        when (action) {
            "Broadcast_ALIAS_PHOTO_DELETE" -> {
                showProgress()
                loadSetting()
            }
            "Broadcast_PHOTO_DELETE" -> {
                // A real-name photo deletion reloads both the setting and the user, but only when
                // an image id came with the broadcast.
                val id = intent?.getStringExtra("ExtraKey_EXTRA_IMG_ID")
                if (!TextUtils.isEmpty(id)) {
                    loadSetting()
                    refreshMyInfo()
                }
            }
            UserActionConstants.BROADCAST_REFRESH_USER_ALBUM -> {
                // The photo id must be present and non-null. The matching album item is then
                // marked as fired in place and the strip is redrawn, with no new request.
                if (intent != null && intent.hasExtra(UserActionConstants.EXTRA_PHOTO_ID) && intent.getSerializableExtra(UserActionConstants.EXTRA_PHOTO_ID) != null) {
                    val imageId = intent.getStringExtra(UserActionConstants.EXTRA_PHOTO_ID)
                    albumAdapter.data.let {
                        if (!it.isNullOrEmpty()) {
                            it.forEach { item ->
                                if (item.id == imageId) {
                                    item.fired = true
                                }
                            }
                            albumAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
            else -> {
                super.onReceiveBroadcast(action, intent)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // After an edit, the screen reloads and passes RESULT_OK to its own caller only if the
            // editor returned RESULT_OK.
            REQUEST_CODE_EDIT_MY_WISH -> {
                if (resultCode == Activity.RESULT_OK) {
                    loadSetting()
                    setResult(Activity.RESULT_OK)
                }
            }
            // After the alias screen, the setting is reloaded and RESULT_OK is set whatever result
            // code came back.
            REQUEST_CODE_SET_ALIAS -> {
                loadSetting()
                setResult(Activity.RESULT_OK)
            }
            // A photo was posted. The alias album is part of the setting, while real-name photos
            // are part of the user, so only the matching source is reloaded.
            POST_PHOTO_REQUEST_CODE -> {
                showProgress()
                if (mArrangeSetting?.useAlias == true) {
                    loadSetting()
                } else {
                    refreshMyInfo()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRefresh() {
        // Resets the cursor so the list restarts from the first page. loadSetting resets it too
        // and then reloads everything.
        time = 0
        loadSetting()
    }

    override fun onItemChildClick(baseAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_user_icon -> {
                MomentHelper.showCertToast()
            }
            R.id.ll_wish_mine_item -> {
                // 点击了用户信息
                val item = baseAdapter?.getItem(position) as? WishMineAdapter.WishMineItem
                // Only user rows react to a tap. Rows of other types, such as the empty
                // placeholder, are ignored.
                if (item?.itemType == WishMineAdapter.WishMineItem.typeUser) {
                    val user = item.getItem() as? SWishFollowItemVO
                    if (user != null) {
                        val userId = user.userId
                        val wish = mArrangeSetting?.wish
                        // An empty user id shows an error toast ("data error, please retry").
                        // Otherwise alias users open the anonymous card, and real-name users open
                        // their detail page with this wish's text.
                        if (TextUtils.isEmpty(userId)) {
                            showToast("数据错误，请重试")
                        } else if (user.useAlias == true) {
                            val momentFlow = ArrangementModule.navigator
                            momentFlow.openAnonymousCard(activity as Activity, userId!!, null, null, null, 4)
                        } else {
                            val id = userId
                            val momentFlow = UserModule.sharedFlow()
                            momentFlow.openUserDetailWithWish(activity as Context, id!!, 4, wish, EnterPathEnum.wishCard)
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            btn_wish_edit -> {
                // Edit and repost open the same editor and differ only in the boolean flag. Both
                // use REQUEST_CODE_EDIT_MY_WISH, so a successful return reloads the setting.
                WishEditActivity.startForResult(activity as Activity, REQUEST_CODE_EDIT_MY_WISH, true)
            }
            btn_wish_repost -> {
                WishEditActivity.startForResult(activity as Activity, REQUEST_CODE_EDIT_MY_WISH, false)
            }
            iv_back, iv_back_w -> {
                onBackPressed()
            }
            iv_my_wish_use_alias, iv_my_wish_use_alias_w -> {
                // 马甲图标点击无操作
            }
            iv_wish_mine_delete, iv_wish_mine_delete_w -> {
                DialogUtils.showConfirm(activity as Context, "", "确定删除这个愿望吗？", "确定删除",
                        "取消", Consumer<EnumConfirmDialogButton> {
                    // Only the MIDDLE button (the confirm label) deletes the wish, and any other
                    // button just closes the dialog.
                    if (it == EnumConfirmDialogButton.MIDDLE) {
                        ChatDialogs.deleteWish(activity as Activity, true)
                    }
                })
            }
            iv_wish_mine_mute -> {
                // Toggles the mute flag, its icon and the value stored under the Hawk key, so the
                // choice survives restarts. refreshContent also reads the flag when it builds a
                // new video source.
                if (mute) {
                    mute = false
                    iv_wish_mine_mute.setImageResource(R.drawable.btn_voice)
                    Hawk.put("SPKeys_SP_WISH_VIDEO_MUTE", false)
                } else {
                    mute = true
                    iv_wish_mine_mute.setImageResource(R.drawable.btn_mute)
                    Hawk.put("SPKeys_SP_WISH_VIDEO_MUTE", true)
                }
                svv_video.setMute(mute)
            }
            iv_make -> {
                // Opens a full-screen preview of what the card shows, in the same order as
                // refreshContent. A first doodle wins, as a video or an image. Next comes the
                // custom alias icon (video if iconVideo is set, otherwise the image). Last is the
                // user's own avatar. With useSystemIcon set and no doodle, a tap does nothing.
                if (!mArrangeSetting?.wishDoodles.isNullOrEmpty()) {
                    if (mArrangeSetting?.wishDoodles!![0].isVideo) {
                        val videoDataSource = SugarVideoView.VideoDataSource(
                                mArrangeSetting?.wishDoodles!![0].url,
                                mArrangeSetting?.wishDoodles!![0].sourceUrl
                                        ?: "",
                                mArrangeSetting?.wishDoodles!![0].imageWidth?.toFloat()
                                        ?: 0f,
                                mArrangeSetting?.wishDoodles!![0].imageHeight?.toFloat()
                                        ?: 0f
                        )
                        WishRecommendPlayVideoActivity.start(activity as Activity, true, videoDataSource)
                    } else {
                        val id = mArrangeSetting?.wishDoodles!![0].url
                        val momentFlow = UserModule.sharedFlow()
                        momentFlow.openImageWithPath(activity as Context, id, true, "愿望")
                    }
                } else if (mArrangeSetting?.useSystemIcon != true) {
                    if (mArrangeSetting?.useAlias == true && mArrangeSetting?.useCustomAlias == true) {
                        if (TextUtils.isEmpty(mArrangeSetting?.customAlias?.iconVideo)) {
                            val momentFlow = UserModule.sharedFlow()
                            val id = mArrangeSetting?.customAlias?.icon
                            momentFlow.openImage(activity as Context, id, true)
                            return
                        }
                        val videoDataSource = SugarVideoView.VideoDataSource(
                                mArrangeSetting?.customAlias?.icon,
                                mArrangeSetting?.customAlias?.iconVideo ?: "",
                                0f,
                                0f
                        )
                        WishRecommendPlayVideoActivity.start(activity as Activity, true, videoDataSource)
                        return
                    }
                    // While a new avatar is pending review (iconPending), the pre* fields hold the
                    // new media, so the user previews what they uploaded rather than the approved
                    // version.
                    val iconVideo = if (myInfo?.iconPending == true) {
                        myInfo?.preVideoIcon
                    } else {
                        myInfo?.iconVideo
                    }
                    val iconGif = if (myInfo?.iconPending == true) {
                        myInfo?.preGifIcon
                    } else {
                        myInfo?.iconGif
                    }
                    val icon = if (myInfo?.iconPending == true) {
                        myInfo?.preIcon
                    } else {
                        myInfo?.icon
                    }
                    // A video avatar is preferred. Without one, a GIF is opened if present,
                    // otherwise the still icon.
                    if (TextUtils.isEmpty(iconVideo)) {
                        val momentFlow = UserModule.sharedFlow()
                        val id = if (!TextUtils.isEmpty(iconGif)) iconGif else icon
                        momentFlow.openImage(activity as Context, id, true)
                    } else {
                        val videoDataSource = SugarVideoView.VideoDataSource(
                                icon,
                                iconVideo ?: "",
                                0f,
                                0f
                        )
                        WishRecommendPlayVideoActivity.start(activity as Activity, true, videoDataSource)
                    }
                }
            }
            tv_wish_mine_header_order -> {
                //切换排序
                val data = arrayListOf("最新举手", "最快举手", "连击优先", "取消")
                // Pre-selects the entry whose text equals the current header label, or index 0 if
                // none matches. Picking "取消" (cancel) falls through the when without effect.
                val start = data.indices.firstOrNull { tv_wish_mine_header_order.text == data[it] } ?: 0
                club.brivoza.app.utils.DialogUtils.showSelectableList(activity as Context, "", data, start, Consumer<String> { value ->
                    when (value) {
                        "最快举手" -> {
                            // Each choice stores the order for later screens, relabels the header,
                            // resets the cursor to 0 and reloads the first page under a spinner.
                            orderHandups = ORDER_HAND_UP_TIME_ASC
                            MainTabActivity.mineWishHandupsOrder = orderHandups
                            tv_wish_mine_header_order.text = "最快举手"
                            showProgress()
                            time = 0
                            requestList()
                        }
                        "最新举手" -> {
                            orderHandups = ORDER_HAND_UP_TIME_DESC
                            MainTabActivity.mineWishHandupsOrder = orderHandups
                            tv_wish_mine_header_order.text = "最新举手"
                            showProgress()
                            time = 0
                            requestList()
                        }
                        "连击优先" -> {
                            orderHandups = ORDER_HAND_UP_HIT_COUNT
                            MainTabActivity.mineWishHandupsOrder = orderHandups
                            tv_wish_mine_header_order.text = "连击优先"
                            showProgress()
                            time = 0
                            requestList()
                        }
                    }
                })
            }
            iv_wish_mine_no_photo_add -> {
                mArrangeSetting?.let {
                    // Reports the add tap with the album marked empty ("空"), because this button
                    // is only visible when there is no photo.
                    StatisEvents.create()
                            .put("identity", if (mArrangeSetting?.useAlias == true) "马甲" else "实名")
                            .put("album", "空")
                            .report(activity as Context, StatisEvents.CLICK_WISH_ALBUM_ADD)
                    // The list starts with an add-button placeholder, SUserImageVO(true), followed
                    // by the current album. launchUploadPicker counts this placeholder when it
                    // works out the free slots.
                    val items = ArrayList<SUserImageVO>()
                    if (it.useAlias == true) {
                        items.add(SUserImageVO(true))
                        it.anonymousAlbums?.let { album -> items.addAll(album) }
                    } else {
                        items.add(SUserImageVO(true))
                        myInfo?.pics?.let { album -> items.addAll(album) }
                    }
                    launchUploadPicker(it, items)
                }
            }
            tv_wish_mine_view_privacy -> {
                DialogUtils.showOneButtonDialog(activity as Context, "提示", "其他人需要申请查看，你同意后才会向他展示相册", "知道了", null)
            }
        }
    }

    /**
     * Reloads the whole screen. It resets the cursor, fetches the setting and, on success, updates
     * the alias icons before it redraws the content, the album and the first list page.
     */
    private fun loadSetting() {
        time = 0
        ArrangementModule.repository.getArrangeSetting(object : ApiCallback<ArrangeSetting>() {
            override fun onSuccess(data: ArrangeSetting?) {
                super.onSuccess(data)
                mArrangeSetting = data
                if (data != null) {
                    iv_my_wish_use_alias.setImageResource(if (data.useAlias == true) R.drawable.ic_maskcard_reverse_on else R.drawable.ic_maskcard_reverse_off)
                    iv_my_wish_use_alias_w.setImageResource(if (data.useAlias == true) R.drawable.ic_maskcard_on else R.drawable.ic_maskcard_off)
                    // Drops any running countdown before refreshContent can start a new one, so
                    // two subscriptions never update v_countdown at once.
                    disposable?.dispose()
                    disposable = null
                    refreshContent()
                    refreshAlbum(data)
                    requestList()
                } else {
                    // With a null setting, neither the content nor the list is touched. Only the
                    // spinners are stopped.
                    hideProgress()
                    rv_refresh.isRefreshing = false
                }
            }

            override fun onFailed(aPIStatus: APIStatus?) {
                ToastUtils.show(aPIStatus?.message)
                hideProgress()
                rv_refresh.isRefreshing = false
            }
        })
    }

    /**
     * Undoes what showFiredState hides or fades out, so a reloaded wish is visible again after an
     * earlier burned state.
     */
    private fun showContentLayout() {
        wish_mime_content_layout.visibility = View.VISIBLE
        wish_mime_content_layout.alpha = 1f
        btn_wish_edit.visibility = View.VISIBLE
        btn_wish_edit.alpha = 1f
        ll_wish_fired_mark.visibility = View.GONE
    }

    /**
     * Fetches the page after cursor time in the current orderHandups order and appends it. The
     * first page (time 0) replaces the list.
     */
    fun requestList() {
        listLoading = true
        ArrangementModule.repository.getWishFollowList(time, orderHandups, object : ApiCallback<SWishFollowListVO>() {
            override fun onSuccess(data: SWishFollowListVO?) {
                // The clear happens when the response arrives, not when it is sent, so the old
                // rows stay on screen during a refresh.
                if (time == 0L) adapter.data.clear()
                if (data != null) {
                    val items = ArrayList<WishMineAdapter.WishMineItem>()
                    data.items?.forEach {
                        items.add(WishMineAdapter.WishMineItem(it))
                    }
                    // An empty first page adds one placeholder row, WishMineItem(true), and ends
                    // paging.
                    if (time == 0L && data.items.isNullOrEmpty()) {
                        items.add(WishMineAdapter.WishMineItem(true))
                        adapter.loadMoreEnd(true)
                    }
                    adapter.addData(items)
                    // Advances the cursor. A negative value marks the last page. Example: time 0 →
                    // response time 1700 → the next call sends 1700 → a response of −1 ends
                    // loading.
                    time = data.time
                    if (data.time < 0) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                } else {
                    adapter.loadMoreEnd(true)
                }
            }

            override fun onFailed(aPIStatus: APIStatus?) {
                // A failed first page shows the placeholder row instead of stale data. A failed
                // later page keeps the rows already loaded, and in both cases paging is ended.
                if (time == 0L) {
                    adapter.data.clear()
                    adapter.addData(WishMineAdapter.WishMineItem(true))
                }
                adapter.loadMoreEnd(true)
            }

            override fun onFinish() {
                // Runs after both success and failure, so the loading guard and both spinners are
                // always released.
                listLoading = false
                hideProgress()
                rv_refresh.isRefreshing = false
            }
        })
    }

    /**
     * Stops the burn animation from playing twice. refreshContent resets it whenever the wish is
     * redrawn.
     */
    private var firedMarkShown: Boolean = false

    private fun refreshContent() {
        // Restores the content views first, then hides both the video and the image and stops the
        // player, before exactly one media branch shows what applies.
        showContentLayout()
        firedMarkShown = false
        val setting: ArrangeSetting = mArrangeSetting!!
        // 展示愿望内容
        svv_video.visibility = View.GONE
        svv_video.release()
        iv_wish_mine_image.visibility = View.GONE
        iv_wish_mine_mute.visibility = View.GONE
        // Media priority is: first doodle as a looping muted-or-not video, first doodle as an
        // image, a random built-in background when useSystemIcon is set, the custom alias icon in
        // alias mode, and finally the user's own avatar.
        if (!setting.wishDoodles.isNullOrEmpty() && setting.wishDoodles?.get(0)?.isVideo == true) {
            svv_video.visibility = View.VISIBLE
            iv_wish_mine_mute.visibility = View.VISIBLE
            svv_video.setControlsVisible(false)
            val videoDataSource = SugarVideoView.VideoDataSource(
                    setting.wishDoodles?.get(0)?.url,
                    setting.wishDoodles?.get(0)?.sourceUrl ?: "",
                    setting.wishDoodles?.get(0)?.imageWidth?.toFloat() ?: 0f,
                    setting.wishDoodles?.get(0)?.imageHeight?.toFloat() ?: 0f
            )
            videoDataSource.loop = true
            videoDataSource.mute = mute
            svv_video.setCoverVisible(false)
            svv_video.setDataSource(videoDataSource)
            svv_video.startPlayback()
        } else {
            if (!setting.wishDoodles.isNullOrEmpty()) {
                iv_wish_mine_image.visibility = View.VISIBLE
                loadIcon(activity as Context, setting.wishDoodles?.get(0)?.url
                        ?: "", iv_wish_mine_image)
            } else if (setting.useSystemIcon == true) {
                // 随机选一张默认背景图
                iv_wish_mine_image.visibility = View.VISIBLE
                // Picks one of the six backgrounds at random on each redraw, so a reload can
                // change the colour.
                val togo = backgroundResIds[Random().nextInt(backgroundResIds.size)]
                val options = GlideImageLoader.getOption(true)
                Glide.with(activity)
                        .load(togo)
                        .apply(options)
                        .into(iv_wish_mine_image)
            } else if (setting.useAlias == true && setting.useCustomAlias == true) {
                // The custom alias shows its video if iconVideo is set. Otherwise it shows iconGif
                // if present, else the still icon.
                if (!TextUtils.isEmpty(setting.customAlias?.iconVideo)) {
                    svv_video.visibility = View.VISIBLE
                    iv_wish_mine_mute.visibility = View.VISIBLE
                    svv_video.setControlsVisible(false)
                    val videoDataSource = SugarVideoView.VideoDataSource(
                            setting.customAlias?.icon,
                            setting.customAlias?.iconVideo ?: "",
                            0f,
                            0f
                    )
                    videoDataSource.loop = true
                    videoDataSource.mute = mute
                    svv_video.setCoverVisible(false)
                    svv_video.setDataSource(videoDataSource)
                    svv_video.startPlayback()
                } else {
                    iv_wish_mine_image.visibility = View.VISIBLE
                    loadIcon(activity as Context, if (TextUtils.isEmpty(setting.customAlias?.iconGif)) setting.customAlias?.icon else setting.customAlias?.iconGif, iv_wish_mine_image)
                }
            } else {
                // The own avatar uses the pending pre* fields during review, the same as the
                // avatar preview in onClick. A video plays when present, otherwise the GIF or
                // still icon is loaded.
                val iconVideo = if (myInfo?.iconPending == true) {
                    myInfo?.preVideoIcon
                } else {
                    myInfo?.iconVideo
                }
                if (!TextUtils.isEmpty(iconVideo)) {
                    svv_video.visibility = View.VISIBLE
                    iv_wish_mine_mute.visibility = View.VISIBLE
                    svv_video.setControlsVisible(false)
                    // The video URL is passed as both arguments of the data source.
                    val videoDataSource = SugarVideoView.VideoDataSource(
                            iconVideo,
                            iconVideo ?: "",
                            0f,
                            0f
                    )
                    videoDataSource.loop = true
                    videoDataSource.mute = mute
                    svv_video.setCoverVisible(false)
                    svv_video.setDataSource(videoDataSource)
                    svv_video.startPlayback()
                } else {
                    val iconGif = if (myInfo?.iconPending == true) {
                        myInfo?.preGifIcon
                    } else {
                        myInfo?.iconGif
                    }
                    val icon = if (myInfo?.iconPending == true) {
                        myInfo?.preIcon
                    } else {
                        myInfo?.icon
                    }
                    iv_wish_mine_image.visibility = View.VISIBLE
                    loadIcon(activity as Context, if (TextUtils.isEmpty(iconGif)) icon else iconGif, iv_wish_mine_image)
                }
            }
        }
        if (mute) {
            iv_wish_mine_mute.setImageResource(R.drawable.btn_mute)
        } else {
            iv_wish_mine_mute.setImageResource(R.drawable.btn_voice)
        }
        // 展示愿望标题
        tv_wish_list_title.text = setting.wish
        // 展示围观人数
        tv_wish_mine_audience_count.text = if (TextUtils.isEmpty(setting.wishViewCountS)) "0" else setting.wishViewCountS
        // A null wishFireRestTime hides the countdown. A value ≤ 0 means the wish has already
        // burned and shows that state without animation. A positive value is the milliseconds
        // left, for example 3 600 000 for one hour.
        if (setting.wishFireRestTime != null) {
            if (setting.wishFireRestTime!! <= 0L) {
                showFiredState(false)
            } else {
                v_countdown.visibility = View.VISIBLE
                startCountdown(setting.wishFireRestTime!!)
            }
        } else {
            v_countdown.visibility = View.GONE
        }
        // Edit and repost get their click listener here rather than in initListener, so they only
        // respond once a setting has been rendered.
        btn_wish_edit.setOnClickListener(this)
        btn_wish_repost.setOnClickListener(this)
    }

    private fun loadIcon(context: Context, icon: String?, iv: ImageView) {
        // Both the placeholder and the error image are the default picture, so a null or failing
        // URL still fills the view.
        val options = GlideImageLoader.getOption(true).placeholder(R.mipmap.img_defaultimg).error(R.mipmap.img_defaultimg)
        // URLs containing ".gif" also get a non-animated load of the same URL as a thumbnail,
        // shown while the full request completes.
        if (icon != null && icon.contains(".gif")) {
            Glide.with(context)
                    .load(icon)
                    .thumbnail(Glide.with(context).asDrawable().dontAnimate().load(icon))
                    .apply(options)
                    .into(iv)
        } else {
            Glide.with(context)
                    .load(icon)
                    .apply(options)
                    .into(iv)
        }
    }

    private fun startCountdown(remainingTime: Long) {
        // Nothing is left, so the deadline is cleared, the burned state is shown with its
        // animation, and a notice ("your wish has been burned") appears.
        if (remainingTime <= 0L) {
            countDownStartTime = 0
            showFiredState()
            DialogUtils.showMessage(this, "您的愿望已焚毁", "知道了", Consumer<EnumConfirmDialogButton> { })
            disposable?.dispose()
        } else {
            // Stores the absolute deadline so onResume can recompute the time left after a pause.
            countDownStartTime = System.currentTimeMillis() + remainingTime
            disposable?.dispose()
            val step = 100L
            val totalTime = 10 * remainingTime
            // Ticks every 100 ms from time 0. Each tick value n maps to remainingTime − n × 100.
            // Example: 65 000 ms left gives 65 000, 64 900, …, and tick 51 is the first below one
            // minute (59 900).
            disposable = Observable.interval(
                    0,
                    step,
                    TimeUnit.MILLISECONDS)
                    .take(totalTime + 1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        remainingTime - it * step
                    }
                    .subscribe {
                        // Under 60 seconds the badge switches to the warning background with red
                        // text. Otherwise it uses the normal background with dark text.
                        if (it > 0) {
                            v_countdown.text = DateUtils.formatElapsed(it, "HH:mm:ss")
                            if (it < 60 * 1000) {
                                v_countdown.setBackgroundResource(R.drawable.img_dreamtimeoutready)
                                v_countdown.setTextColor(Color.parseColor("#FFE73E17"))
                            } else {
                                v_countdown.setBackgroundResource(R.drawable.img_dreamtimeout)
                                v_countdown.setTextColor(Color.parseColor("#FF323250"))
                            }
                        } else {
                            // When the mapped value reaches 0 or less, the wish is shown as
                            // burned, the notice appears once and the subscription disposes
                            // itself, so later ticks never arrive.
                            countDownStartTime = 0
                            showFiredState()
                            DialogUtils.showMessage(this, "您的愿望已焚毁", "知道了", Consumer<EnumConfirmDialogButton> { })
                            disposable?.dispose()
                        }
                    }
        }
    }

    private fun showFiredState(fired: Boolean = true) {
        // Only the first fired=true call animates. It fades the content out over 300 ms, then
        // hides it, runs a 400 ms bounds-and-fade transition on the scene layout, and fades the
        // burned mark in over 200 ms after a 400 ms delay.
        if (fired && !firedMarkShown) {
            firedMarkShown = true
            // 显示已焚毁状态，隐藏掉配图，隐藏掉编辑按钮
            svv_video.release()
            v_countdown.visibility = View.GONE
            // The edit button stops taking clicks straight away, before the fade finishes, so it
            // cannot be tapped while it fades.
            btn_wish_edit.isClickable = false
            val aimationAlpha = ObjectAnimator.ofFloat(wish_mime_content_layout, "alpha", 1f, 0f)
            val animationSet = AnimatorSet()
            animationSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    btn_wish_edit.alpha = 0f
                    btn_wish_edit.visibility = View.GONE
                    wish_mime_content_layout.visibility = View.GONE
                    val aimationBounds = TransitionSet().addTransition(ChangeBounds()).addTransition(Fade())
                    aimationBounds.duration = 400
                    TransitionManager.beginDelayedTransition(wish_mime_sence_layout, aimationBounds)
                    ll_wish_fired_mark.alpha = 0f
                    ll_wish_fired_mark.visibility = View.VISIBLE
                    ObjectAnimator.ofFloat(ll_wish_fired_mark, "alpha", 0.0f, 1.0f).apply {
                        duration = 200
                        startDelay = 400
                        start()
                    }
                }
            })
            animationSet.duration = 300
            animationSet.playTogether(aimationAlpha)
            animationSet.start()
        } else {
            // Used for fired=false (already burned on load) and for repeat calls after the
            // animation. It switches the views with no animation and without setting
            // firedMarkShown.
            wish_mime_content_layout.visibility = View.GONE
            btn_wish_edit.visibility = View.GONE
            ll_wish_fired_mark.visibility = View.VISIBLE
        }
    }

    /**
     * Mute setting read from Hawk when the activity is created, muted by default when nothing is
     * stored. The mute button keeps the stored value in step.
     */
    var mute = Hawk.get("SPKeys_SP_WISH_VIDEO_MUTE", true)

    /** -------------------------------------心愿推荐相册----------------------------------------- **/
    private fun refreshMyInfo() {
        // Reloads the current user and redraws only the album from it, not the wish content. It
        // hides the spinner whether the request succeeds or fails.
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(data: BaseUserVO) {
                super.onSuccess(data)
                myInfo = data
                mArrangeSetting?.let {
                    refreshAlbum(it)
                }
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }

    var dataList = ArrayList<WishMineAdapter.WishMineItem>()

    /**
     * The list adapter, backed by dataList. requestList clears and appends through adapter.data.
     */
    var adapter = WishMineAdapter(dataList)

    /**
     * Seeded from the shared last-chosen order. initData then replaces it with the intent's order
     * when one is valid.
     */
    var orderHandups = MainTabActivity.mineWishHandupsOrder

    val albumAdapter = WishRecommendAlbumAdapter<SUserImageVO>()

    /**
     * The six built-in backgrounds that refreshContent picks from at random when useSystemIcon is
     * set.
     */
    private val backgroundResIds = arrayListOf(
            R.drawable.img_dreambgmap_blue,
            R.drawable.img_dreambgmap_green,
            R.drawable.img_dreambgmap_pink,
            R.drawable.img_dreambgmap_purple,
            R.drawable.img_dreambgmap_red,
            R.drawable.img_dreambgmap_yellow)

    private fun refreshAlbum(setting: ArrangeSetting) {
        // Index 0 is always the add-button placeholder, followed by the alias album or the user's
        // pics. So size > 1 means at least one real photo.
        val images = ArrayList<SUserImageVO>()
        if (setting.useAlias == true) {
            images.add(SUserImageVO(true))
            setting.anonymousAlbums?.run {
                forEach { pic ->
                    if (pic.sensitive) {
                        // A sensitive photo is changed in place to point at the local privacy
                        // placeholder resource, and its original URL is marked unavailable. This
                        // changes the objects held by the setting or by myInfo.
                        pic.url = Uri.parse("android.resource://" + activity!!.packageName + File.separator + R.mipmap.ic_default_pic_privacy).toString() // 私密照片
                        pic.hasOriginalUrl = false
                    }
                }
                images.addAll(this)
            }
        } else {
            images.add(SUserImageVO(true))
            myInfo?.pics?.run {
                forEach { pic ->
                    if (pic.sensitive) {
                        pic.url = Uri.parse("android.resource://" + activity!!.packageName + File.separator + R.mipmap.ic_default_pic_privacy).toString() // 私密照片
                        pic.hasOriginalUrl = false
                    }
                }
                images.addAll(this)
            }
        }
        if (images.size > 1) {
            // In real-name mode with viewPrivacy set, the strip and the empty state are both
            // hidden in favour of the privacy notice. The alias album is never hidden this way.
            if (myInfo?.viewPrivacy == true && setting.useAlias != true) {
                rv_wish_recommend_album.visibility = View.GONE
                cl_wish_mine_no_photo.visibility = View.GONE
                cl_wish_mine_view_privacy.visibility = View.VISIBLE
            } else {
                rv_wish_recommend_album.visibility = View.VISIBLE
                cl_wish_mine_no_photo.visibility = View.GONE
                cl_wish_mine_view_privacy.visibility = View.GONE
                // The listener is replaced on each refresh so it captures the latest images and
                // setting.
                albumAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                    override fun onItemChildClick(quickAdapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                        when (view?.id) {
                            R.id.cv_wish_recommend_album_item -> {
                                // The add cell reports "非空" (not empty), because this branch only
                                // runs when there are photos, and then opens the upload picker.
                                if (images[position]._isAddButton) {
                                    StatisEvents.create()
                                            .put("identity", if (mArrangeSetting?.useAlias == true) "马甲" else "实名")
                                            .put("album", if (images.size > 1) "非空" else "空")
                                            .report(activity as Context, StatisEvents.CLICK_WISH_ALBUM_ADD)
                                    // 添加照片
                                    launchUploadPicker(setting, images)
                                } else {
                                    myInfo?.let {
                                        val items = ArrayList<SUserImageVO>()
                                        if (setting.useAlias == true) {
                                            items.addAll(images)
                                            // The gallery gets the list without the add
                                            // placeholder, so the tap position moves down by one.
                                            // Example: tapping cell 2 opens photo index 1. Nothing
                                            // opens while myInfo is null.
                                            items.removeAt(0)
                                            WishMineAliasPhotoGalleryActivity.launch(activity!!, it.id, it.isFemale(), items, position - 1, false)
                                        } else {
                                            items.addAll(images)
                                            items.removeAt(0)
                                            WishMinePhotoGalleryActivity.launch(activity!!, it.id, it.isFemale(), items, position - 1, false)
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
                albumAdapter.setNewData(images)
            }
        } else {
            rv_wish_recommend_album.visibility = View.GONE
            cl_wish_mine_no_photo.visibility = View.VISIBLE
            cl_wish_mine_view_privacy.visibility = View.GONE
        }

    }

    private fun launchUploadPicker(setting: ArrangeSetting, items: ArrayList<SUserImageVO>) {
        // Free slots = limit − items.size + 1, where the + 1 undoes the add placeholder counted in
        // items. Example: the alias limit of 8 with 8 photos plus the placeholder gives 8 − 9 + 1
        // = 0, so the limit dialog is shown instead of the picker.
        if (setting.useAlias == true) {
            val maxPicCount = 8
            val uploadPicMaxCount = maxPicCount - items.size + 1
            if (uploadPicMaxCount <= 0) {
                DialogUtils.showOneButtonDialog(activity as Context, "提示", "马甲相册最多保存${maxPicCount}张照片/视频，你已达到上限，请删除一部分后再上传", "确定", null)
                return
            }
            MomentUploadDialogs.showUploadDialog(activity as Activity, EnumUploadAliyunType.ANONYMOUS_ALBUM, uploadShowProcess, uploadCallback)
        } else {
            val vo = configVo
            // Real-name uploads use the server's photoMaxCount in the same formula. Without a
            // loaded config, nothing happens.
            vo?.let { config ->
                val uploadPicMaxCount = config.photoMaxCount - items.size + 1
                if (uploadPicMaxCount <= 0) {
                    DialogUtils.showOneButtonDialog(activity as Context, "提示",
                            "相册最多保存${config.photoMaxCount}张照片/视频，你已达到上限，请删除一部分后再上传", "确定", null)
                    return
                }
                MomentUploadDialogs.showUploadDialog(activity as Activity, EnumUploadAliyunType.PHOTO, uploadShowProcess, uploadCallback)
            }
        }
    }

    /**
     * Passed to the upload dialog to show or hide the activity's spinner while the upload runs.
     */
    val uploadShowProcess: (Boolean) -> Unit = { visible: Boolean ->
        if (visible) {
            showProgress()
        } else {
            hideProgress()
        }
    }
    /**
     * 上传图片的回调: the upload dialog's results go to UploadResultHandler, which takes the dialog's
     * result types (a local path, the video items, or an original image already uploaded).
     */
    private var uploadCallback: (UploadImageTypeEnum, Any) -> Unit = UploadResultHandler(this)

    private fun uploadVideoToAliasAlbum(param: CreateFurPicParam) {
        // Called once per alias video item. Each success broadcasts an alias refresh and counts
        // totalCount down. When it reaches 0, the setting is reloaded, the batch is cleared and a
        // summary is shown ("all videos uploaded" or "done, N failed").
        UserModule.sharedController().createAlbum(param, object : ApiCallback<UserImageListResult>() {
            override fun onSuccess(data: UserImageListResult?) {
                LocalBroadcasts.sendAction("Broadcast_ALIAS_REFRESH")
                videoProcess?.let {
                    it.totalCount = it.totalCount - 1
                    if (it.totalCount <= 0) {
                        loadSetting()
                        it.uploadItems = null
                        // Util.errorCount is a shared static counter of failures in the current
                        // batch. It is reset to 0 after the summary so the next batch starts
                        // fresh.
                        if (Util.errorCount > 0) {
                            showToast("视频上传完毕，" + Util.errorCount + "个失败")
                            Util.errorCount = 0
                        } else {
                            showToast("视频上传成功")
                        }
                    }
                }
            }

            override fun onFailed(aPIStatus: APIStatus?) {
                aPIStatus?.run { ToastUtils.show(message) }
                videoProcess?.let {
                    // A failure counts as completed and as one error, and it also lowers
                    // totalCount. The last item to finish, whether it succeeded or failed,
                    // triggers the single summary.
                    it.completedCount = it.completedCount + 1
                    it.totalCount = it.totalCount - 1
                    Util.errorCount++
                    if (it.totalCount <= 0) {
                        loadSetting()
                        it.uploadItems = null
                        showToast("视频上传完毕，" + Util.errorCount + "个失败")
                        Util.errorCount = 0
                    }
                }
            }
        })
    }

    fun uploadVideo(param: CreateFurPicParam) {
        // The real-name version of uploadVideoToAliasAlbum. It submits through submitImage and
        // refreshes the user instead of the setting when the batch count reaches 0, with the same
        // counting and summary.
        UserModule.sharedController().submitImage(param, object : ApiCallback<UserImageListResult>() {
            override fun onSuccess(data: UserImageListResult?) {
                videoProcess?.let {
                    it.totalCount = it.totalCount - 1
                    if (it.totalCount <= 0) {
                        refreshMyInfo()
                        it.uploadItems = null
                        if (Util.errorCount > 0) {
                            showToast("视频上传完毕，" + Util.errorCount + "个失败")
                            Util.errorCount = 0
                        } else {
                            showToast("视频上传成功")
                        }
                    }
                }
            }

            override fun onFailed(aPIStatus: APIStatus?) {
                aPIStatus?.run { ToastUtils.show(message) }
                videoProcess?.let {
                    it.completedCount = it.completedCount + 1
                    it.totalCount = it.totalCount - 1
                    Util.errorCount++
                    if (it.totalCount <= 0) {
                        refreshMyInfo()
                        it.uploadItems = null
                        showToast("视频上传完毕，" + Util.errorCount + "个失败")
                        Util.errorCount = 0
                    }
                }
            }
        })
    }

    /**
     * 横向相册列表拦截父布局的触摸事件
     */
    private class TouchInterceptListener : RecyclerView.OnItemTouchListener {
        /**
         * Asks the parent not to intercept on every touch event, so horizontal drags stay with the
         * strip. Returning false lets the RecyclerView handle the events itself.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            rv.parent?.requestDisallowInterceptTouchEvent(true)
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }
    }

    companion object {
        /**
         * Request codes checked in onActivityResult. Upload and photo-edit flows all come back
         * through POST_PHOTO_REQUEST_CODE.
         */
        const val REQUEST_CODE_EDIT_MY_WISH = 233
        const val REQUEST_CODE_SET_ALIAS = 234
        const val POST_PHOTO_REQUEST_CODE = 235
        const val ORDER_HAND_UP = "ORDER_HAND_UP"
        /**
         * Order values sent to getWishFollowList and accepted from the ORDER_HAND_UP intent extra.
         */
        const val ORDER_HAND_UP_TIME_DESC = "time_desc"
        const val ORDER_HAND_UP_TIME_ASC = "time_asc"
        const val ORDER_HAND_UP_HIT_COUNT = "hit_count"
    }

    override fun initImmersionBar() {
        // Dark status-bar text over the page, with immersion_status_bar_view used as the status
        // bar spacer.
        ImmersionBar.with(this)
                .statusBarDarkFont(true, getStatusBarAlpha())
                .statusBarView(immersion_status_bar_view)
                .init()
    }

    class UploadResultHandler(val owner: WishMineActivity) :
        Function2<UploadImageTypeEnum, Any, Unit> {

        /**
         * Routes the upload dialog's result by type. Both normal cases open the photo editor with
         * POST_PHOTO_REQUEST_CODE, and the useAlias flag picks the anonymous album or the normal
         * photo album as the target.
         */
        override fun invoke(imageTypeEnum: UploadImageTypeEnum, data: Any) {
            when (imageTypeEnum) {
                UploadImageTypeEnum.normal -> {
                    if (data is String) {
                        // A String is treated as a local file path.
                        val file = File(data)
                        if (owner.mArrangeSetting?.useAlias == true) {
                            UserModule.sharedFlow()
                                .openPhotoProcess(owner.activity, POST_PHOTO_REQUEST_CODE, file, EnumUploadAliyunType.ANONYMOUS_ALBUM)
                        } else {
                            UserModule.sharedFlow()
                                .openPhotoProcess(owner.activity, POST_PHOTO_REQUEST_CODE, file, EnumUploadAliyunType.PHOTO)
                        }
                    } else if (data is MomentPic) {
                        // A MomentPic goes to the photo editor with the type chosen by the alias
                        // flag.
                        val intent =
                            Intent(owner.activity, PhotoProcessActivity2::class.java)
                        intent.putExtra("EXTRA_TYPE", if (owner.mArrangeSetting?.useAlias == true) EnumUploadAliyunType.ANONYMOUS_ALBUM else EnumUploadAliyunType.PHOTO)
                        intent.putExtra("CURRENT_TAG", true)
                        intent.data = Uri.fromFile(File(data.appImgPath));
                        // Started from the activity, so the editor's result reaches
                        // onActivityResult, which reloads the setting or the user.
                        owner.startActivityForResult(intent, POST_PHOTO_REQUEST_CODE)
                    }
                }
                UploadImageTypeEnum.video -> {
                    // Only CCreatePicItem entries are kept, and a batch with none of them is
                    // ignored.
                    if (data is ArrayList<*> && data.isNotEmptyList()) {
                        val sCreatePicItems = ArrayList<CCreatePicItem>()
                        for (item in data) {
                            if (item is CCreatePicItem) {
                                sCreatePicItems.add(item)
                            }
                        }

                        if (sCreatePicItems.isNotEmptyList()) {
                            // Creates a new uploader for this batch and replaces the old one. The
                            // first callback sends each finished item to the alias or real-name
                            // album, and the second reloads the matching source.
                            owner.videoProcess = SugarAlbumUtils.PicUploader(owner.activity)
                            owner.videoProcess?.startUpload(sCreatePicItems, {
                                if (owner.mArrangeSetting?.useAlias == true) {
                                    owner.uploadVideoToAliasAlbum(it)
                                } else {
                                    owner.uploadVideo(it)
                                }
                            }, {
                                if (owner.mArrangeSetting?.useAlias == true) {
                                    owner.loadSetting()
                                } else {
                                    owner.refreshMyInfo()
                                }
                            })
                        }
                    }
                }
                UploadImageTypeEnum.original -> {
                    // An original image has already been uploaded, so only the matching source is
                    // reloaded.
                    if (owner.mArrangeSetting?.useAlias == true) {
                        owner.loadSetting()
                    } else {
                        owner.refreshMyInfo()
                    }
                }
                else -> {
                }
            }
        }
    }

    class NoOpActionListener : BaseQuickAdapter.RequestLoadMoreListener {
        override fun onLoadMoreRequested() {
        }
    }

    class RemainingTimeMapper(val startTime: Long) : Function<Long, Long> {

        override fun apply(t: Long): Long {
            return computeRemaining(t)
        }

        fun computeRemaining(t: Long): Long {
            return startTime - Math.round(t * 100f)
        }
    }

    class ConfirmDialogConsumer : Consumer<EnumConfirmDialogButton> {
        override fun accept(button: EnumConfirmDialogButton?) {
            handleButton(button)
        }

        fun handleButton(button: EnumConfirmDialogButton?) {

        }
    }

    class DialogConfirmConsumer : Consumer<EnumConfirmDialogButton> {
        override fun accept(button: EnumConfirmDialogButton?) {
            onButton(button)
        }

        fun onButton(button: EnumConfirmDialogButton?) {
        }
    }

}
