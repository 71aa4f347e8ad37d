/*
 * Shows a pull-to-refresh list of users who raised their hands for the current user's wish, with a
 * header and footer whose visibility depends on the wish setting. A refresh resets the paging
 * cursor lastFetchTime to 0 and bumps loadGeneration. loadWishList then pages by the
 * server-returned time until that time is negative, and onSuccess and onFinish drop responses from
 * an older generation. Row child clicks open profiles, start a draw-then-chat flow, delete a
 * record, or request photos or truth, changing item fields before the server answers and then
 * redrawing. Local broadcasts replace the setting, mark a viewed photo, or reload, while
 * onUserInfoUpdated resizes the list's top margin and the title background.
 */
package club.brivoza.app.arrangement.ui.fragment.my

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.R
import club.brivoza.app.arrangement.adapter.CountDownManager
import club.brivoza.app.arrangement.model.entity.ChatTypeEnum
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.arrangement.model.result.SWishFollowListVO
import club.brivoza.app.arrangement.ui.activity.WishEditActivity
import club.brivoza.app.arrangement.ui.anonymous.HandsUpWishAdapter
import club.brivoza.app.arrangement.ui.listener.ArrangeSettingListener
import club.brivoza.app.arrangement.ui.view.WishHandsupForMeFooterView
import club.brivoza.app.arrangement.ui.view.WishHandsupForMeHeaderView
import club.brivoza.app.club.ui.MainTabActivity
import club.brivoza.app.club.ui.callback.ClubUserCallback
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.tracking.ParamKeys
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.config.ResultCallback
import club.brivoza.app.config.model.entity.SConfigVO
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.user.UserActionConstants
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.usercenter.model.entity.EnterPathEnum
import club.brivoza.app.ui.dialog.ChatDialogs
import club.brivoza.app.utils.ChatCheckUtil
import club.brivoza.app.utils.DateUtils
import club.brivoza.app.utils.ScreenUtils
import club.brivoza.app.utils.UserProfile
import club.brivoza.app.utils.UserStorage
import club.brivoza.app.utils.hide
import club.brivoza.app.utils.isNotEmpty
import club.brivoza.app.utils.isNotEmptyList
import club.brivoza.app.utils.show
import com.ch.base.LocalBroadcasts
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.DialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.ch.chui.ui.fragment.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_wish_hands_up.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * onClick, onUserLoaded, onLoadingChanged and onReset have empty bodies. Behaviour lives in the
 * refresh, item child click, setting change, visibility change and user-info callbacks.
 */
class WishHandsUpForMeFragment : BaseFragment(), View.OnClickListener, ArrangeSettingListener,
    ClubUserCallback, BaseQuickAdapter.OnItemChildClickListener, OnRefreshListener {

    /**
     * autoRefresh leads to onRefresh, so this always reloads from the first page after jumping to
     * the top. The header's sort-order change also goes through here.
     */
    override fun onPageShown() {
        rv_wish_list_content.scrollToPosition(0)
        rv_refresh.autoRefresh()
    }


    /**
     * Paging cursor sent with each request. A value of 0 asks for the first page, and a positive
     * value is the time returned by the previous response. A negative value marks the end:
     * onFinish calls loadMoreEnd, and the load-more listener stops fetching.
     */
    var lastFetchTime: Long = 0
    /**
     * Incremented on each refresh. Each loadWishList call captures the current value, so responses
     * that belong to an earlier refresh return early in onSuccess and onFinish.
     */
    private var loadGeneration = 0
    /**
     * Comes from onArrangeSettingChanged, from the setting broadcast, or from user storage in
     * initData when still null. While it is null, hasValidWish is false and the empty view is
     * used.
     */
    private var arrangeSetting: ArrangeSetting? = null
    private var headerHeight: Int = 0
    private var headerView: WishHandsupForMeHeaderView? = null
    private var footerView: WishHandsupForMeFooterView? = null
    private var emptyView: View? = null
    /**
     * Set from the latest successful response's firedFollowCount, and zeroed before the response
     * is read. At the end of the list a nonzero value hides the end marker and is shown in the
     * footer.
     */
    var firedCount = 0
    /**
     * Sort order passed to getWishFollowList. It is seeded from MainTabActivity, re-read in
     * initData, and replaced when the header reports an order change.
     */
    var orderHandups: String = MainTabActivity.mineWishHandupsOrder

    override fun getLayoutId(): Int {
        return R.layout.fragment_wish_hands_up
    }

    /**
     * The refresh layout only pulls to refresh; paging comes from the adapter's own load-more
     * listener bound in bindListeners. Header, footer and empty view are attached here, but the
     * empty view stays disabled until updateVisibility finds no valid wish. If dipToPx gives 324px
     * for 108dp and the status bar is 72px, the top margin set below is 396px.
     */
    override fun initView(view: View) {
        val context = activity!!
        val statusBarHeight = ScreenUtils.getStatusBarHeight(context)
        headerHeight = AppUtils.dipToPx(95f) + statusBarHeight
        rv_refresh.setOnRefreshListener(this).setEnableLoadMore(false).setEnableRefresh(true)


        // The layout manager must be set before bindToRecyclerView, so the adapter binds to an
        // already configured list.
        rv_wish_list_content?.layoutManager = LinearLayoutManager(context)
        wishAdapter.bindToRecyclerView(rv_wish_list_content)
        headerView = WishHandsupForMeHeaderView(context)
        footerView = WishHandsupForMeFooterView(context)
        emptyView = LayoutInflater.from(getContext())
            .inflate(R.layout.view_wish_hands_up_for_me_empty, null)

        wishAdapter.addHeaderView(headerView)
        wishAdapter.addFooterView(footerView)
        wishAdapter.setEmptyView(emptyView)
        wishAdapter.isUseEmpty(false)

        (rv_refresh?.layoutParams as? FrameLayout.LayoutParams)?.topMargin =
            AppUtils.dipToPx(108f) + statusBarHeight

        // mutate() gives this view its own drawable state, so setting alpha to 0 hides only this
        // title background and not other users of the same resource.
        val alphaDrawable = iv_title_bg.background.mutate()
        alphaDrawable.alpha = 0
    }


    /**
     * Only re-evaluates header, footer and empty view for the new setting; the list is not
     * reloaded here.
     */
    override fun onArrangeSettingChanged(arrangeSetting: ArrangeSetting) {
        this.arrangeSetting = arrangeSetting
        updateVisibility()
    }

    /**
     * The config load is asynchronous and only sets the adapter's wish config when it succeeds.
     * The setting falls back to storage before updateVisibility runs. The rows and footer states
     * are then cleared before onRefresh is called directly, which bumps the generation and loads
     * page one.
     */
    override fun initData(view: View, savedInstanceState: Bundle?) {
        ConfigComponent.getConfigController().loadConfig(object : ResultCallback<SConfigVO> {
            override fun onSuccess(vo: SConfigVO?) {
                wishAdapter.config = vo?.wishConfig
            }

            override fun onFailed() {

            }

        })
        orderHandups = MainTabActivity.mineWishHandupsOrder
        headerView?.updateOrderLabel(orderHandups)
        // A null stored value leaves the setting null, which hasValidWish treats as having no
        // wish.
        if (arrangeSetting == null) arrangeSetting =
            UserStorage.get("SPKeys_SP_WISH_SETTING") as ArrangeSetting?
        updateVisibility()
        wishAdapter.data.clear()
        footerView?.hideBottomStates()
        onRefresh(rv_refresh)

        // The show event carries a yes/no wish flag and the hand-up count, with the count
        // defaulting to 0 when null. It is sent only when a setting exists.
        arrangeSetting?.let {
            GrowingTracker.newEventBuilder(EventNames.wishHandsUpListShow)
                .addProperty(
                    ParamKeys.wishStatus,
                    if (it.wish?.isNotEmpty() == true) "是" else "否"
                )
                .addProperty(ParamKeys.handupList, "${it.wishFollowCount ?: 0}")
                .track2()
        }
    }

    /**
     * viewCreated keeps this from touching views before initView has run. Each time the page
     * becomes visible, the show event is sent again and the layout offsets are recomputed.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && viewCreated) {
            arrangeSetting?.let {
                GrowingTracker.newEventBuilder(EventNames.wishHandsUpListShow)
                    .addProperty(
                        ParamKeys.wishStatus,
                        if (it.wish?.isNotEmpty() == true) "是" else "否"
                    )
                    .addProperty(ParamKeys.handupList, "${it.wishFollowCount ?: 0}")
                    .track2()
            }
            onUserInfoUpdated()
        }
    }

    /**
     * The offsets depend on WishMyControlFragment.isTabSwitching(), so they are recomputed on
     * every resume.
     */
    override fun onResume() {
        super.onResume()
        onUserInfoUpdated()
    }

    override fun bindListeners() {
        wishAdapter.onItemChildClickListener = this
        wishAdapter.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { _, _, position ->
                    val item = wishAdapter.data[position]
                    // Opens the same user detail as the avatar tap, passing the current wish text
                    // and the hand-me-list entry path.
                    UserModule.sharedFlow().openUserDetailWithWish(
                        context,
                        item.userId,
                        4,
                        arrangeSetting?.wish,
                        EnterPathEnum.handMeList
                    )
                }
        // Binds countdowns to tv_select_fire_count_down in the rows. onDestroy clears them.
        countDownHelper.bind(rv_wish_list_content, wishAdapter)
        // The header update is dispatched to the main dispatcher before the header view is
        // touched.
        wishAdapter.onEmptyCallback = {
            GlobalScope.launch(Dispatchers.Main) {
                headerView?.updateEmptyState(true, footerView)
            }
        }

        // Reloads the current user before deciding. A positive denyWishTillDate shows the ban end
        // time, formatted with precision 5. A null user, a null date or a date of 0 opens
        // WishEditActivity for result with request code 234.
        emptyView?.findViewById<View>(R.id.tv_go_wish)?.setOnClickListener {
            UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
                override fun onSuccess(result: BaseUserVO?) {
                    super.onSuccess(result)
                    if ((result?.denyWishTillDate ?: -1) > 0) ToastUtils.showShort("你已经被禁止许愿，解除时间：" + DateUtils.formatDateByPrecision(
                        result?.denyWishTillDate ?: 0, 5
                    )) else WishEditActivity.startForResult(activity, 234, false)
                }
            })
        }
        // Stores the new order and goes through onPageShown, so the list scrolls to the top and
        // reloads with that order.
        headerView?.onOrderChanged = { order ->
            orderHandups = order
            onPageShown()
        }
        // A fetch runs only when the cursor is positive. At 0 (a refresh has reset the cursor) or
        // below 0 (the end was reached), nothing is requested. The footer's fire count is cleared
        // before each page.
        wishAdapter.setOnLoadMoreListener(
            BaseQuickAdapter.RequestLoadMoreListener {
                if (lastFetchTime > 0) {
                    footerView?.setFireCount(0)
                    loadWishList()
                }
            }, rv_wish_list_content
        )
    }

    private val countDownHelper = CountDownManager(R.id.tv_select_fire_count_down)

    override fun onDestroy() {
        super.onDestroy()
        countDownHelper.clear()
    }

    // 控制是否显示header和footer
    private fun updateVisibility() {
        // With a valid wish, the header and footer show and the header receives the setting.
        // Otherwise both hide, the empty view is enabled, and the rows are cleared so the empty
        // view appears.
        if (hasValidWish()) {
            headerView.show()
            footerView.show()
            wishAdapter.isUseEmpty(false)
            headerView?.arrangeSetting = arrangeSetting
            footerView?.hideBottomStates()
        } else {
            headerView.hide()
            footerView.hide()
            wishAdapter.isUseEmpty(true)
            wishAdapter.setNewData(null)
        }
    }

    /**
     * Resetting the cursor makes the next response replace the list. Bumping the generation makes
     * any request still in flight return early when it answers.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        lastFetchTime = 0
        loadGeneration++
        loadWishList()
    }

    private fun loadWishList() {
        // Captured once per request and compared on return, so only the newest refresh's chain of
        // pages updates the list.
        val generation = loadGeneration
        ArrangementModule.repository.getWishFollowList(lastFetchTime, orderHandups,
            object : ApiCallback<SWishFollowListVO>() {
                override fun onSuccess(result: SWishFollowListVO?) {
                    if (generation != loadGeneration) return
                    // Only a first-page response replaces the rows; later pages append. The unread
                    // count is reset to 0 and Broadcast_MESSAGE_CLEAN_WISH is sent only while this
                    // page is the visible one.
                    if (lastFetchTime == 0L) {
                        wishAdapter.setNewData(null)
                        if (userVisibleHint) {
                            UserStorage.put(
                                "SP_HANDSUP_COUNT_FOR_ME_UN_READ",
                                0
                            )
                            LocalBroadcasts.sendAction("Broadcast_MESSAGE_CLEAN_WISH")
                        }
                    }
                    footerView?.hideBottomStates()
                    // Zeroed first, so a null result leaves the count at 0 when the empty state
                    // and the footer read it.
                    this@WishHandsUpForMeFragment.firedCount = 0
                    if (result != null) {
                        result.items?.let {
                            // 去掉已在列表中的项再追加
                            it.removeAll(wishAdapter.data)
                            wishAdapter.addData(it)
                        }
                        // This is the next cursor. For example, time 1500 makes the next load-more
                        // send 1500, while time -1 makes onFinish end paging.
                        lastFetchTime = result.time
                        firedCount = result.firedFollowCount
                    }
                    // When no rows remain, the empty header also receives the fired count.
                    // Otherwise the header leaves its empty state.
                    if (wishAdapter.data.isNullOrEmpty()) {
                        headerView?.updateEmptyState(true, footerView, firedCount)

                    } else {
                        headerView?.updateEmptyState(false)
                    }
                }

                // Shows the server message if there is one. The header's empty state then follows
                // whatever rows are already shown.
                override fun onFailed(status: APIStatus?) {
                    status?.message?.let { showToast(it) }
                    if (wishAdapter.data.isNullOrEmpty()) {
                        headerView?.updateEmptyState(true, footerView)
                    } else {
                        headerView?.updateEmptyState(false)
                    }
                }

                // Settles the paging state and stops the pull indicator. Stale generations skip
                // this, because the newer request will do it.
                override fun onFinish() {
                    if (generation != loadGeneration) return
                    // When the end is reached, loadMoreEnd(true) is called. With 3 rows and
                    // firedCount 2, the end marker is hidden and the footer shows 2; with 3 rows
                    // and firedCount 0, the end marker shows. Otherwise loadMoreComplete lets the
                    // next load-more fire.
                    if (lastFetchTime < 0) {
                        wishAdapter.loadMoreEnd(true)
                        footerView?.setEndVisible(
                            wishAdapter.data.isNotEmptyList() && firedCount == 0)
                        if (wishAdapter.data.isNotEmptyList()) {
                            footerView?.setFireCount(firedCount)
                        }
                    } else {
                        wishAdapter.loadMoreComplete()
                    }
                    // Clears rows that arrived after the wish stopped being valid, so they do not
                    // show alongside the empty view.
                    if (!hasValidWish()) wishAdapter.setNewData(null)
                    rv_refresh?.finishRefresh()
                }

            })
    }

    /**
     * The loaded user only triggers the recomputation, which happens in the success callback. It
     * is skipped when the activity is missing or already destroyed.
     */
    override fun onUserInfoUpdated() {
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(result: BaseUserVO) {
                activity?.let {
                    if (it.isDestroyed) {
                        return@let
                    }
                    var statusBarHeight =
                        activity?.let { host -> ScreenUtils.getStatusBarHeight(host) } ?: AppUtils.dipToPx(
                            20f
                        )

                    var bottomPadding =
                        if (WishMyControlFragment.isTabSwitching()) AppUtils.dipToPx(10f) + AppUtils.dipToPx(
                            26f
                        ) else 0

                    var myWishHeaderTopHeight = AppUtils.dipToPx(85f)
                    val params = rv_refresh?.layoutParams as? ConstraintLayout.LayoutParams
                    // The top margin is status bar + 85dp, plus 36dp (10dp + 26dp) when
                    // WishMyControlFragment.isTabSwitching() is set. At density 3 with a 72px status
                    // bar: 72 + 255 + 108 = 435px. The title background is 10dp (30px) taller at
                    // 465px.
                    params?.topMargin = statusBarHeight + myWishHeaderTopHeight + bottomPadding
                    // Assigning layoutParams back makes the view re-layout with the new margin.
                    rv_refresh.layoutParams = params

                    iv_title_bg.layoutParams.height = (statusBarHeight + myWishHeaderTopHeight + bottomPadding +
                            AppUtils.dipToPx(10f)
                            )
                }
            }
        })
    }

    override fun onClick(view: View?) {
    }

    override fun onUserLoaded(user: BaseUserVO?) {
    }

    /**
     * Recomputes the offsets whatever the new visibility value is.
     */
    override fun onVisibilityChanged(boolean: Boolean) {
        onUserInfoUpdated()
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onReset() {
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        // The bounds check drops clicks whose position no longer indexes the data, for example
        // after a row was removed.
        if (position in 0 until wishAdapter.data.size) {
            val item = wishAdapter.data[position]
            when (view?.id) {
                // Tracks whether the head is custom and the album size (0 when the pictures are
                // null), then opens the user detail.
                R.id.icon_layout, R.id.wish_content_layout -> {
                    // 点击头像
                    GrowingTracker.newEventBuilder(EventNames.wishHandsUpAvatarClick)
                        .addProperty(
                            ParamKeys.customizeHead,
                            if (item.useSystemIcon == true) "是" else "否"
                        )
                        .addProperty(
                            ParamKeys.albumAmount,
                            "${item.userPics?.size ?: 0}"
                        )
                        .track2()
                    UserModule.sharedFlow().openUserDetailWithWish(
                        context,
                        item.userId,
                        4,
                        arrangeSetting?.wish,
                        EnterPathEnum.handMeList
                    )
                }
                R.id.ll_select_he -> {
                    // 点击选中对方
                    if (!item.chatDrawFlag) {
                        GrowingTracker.newEventBuilder(EventNames.wishHandsUpDrawClick)
                            .addProperty(
                                ParamKeys.customizeHead,
                                if (item.useSystemIcon == true) "是" else "否"
                            )
                            .addProperty(
                                ParamKeys.albumAmount,
                                "${item.userPics?.size ?: 0}"
                            )
                            .track2()
                        DialogUtils.showConfirmDialog(
                            activity, "",
                            "确定抽中${item.getGenderStr()}跟你实现愿望吗？${item.getGenderStr()}将会收到提醒哦",
                            "抽ta", "取消",
                            Consumer {

                                if (activity != null && it == EnumConfirmDialogButton.MIDDLE) {
                                    GrowingTracker.newEventBuilder(EventNames.wishHandsUpDrawConfirm)
                                        .track2()
                                    // The item's alias is force-unwrapped and throws here when
                                    // null; with no stored arrangeSetting, no alias is worn.
                                    ChatCheckUtil.instance.checkChatPermission(
                                        UserProfile(
                                            item.useAlias!!, arrangeSetting?.useAlias == true, item.userId,
                                            arrangeSetting?.wishId,
                                            arrangeSetting?.wish,
                                            item.gender, item.name
                                        ), ChatTypeEnum.wishFollowDraw,
                                        activity!!,
                                        object : ChatCheckUtil.ChatCheckListener{
                                            override fun onRejected() {

                                            }

                                            // Flips chatDrawFlag. When it becomes true,
                                            // fireRestTime is zeroed and the chat view replaces
                                            // the select view. notifyDataSetChanged then rebinds
                                            // every row from the updated items.
                                            override fun onChatStarted(conversationOpened: Boolean) {
                                                val chatView = adapter.getViewByPosition(
                                                    position.toAdapterPosition(),
                                                    R.id.cl_select_chat
                                                )
                                                val selectView = adapter.getViewByPosition(
                                                    position.toAdapterPosition(),
                                                    R.id.ll_select_he
                                                )
                                                item.chatDrawFlag = !item.chatDrawFlag
                                                if(item.chatDrawFlag){
                                                    item.fireRestTime = 0
                                                    selectView.hide()
                                                    chatView.show()
                                                }else{
                                                    selectView.show()
                                                    chatView.hide()
                                                }
                                                adapter.notifyDataSetChanged()
                                            }
                                        }
                                    )
                                }
                            })
                    }
                }
                // Builds the same profile as the draw flow, but both listener callbacks are empty,
                // so no row state changes here.
                R.id.fl_select_chat -> {
                    // 聊天
                    ChatCheckUtil.instance.checkChatPermission(
                        UserProfile(
                            item.useAlias!!, arrangeSetting?.useAlias == true,
                            item.userId,
                            arrangeSetting?.wishId,
                            arrangeSetting?.wish,
                            item.gender, item.name
                        ), ChatTypeEnum.wishFollowDraw,
                        activity!!,
                        object : ChatCheckUtil.ChatCheckListener {
                            override fun onRejected() {

                            }

                            override fun onChatStarted(conversationOpened: Boolean) {

                            }


                        }
                    )
                }
                R.id.fl_select_chat_del -> {
                    // 删除
                    GrowingTracker.newEventBuilder(EventNames.wishHandsUpDeleteClick)
                        .track2()
                    // Only the MIDDLE button deletes. A null userId shows a data error toast
                    // instead of sending a request.
                    DialogUtils.showConfirmDialog(
                        activity, "",
                        "确定删除这条举手记录吗？",
                        "确定删除", "取消",
                        Consumer {
                            if (it == EnumConfirmDialogButton.MIDDLE) {
                                if (item.userId != null) {
                                    ArrangementModule.repository
                                        .deleteWishFollower(
                                            item.userId ?: "",
                                            object : ApiCallback<CommonResult>() {
                                                override fun onSuccess(result: CommonResult?) {
                                                    super.onSuccess(result)
                                                    showToast("删除成功")
                                                    // Removes the row holding this item, if still
                                                    // present, and shows the empty header when that was
                                                    // the last row.
                                                    val index = wishAdapter.data.indexOf(item)
                                                    // Looks up the index again instead of trusting
                                                    // position, because rows may have shifted while the
                                                    // request was in flight.
                                                    if (index >= 0) adapter.remove(index)
                                                    if (adapter.data.isNullOrEmpty()) {
                                                        headerView?.updateEmptyState(
                                                            true,
                                                            footerView
                                                        )
                                                    }
                                                }

                                                override fun onFailed(status: APIStatus?) {
                                                    super.onFailed(status)
                                                    showToast(status?.message)
                                                }
                                            })
                                } else {
                                    showToast("数据异常，请重试")
                                }
                            }
                        })
                }
                R.id.tv_no_photo_apply -> {
                    // 申请照片
                    if (!item.hasViewPermission()) {
                        // An applyState of "1" or "0" counts as waiting. The dialog shows in both
                        // cases, but a request is sent only when not waiting.
                        val isWaitingResponse =
                            item.applyState == "1" || item.applyState == "0"
                        context?.let {
                            ChatDialogs.showPostRealApply(isWaitingResponse, item.isFemale(), it)
                        }
                        if (!isWaitingResponse) {
                            GrowingTracker.newEventBuilder(EventNames.wishHandsUpApplyAlbum)
                                .track2()
                            adapter.getViewByPosition(position.toAdapterPosition(), R.id.tv_no_photo_apply)?.let {
                                (it as? TextView)?.text = "已申请"
                            }
                            // Marked as applied before the request is sent. A failure sets
                            // applyState to "-2" and redraws, so the row reflects the rejection.
                            item.applyState = "0"
                            UserModule.sharedController().createApplyView(item.userId!!.toLong(),
                                    object : ApiCallback<CommonResult>() {
                                        override fun onSuccess(result: CommonResult?) {
                                            super.onSuccess(result)
                                            adapter.notifyDataSetChanged()
                                        }

                                        override fun onFailed(status: APIStatus) {
                                            super.onFailed(status)
                                            ToastUtils.showShort(status.message)
                                            item.applyState = "-2"
                                            adapter.notifyDataSetChanged()
                                        }
                                    })
                        }

                    } else if (item.userPics.isNullOrEmpty()) {
                        context?.let {
                            ChatDialogs.showPostTruthBeg(item.hasApplyTruth, item.isFemale(), it)
                        }
                        if (!item.hasApplyTruth) { // 未申请过真相时才发起申请
                            GrowingTracker.newEventBuilder(EventNames.wishHandsUpApplyTruth)
                                .track2()
                            adapter.getViewByPosition(position.toAdapterPosition(), R.id.tv_no_photo_apply)?.let {
                                (it as? TextView)?.text = "等真相"
                            }
                            // Set before the request; a failure sets it back to false and redraws
                            // so the request can be tried again.
                            item.hasApplyTruth = true
                            UserModule.sharedController().submitBegTruth(item.userId, object : ApiCallback<CommonResult>() {
                                override fun onSuccess(result: CommonResult?) {
                                    super.onSuccess(result)
                                    adapter.notifyDataSetChanged()
                                }

                                override fun onFailed(status: APIStatus?) {
                                    if (status != null) ToastUtils.showShort(status.message)
                                    item.hasApplyTruth = false
                                    adapter.notifyDataSetChanged()
                                }

                            })
                        }
                    }
                }
            }
        }
    }


    override fun onReceiveBroadcast(action: String?, intent: Intent?) {
        when (action) {
            "WISH_SETTING_ON_CHANGE" -> {
                (intent?.getSerializableExtra("WISH_SETTING_ON_CHANGE") as? ArrangeSetting)?.let {
                    arrangeSetting = it
                    updateVisibility()
                }
            }

            UserActionConstants.BROADCAST_REFRESH_USER_ALBUM -> {
                intent?.let {
                    if (it.hasExtra(UserActionConstants.EXTRA_PHOTO_ID) && it.getSerializableExtra(
                            UserActionConstants.EXTRA_PHOTO_ID
                        ) != null
                    ) {
                        val photoId = it.getStringExtra(UserActionConstants.EXTRA_PHOTO_ID)
                        // Marks every picture across all rows whose id matches as fired. Only the
                        // nested image list of a row that holds a match is rebound.
                        for (i in 0 until wishAdapter.data.size) {
                            val item = wishAdapter.data[i]
                            item.userPics?.let { pics ->
                                for (wishPhotoVO in pics) {
                                    if (wishPhotoVO.id == photoId) {
                                        wishPhotoVO.fired = true
                                        val recyclerView =
                                            wishAdapter.getViewByPosition(
                                                i.toAdapterPosition(),
                                                R.id.rv_image_list
                                            ) as? RecyclerView
                                        recyclerView?.adapter?.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    }
                }
            }

            "Broadcast_WISH_REFRESH" -> {
                // Opens the user's card and finishes the host activity.
                ArrangementModule.navigator.openMyCard(activity)
                activity?.finish()
            }

            "Broadcast_WISH_DELETE" ->{
                // Reloads through the refresh layout, which ends in onRefresh.
                rv_refresh.autoRefresh()
            }
            else -> {
                // Actions not handled above go to the base class.
                super.onReceiveBroadcast(action, intent)
            }
        }
    }

    /**
     * Lists the same four actions that onReceiveBroadcast handles explicitly.
     */
    override fun getReceiverActions(): Array<String> {
        return arrayOf(
            "WISH_SETTING_ON_CHANGE",
            UserActionConstants.BROADCAST_REFRESH_USER_ALBUM,
            "Broadcast_WISH_REFRESH",
            "Broadcast_WISH_DELETE"
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {

    }

    companion object {
        /**
         * Gives the fragment an empty arguments bundle.
         */
        fun createInstance(): WishHandsUpForMeFragment {
            return WishHandsUpForMeFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * Converts a data index to an adapter position by adding the header count. With one header,
     * data index 2 becomes adapter position 3.
     */
    private fun Int.toAdapterPosition(): Int {
        return this + wishAdapter.headerLayoutCount
    }


    /**
     * Created along with the fragment, so it already exists when initView binds it.
     */
    private val wishAdapter: HandsUpWishAdapter = HandsUpWishAdapter()
    /**
     * 有心愿且心愿剩余时间不为 0 时才显示举手列表
     */
    private fun hasValidWish(): Boolean {
        // A null wishFireRestTime is not equal to 0L, so a non-empty wish with no rest time still
        // counts as valid. A rest time of exactly 0 hides the list.
        return arrangeSetting?.wish.isNotEmpty() && arrangeSetting?.wishFireRestTime != 0L
    }
}
