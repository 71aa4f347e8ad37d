/*
 * Shows the signed-in user's own wish card: the wish text, a burn countdown, photos and doodles,
 * and actions on the current page. Wish settings arrive only through the WISH_SETTING_ON_CHANGE
 * broadcast, which stores arrangeSetting and calls loadWishCard. loadWishCard fetches the current
 * user, builds a WishCardParm and either creates the WishCardPresenter on fl_mask or passes it the
 * new params, reloading only when the item set changed. A Timer drives the burn countdown on the
 * main thread, and at zero playFireAnimation clears the wish and broadcasts a delete. Click
 * actions such as real-person tagging and cancelling burn-after-reading call the server and then
 * reload the card.
 */
package club.brivoza.app.arrangement.ui.fragment.my

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import club.brivoza.app.R
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.WishCardHelper
import club.brivoza.app.arrangement.WishCardPageItem
import club.brivoza.app.arrangement.WishCardPresenter
import club.brivoza.app.arrangement.WishCardPresenter.WishCardListener
import club.brivoza.app.arrangement.adapter.CountDownManager
import club.brivoza.app.arrangement.model.entity.WishDoodle
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.arrangement.ui.activity.AnonymousShowMomentActivity
import club.brivoza.app.arrangement.ui.activity.WishEditActivity
import club.brivoza.app.arrangement.ui.view.FireLayout
import club.brivoza.app.club.ui.callback.ClubUserCallback
import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.tracking.ParamKeys
import club.brivoza.app.moment.ui.activity.UserMomentListActivity
import club.brivoza.app.ui.dialog.ChatDialogs
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.ui.dialog.UserLimitDialogs
import club.brivoza.app.usercenter.UserCenterProvider
import club.brivoza.app.usercenter.model.entity.EnterPathEnum
import club.brivoza.app.usercenter.ui.activity.CertRealActivity
import club.brivoza.app.usercenter.ui.badge.UploadAvatarDialog
import club.brivoza.app.utils.ConfirmDialog
import club.brivoza.app.utils.DateUtils
import club.brivoza.app.utils.UserStorage
import club.brivoza.app.utils.hide
import club.brivoza.app.utils.isNotEmpty
import club.brivoza.app.utils.setVisible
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
import com.orhanobut.hawk.Hawk
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.fragment_wish_my_card.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 我的卡片
 */
class WishMyCardFragment : BaseFragment(), View.OnClickListener, ClubUserCallback {

    /**
     * Set only from the WISH_SETTING_ON_CHANGE broadcast payload. While it is null, loadWishCard
     * does nothing, so the card stays empty.
     */
    private var arrangeSetting: ArrangeSetting? = null
    /**
     * Snapshot built on every successful loadWishCard pass. Before it is replaced, its counts,
     * photo ids and useSystemIcon are compared with the fresh data to decide between the
     * presenter's reload and bindCard.
     */
    var wishCardParm: WishCardParm? = null
    var listener: WishCardListener? = null
    /**
     * Created on the first successful load and bound to fl_mask. Later loads only hand it the new
     * WishCardParm.
     */
    var wishCardHelper: WishCardPresenter? = null
    var userVO: BaseUserVO? = null
    /**
     * Set true by the refresh and delete broadcasts. Set false by new settings or by tapping the
     * secret-location tip. onResume calls loadWishCard only while it is false.
     */
    private var needRefresh = false
    /**
     * Becomes true after the first full load. Before that, the pic-tips event is tracked on each
     * load, and a failed settings broadcast finishes the host activity.
     */
    var isLoaded = false
    /**
     * Held in milliseconds. Each tick subtracts the real time elapsed since lastTickTime, so a
     * late timer tick does not make the displayed time drift.
     */
    private var fireRestTime = 0L // 剩余燃烧时间
    private var lastTickTime = 0L // 上次计时的时间
    /**
     * Non-null only while a countdown runs. It is cancelled and cleared on pause, on destroy, when
     * the wish has already expired, and when the count reaches zero. tickCountdown ignores ticks
     * once it is null.
     */
    private var countdownTimer: Timer? = null
    /**
     * Drawable ids of the fire animation, loaded from CountDownManager on the first playback and
     * reused afterwards.
     */
    var animFrames: IntArray?=null
    /**
     * Progress dialog from UploadAvatarDialog. It is created once in checkRealCertDialog, reused,
     * and cancelled when a tag request finishes and on destroy.
     */
    var dialog: Dialog? = null
    private val resumeAction: () -> Unit = { onResume() }

    override fun getLayoutId(): Int {
        return R.layout.fragment_wish_my_card
    }

    override fun initView(view: View) {
        title.text="我的卡片"
    }

    /**
     * Every view here goes through onClick. handsup_btn is not listed because loadWishCard gives
     * it its own click listener.
     */
    override fun bindListeners() {
        secret_location_tips.setOnClickListener(this)
        my_handsup_btn.setOnClickListener(this)
        iv_wish_recommend_mute_from_photo.setOnClickListener(this)
        tv_wish_recommend_album_status_null_apply.setOnClickListener(this)
        ll_wish_my_card_edit_wish.setOnClickListener(this)
        ll_wish_my_card_edit_album.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        fl_my_card_wish_text.setOnClickListener(this)
        ll_bottom_button_wish.setOnClickListener(this)
        ll_self_tag_paste.setOnClickListener(this)
        ll_reset_fire.setOnClickListener(this)
        tv_wish_recommend_user_name.setOnClickListener(this)
        iv_wish_recommend_user_icon.setOnClickListener(this)
        wish_moment_pics_layout.setOnClickListener(this)
        cl_like_num.setOnClickListener(this)
    }

    /**
     * onFragmentShow here is matched by onFragmentHide in both settings broadcast handlers.
     * Broadcast_WISH_REFRESH is also one of this fragment's own receiver actions, where it sets
     * needRefresh and updates the badge.
     */
    override fun initData(view: View, savedInstanceState: Bundle?) {
        onFragmentShow()
        LocalBroadcasts.sendAction("Broadcast_WISH_REFRESH")
        updateHandsUpBadge()
    }
    /**
     * When the page becomes visible, this runs the full onResume path. When it becomes hidden,
     * only the presenter is paused and the countdown timer keeps running.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            onResume()
        } else {
            wishCardHelper?.onPause()
        }
    }

    /**
     * Stopping the timer here means the countdown restarts only when a later loadWishCard finds
     * burn time left.
     */
    override fun onPause() {
        super.onPause()
        wishCardHelper?.onPause()
        countdownTimer?.cancel()
        countdownTimer = null
    }

    /**
     * wishFollowCount is refreshed from storage before loading, so the WishCardParm built in
     * loadWishCard carries the current follow count. loadUserInfo runs whether or not the card is
     * loaded.
     */
    override fun onResume() {
        super.onResume()
        arrangeSetting?.apply {
            wishFollowCount = UserStorage.getOrDefault("SP_HANDSUP_COUNT_FOR_ME_4050", 0).toString()
        }
        if (!needRefresh) {
            loadWishCard()
        }
        loadUserInfo()
    }


    /**
     * Clearing the listener field does not detach the listener the presenter already holds. The
     * timer and the progress dialog are stopped here.
     */
    override fun onDestroy() {
        super.onDestroy()
        listener = null
        countdownTimer?.cancel()
        countdownTimer = null
        dialog?.cancel()
    }

    /**
     * For request 235 with a result, the openAlias flag is sent to the server and a refresh is
     * broadcast only on success. Without a result, the refresh is broadcast straight away. Every
     * other request code goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode){
            235 ->{
                if (data != null) {
                    val enable = data.getBooleanExtra("openAlias", false)
                    ArrangementModule.repository.updateUseAlias(enable,object :ApiCallback<CommonResult>(){
                        override fun onSuccess(result: CommonResult?) {
                            super.onSuccess(result)
                            LocalBroadcasts.sendAction("Broadcast_WISH_REFRESH")
                        }
                    })
                } else {
                    LocalBroadcasts.sendAction("Broadcast_WISH_REFRESH")
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * These are the actions handled in onReceiveBroadcast. Any other action falls through to the
     * superclass there.
     */
    override fun getReceiverActions(): Array<String>? {
        return arrayOf(
                "WISH_SETTING_ON_CHANGE",
                "Broadcast_WISH_REFRESH",
                "Broadcast_MESSAGE_CLEAN_WISH",
                "WISH_SETTING_ON_CHANGE_FAILED",
                "Broadcast_MESSAGE_NEW_WISH_HAND",
                "Broadcast_WISH_DELETE"
        )
    }

    /**
     * The settings-change action is the only place arrangeSetting is assigned. The refresh, delete
     * and message actions only update needRefresh and the badge; none of them reloads the card
     * here.
     */
    override fun onReceiveBroadcast(action: String?, data: Intent?) {
        when (action) {
            "WISH_SETTING_ON_CHANGE" -> {
                onFragmentHide()
                // 网络加载成功
                (data?.getSerializableExtra("WISH_SETTING_ON_CHANGE") as? ArrangeSetting)?.let {
                    // cl_content must be visible for layoutListener to align the user info once
                    // loading finishes.
                    cl_content.show()
                    arrangeSetting = it
                    needRefresh = false
                    loadWishCard()
                }
            }
            "WISH_SETTING_ON_CHANGE_FAILED" -> {
                onFragmentHide()
                // 网络加载失败
                (data?.getSerializableExtra("WISH_SETTING_ON_CHANGE_FAILED") as? APIStatus)?.let {
                    showToast(it.message)
                    // A failed settings load before any successful load leaves nothing to show, so
                    // the host activity is closed. After a successful load, only the toast is
                    // shown.
                    if (!isLoaded) {
                        getActivity()?.finish()
                    }
                }
            }
            "Broadcast_WISH_REFRESH" -> {
                needRefresh = true
                updateHandsUpBadge()
            }
            "Broadcast_MESSAGE_NEW_WISH_HAND" -> {
                updateHandsUpBadge()
            }
            "Broadcast_MESSAGE_CLEAN_WISH" -> {
                updateHandsUpBadge()
            }
            "Broadcast_WISH_DELETE" -> {
                needRefresh = true
                updateHandsUpBadge()
            }
            else -> super.onReceiveBroadcast(action, data)
        }
    }

    /**
     * Reads the unread hands-up count from storage. For example, 150 shows "99+", 7 shows "7", and
     * 0 or below hides the dot.
     */
    private fun updateHandsUpBadge() {
        val count = UserStorage.getOrDefault("SP_HANDSUP_COUNT_FOR_ME_UN_READ", 0)
        if (count > 0) {
            hands_up_red_point.visibility = View.VISIBLE
            hands_up_red_point.text = if (count > 99) "99+" else "$count"
        } else {
            hands_up_red_point.visibility = View.GONE

        }

    }


    /**
     * Does nothing while arrangeSetting is null. Otherwise it loads the current user
     * asynchronously, and all UI work happens in the callback. The local copy is used for the null
     * check and wishJoinTypes; every other read uses the live field, which a later broadcast may
     * have replaced.
     */
    private fun loadWishCard() {
        val _arrangeSetting = arrangeSetting
        if (_arrangeSetting != null) {
            val fragment = this
            UserModule.sharedController().loadCurrentUser(object:ApiCallback<BaseUserVO>(){
                override fun onSuccess(userVO: BaseUserVO?) {
                    super.onSuccess(userVO)
                    // The callback can arrive after the view is destroyed. The synthetic view
                    // properties used below need a live view, so the callback stops here.
                    if (fragment.view == null) return
                    fragment.userVO = userVO

                    // Added on each load. The listener removes itself after the first layout in
                    // which cl_content is visible, so alignment runs once per load.
                    this@WishMyCardFragment.cl_content.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

                    // 图片规范提示
                    if (!isLoaded) {
                        val tips = if (arrangeSetting?.picTips.isNullOrEmpty()) "无" else arrangeSetting?.picTips
                        GrowingTracker.newEventBuilder(EventNames.wishPicTips)
                                .addProperty(ParamKeys.tips, tips)
                                .track2()
                    }

                    // 头像提示
                    if (userVO?.hasSecretLocation() == true) {
                        tv_wish_my_card_tips.hide()
                        secret_location_tips.show()
                    } else {
                        secret_location_tips.hide()

                        //头像logo提示
                        if ((arrangeSetting?.picTipsStyle ?: 1) == 1) {
                            tv_wish_my_card_tips.setCompoundDrawablesWithIntrinsicBounds(activity?.let { ContextCompat.getDrawable(it, R.drawable.ic_infocircle_r) }, null, null, null)
                            tv_wish_my_card_tips.setTextColor(Color.WHITE)
                        } else {
                            tv_wish_my_card_tips.setCompoundDrawablesWithIntrinsicBounds(activity?.let { ContextCompat.getDrawable(it, R.drawable.ic_infocircle_red) }, null, null, null)
                            tv_wish_my_card_tips.setTextColor(Color.parseColor("#FFA298"))
                        }
                        if (arrangeSetting?.picTips != null) {
                            tv_wish_my_card_tips.show()
                            tv_wish_my_card_tips.text = arrangeSetting?.picTips
                        } else {
                            tv_wish_my_card_tips.hide()
                        }
                    }

                    val useAlias = arrangeSetting?.useAlias == true
                    // With an alias, the setting's own useSystemIcon flag decides. Otherwise the
                    // user's flag decides, and a null user counts as false.
                    val useSystemIcon = if (useAlias) arrangeSetting?.useSystemIcon == true else (userVO != null && userVO.useSystemIcon == true)
                    val anonymousAlbums = arrangeSetting?.anonymousAlbums
                    val showIcon = arrangeSetting?.getShowIcon()
                    val showIconGif = arrangeSetting?.getShowIconGif()
                    val showIconVideo = arrangeSetting?.getShowIconVideo()
                    var doodleList = getActiveWishDoodles()
                    // With an alias this is always true. Without one, it is true unless the user's
                    // viewPrivacy is exactly true.
                    val onlyFollow = if (useAlias) {
                        true
                    } else {
                        userVO?.viewPrivacy != true
                    }
                    // With an alias, the anonymous albums are used through a safe cast, which
                    // yields null if the list is not an ArrayList. Otherwise the setting's pics
                    // are used.
                    var imgList = if (useAlias) anonymousAlbums as? ArrayList<SUserImageVO> else arrangeSetting?.pics
                    val dataTime = arrangeSetting?._getDataTime ?: 0L
                    // Item count of the card, computed from the wish state, the burn time and the
                    // doodle and photo counts. It is compared with the previous WishCardParm to
                    // detect a changed layout.
                    val photoAndDoodlesCount = WishCardHelper.calcItemCount(
                            isWishActiveSelf(),
                            useAlias,
                            getActiveFireRestTime(),
                            doodleList?.size ?: 0, imgList?.size ?: 0, onlyFollow, useSystemIcon)
                    // needReload becomes true when the item count or the doodle count differs from
                    // the previous WishCardParm. The checks below add more cases.
                    var needReload = (wishCardParm?.photoAndDoodlesCount ?: 0) != photoAndDoodlesCount
                    needReload = needReload || (wishCardParm?.wishDoodles?.size
                            ?: 0) != (doodleList?.size ?: 0)
                    // Only for lists of equal size, ids are compared index by index. For example,
                    // previous ids [a, b] and new ids [b, a] give totalCount 2, which forces a
                    // reload.
                    if (wishCardParm?.photoList != null && imgList != null && wishCardParm?.photoList?.size == imgList.size) {
                        var totalCount = 0
                        for (i in wishCardParm?.photoList!!.indices) {
                            if (wishCardParm?.photoList!![i].id != imgList[i].id) {
                                totalCount++
                            }
                        }
                        if (totalCount > 0) {
                            needReload = true
                        }
                    }
                    // An empty card, with no photos and no doodles, reloads on the first build or
                    // whenever useSystemIcon flips, because the placeholder icon is then the only
                    // content.
                    if ((imgList?.size ?: 0) == 0 && (doodleList?.size ?: 0) == 0 && (wishCardParm == null || wishCardParm?.useSystemIcon != useSystemIcon)) {
                        needReload = true
                    }
                    tv_wish_content.text = getActiveWishText()

                    ll_bottom_button.setVisible(isWishActiveSelf())
                    ll_bottom_button_wish.setVisible(!isWishActiveSelf())
                    fl_my_card_wish_text.show()
                    // Resets the clip ratio to 1 in case a previous fire animation left the text
                    // partly clipped.
                    fl_my_card_wish_text.setClipRatio(1f)
                    layout_wish_fire.setVisible(getActiveFireRestTime() > 0)
                    val now = System.currentTimeMillis()
                    // wishFireRestTime is counted from the settings' data time. For example, a
                    // rest time of 3,600,000 ms with data fetched 600,000 ms ago leaves 3,000,000
                    // ms, and the countdown shows 00:50:00.
                    if (getActiveFireRestTime() > 0 && isWishActiveSelf()) {
                        val leftTime =getActiveFireRestTime() - (now - (arrangeSetting?._getDataTime
                                ?: 0L))
                        if (leftTime > 0) {
                            startCountdown(leftTime)
                        } else {
                            tv_wish_content.text = ""
                            layout_wish_fire.hide()
                            ll_bottom_button.hide()
                            ll_bottom_button_wish.show()
                            countdownTimer?.cancel()
                            countdownTimer = null
                        }
                    } else {
                        countdownTimer?.cancel()
                        countdownTimer = null
                    }
                    // Positional constructor. The display name is the custom alias name, else the
                    // random alias name, else the user's showName. The cert string is chosen in
                    // priority order: sugar, then icon, then real, then uncert.
                    wishCardParm = WishCardParm(useSystemIcon
                            , showIcon, showIconGif, showIconVideo, isWishActiveSelf(), onlyFollow, "-2", userVO?.age, "在线", useAlias, userVO?.isFemale == true, arrangeSetting?.wishFollowCount, arrangeSetting?.wishHot == true, photoAndDoodlesCount
                            , arrangeSetting?.distance, if (useAlias) {
                        if (arrangeSetting?.customAlias != null) {
                            arrangeSetting?.customAlias?.name ?: ""
                        } else {
                            arrangeSetting?.randomAlias?.name ?: ""
                        }
                    } else {
                        userVO?.showName ?: ""
                    }, userVO?.momentPraiseCount?.toInt() ?: 0, userVO?.genderStr()
                            ?: "", false, getActiveFireRestTime(), imgList, doodleList
                            , if (userVO?.hasSugarPermission() == true) "sugar_cert" else if (userVO?.hasIconCert() == true) "icon_cert" else if (userVO?.hasRealCert() == true) "real_cert" else "uncert", userVO?.id
                            ?: "", dataTime, arrangeSetting?.momentAlbums, userVO?.height, userVO?.weight, userVO?.activeLocation, userVO?.career, userVO?.school2?.getHighestOne(), userVO?.labels)
                    // A new listener object is built on each load, but setListener is only called
                    // when the presenter is first created.
                    listener = object : WishCardListener {
                        // The wish text's y position before it is pushed down, restored when the
                        // fire overlay comes back.
                        var savedY = 0f
                        override fun onPageChanged(position: Int, fromLongPress: Boolean) {
                            updatePage(position)
                        }

                        override fun onPageSwitchCancelled() {
                        }

                        // On dismiss, the tag and burn row is hidden and the wish text slides 65dp
                        // down over 200 ms. Otherwise the row is shown and the text slides back to
                        // savedY.
                        override fun onFireToggled(isDismiss: Boolean) {
                            if (isDismiss) {
                                ll_wish_my_card_selfTag_and_burn.hide()
                                savedY = fl_my_card_wish_text.y
                                fl_my_card_wish_text.animate().y(fl_my_card_wish_text.y + AppUtils.dipToPxFloat(65f)).setDuration(200).start()
                            } else {
                                ll_wish_my_card_selfTag_and_burn.show()
                                fl_my_card_wish_text.animate().y(savedY)
                            }
                        }
                    }

                    // The presenter is created and bound once. Later passes only replace its
                    // params, so the page position and bindings persist across reloads.
                    if (wishCardHelper == null && wishCardParm != null) {
                        wishCardHelper = WishCardPresenter(wishCardParm!!)
                        wishCardHelper?.bindView(fl_mask)
                        wishCardHelper?.setListener(listener)
                    } else {
                        wishCardHelper?.setWishCardParam(wishCardParm!!)
                    }
                    // needReload chooses between the presenter's reload(0), used when the item set
                    // changed, and bindCard for the same set of items.
                    if (needReload) {
                        wishCardHelper?.reload(0)
                    } else {
                        wishCardHelper?.bindCard()
                    }
                    wishCardHelper?.onResume()
                    // Keeps the reset-fire and self-tag buttons in step with the page the
                    // presenter is on after the reload.
                    updatePage(wishCardHelper?.pageIndex ?: 0)
                    isLoaded = true
                    // The hands-up button is shown only for an active wish. Its icon and
                    // explanatory dialog depend on whether the join types include "chat".
                    if (wishCardParm?.useWish == true) {
                        handsup_btn.visibility = View.VISIBLE
                        if (_arrangeSetting.wishJoinTypes?.contains("chat") == true) {
                            handsup_btn.setImageResource(R.drawable.btn_chat_50px)
                            handsup_btn.setOnClickListener {
                                val dialog = ConfirmDialog.create(activity)
                                        .setMessage("满足你的私聊条件的用户可以通过愿望私聊你")
                                        .setConfirmButton("知道了", null)
                                dialog.show()
                            }
                        } else {
                            handsup_btn.setImageResource(R.drawable.btn_handsup_50px)
                            handsup_btn.setOnClickListener {
                                val dialog = ConfirmDialog.create(activity)
                                        .setMessage("其他人可以通过举手表示愿意为你实现愿望")
                                        .setConfirmButton("知道了", null)
                                dialog.show()
                            }
                        }
                    } else {
                        handsup_btn.visibility = View.GONE
                    }

                }
            })


        }
    }

    /**
     * Tracks the profile tap for both cases, but opens the detail page only when the card is not
     * shown under an alias.
     */
    private fun openUserProfile(wishCardParam: WishCardParm?, context: Context?) {
        if (wishCardParam != null && context != null) {
            GrowingTracker.newEventBuilder(EventNames.wishCardProfile)
                    .setTargetSex(wishCardParam.isFemale)
                    .track2()
            if (!wishCardParam.useAlias) {
                UserModule.sharedFlow().openUserDetailWithWish(context, wishCardParam.userId, 3, arrangeSetting?.wish, EnterPathEnum.wishCard)
            }
        }
    }

    /**
     * Requests the current user. The success callback ignores the result.
     */
    private fun loadUserInfo() {
        UserModule.sharedController().loadCurrentUser(object:ApiCallback<BaseUserVO>(){
            override fun onSuccess(user: BaseUserVO) {
            }
        })
    }

    /**
     * Does not call the superclass, so nothing is written to outState.
     */
    override fun onSaveInstanceState(outState: Bundle) {}

    /**
     * Dispatches by view identity. The first matching branch wins and every branch ends the
     * method.
     */
    override fun onClick(v: View) {
        if (v === secret_location_tips) {
            // Clearing needRefresh makes onResume reload the card when the user returns from the
            // stealth settings.
            needRefresh = false
            UserModule.sharedFlow().openStealthSetting(context, true)
        } else if (v === my_handsup_btn) {
            WishCardHelper.openHandsUpForMe(activity)
        } else if (v === iv_back) {
            activity?.finish()
        } else if (v === fl_my_card_wish_text || v === ll_wish_my_card_edit_wish || v === ll_bottom_button_wish) {
            arrangeSetting?.apply {
                GrowingTracker.newEventBuilder(EventNames.wishTextClick)
                        .addProperty(ParamKeys.wishStatus, if (wish != null && wish.isNotEmpty()) "是" else "否")
                        .track2()
            }

            // A positive denyWishTillDate means wishing is banned until that time. A null value
            // counts as -1 and allows editing.
            if ((userVO?.denyWishTillDate ?: -1L) > 0L) { // 封禁中
                showToast("你已经被禁止许愿，解除时间：${DateUtils.formatDateByPrecision(userVO?.denyWishTillDate ?: 0L, 5)}")
                return
            }

            // Opens the wish editor with request code 234.
            WishEditActivity.startForResult(activity, 234, false)
        } else if (v == ll_wish_my_card_edit_album) {
            GrowingTracker.newEventBuilder(EventNames.wishAlbumEdit).track2()
            // Despite the view name, this asks whether to delete the wish. Only the MIDDLE button
            // result calls ChatDialogs.deleteWish.
            DialogUtils.showConfirmDialog(activity, "", "确定删除这个愿望吗？", "确定删除", "取消", Consumer<Any> {
                val button = it as EnumConfirmDialogButton
                if (button == EnumConfirmDialogButton.MIDDLE) {
                    ChatDialogs.deleteWish(activity)
                }
            })
        } else if (v === tv_wish_recommend_user_name || v === iv_wish_recommend_user_icon) {
            if (wishCardParm?.useAlias == true) {
                showToast("这是你的马甲")
            } else {
                openUserProfile(wishCardParm, activity)
            }
        } else if (v === cl_like_num || v === wish_moment_pics_layout) {
            // Under an alias, the anonymous moments page opens. With view permission, the moment
            // list opens. Otherwise the user's detail page opens.
            if (wishCardParm?.useAlias == true) {
                activity?.let {
                    AnonymousShowMomentActivity.start(it, wishCardParm?.userId ?: "", wishCardParm?.isFemale == true, true, true)
                }
            } else if (wishCardParm?.hasViewPermission == true) {
                activity?.let {
                    UserMomentListActivity.start(it, wishCardParm?.userId ?: "", false)
                }
            } else {
                UserModule.sharedFlow().openUserDetailWithWish(context, wishCardParm?.userId ?: "", 3, arrangeSetting?.wish, EnterPathEnum.wishCard)
            }
        } else if (v === iv_wish_recommend_mute_from_photo) {
            // The stored mute flag defaults to true, so the first tap stores and applies false
            // (unmuted). Each later tap flips it again.
            val new_mute = !Hawk.get("SPKeys_SP_WISH_VIDEO_MUTE", true)
            Hawk.put("SPKeys_SP_WISH_VIDEO_MUTE", new_mute)
            wishCardHelper?.setVideoMuted(new_mute)
        } else if (v === ll_self_tag_paste) {
            GrowingTracker.newEventBuilder(EventNames.wishSelfTagPaste).track2()
            // The intro dialog is shown only once: the flag is stored right after showing,
            // whatever the user picks. Later taps go straight to the real-cert check.
            if (!Hawk.contains("SP_IMAGE_CAPTURE_DIALOG")) {
                ConfirmDialog.create(activity)
                        .setIcon(R.drawable.img_oneselfidentification_tip)
                        .setMessage("将与你的真人识别对比，对比一致则会为此照片贴上【本人】标识")
                        .setConfirmButton("马上开始", object : ConfirmDialog.DialogButtonListener {
                            override fun onButtonClick(view: View, which: String, dialog: ConfirmDialog): Boolean {
                                checkRealCertDialog()
                                return true
                            }
                        })
                        .show()
                Hawk.put("SP_IMAGE_CAPTURE_DIALOG", true)
            } else {
                checkRealCertDialog()
            }
        } else if (v === ll_reset_fire) {
            // This click always passes mode "fire", so the dialog offers to cancel
            // burn-after-reading.
            confirmPhotoAction("fire")
        }

    }

    override fun onUserLoaded(userVO: BaseUserVO?) {

    }

    /**
     * Each visibility change triggers a fresh current-user request.
     */
    override fun onVisibilityChanged(visibility: Boolean) {
        loadUserInfo()
    }

    override fun onLoadingChanged(value: Boolean) {}
    override fun onReset() {}

    /**
     * Waits for a layout pass in which cl_content exists and is visible, then removes itself so
     * alignUserInfo runs once per registration.
     */
    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (cl_content != null && cl_content.getVisibility() == View.VISIBLE) {
                cl_content.getViewTreeObserver()?.removeOnGlobalLayoutListener(this)
                alignUserInfo()
            }
        }
    }

    /**
     * Moves the user info block so that its bottom sits 10dp above the wish text's top. For
     * example, top 500 px, height 200 px, text top 760 px and 10dp = 30 px give diff -60, so the
     * block moves down 30 px and its bottom ends at 730. space_user_info moves by the same amount
     * at once, without animation.
     */
    private fun alignUserInfo() {
        val locationUserInfo = IntArray(2)
        cl_wish_recommend_wish_user_info.getLocationOnScreen(locationUserInfo)
        val locationWishText = IntArray(2)
        fl_my_card_wish_text.getLocationOnScreen(locationWishText)
        val userInfoY = locationUserInfo[1].toFloat()
        val wishTextY = locationWishText[1].toFloat()
        val diff = userInfoY + cl_wish_recommend_wish_user_info.measuredHeight - wishTextY

        // 重置位置
        cl_wish_recommend_wish_user_info.animate().y(cl_wish_recommend_wish_user_info.y - diff - AppUtils.dipToPx(10f)).setDuration(200).start()
        space_user_info.y = space_user_info.y - diff - AppUtils.dipToPx(10f)
    }


    /**
     * Both this and tickCountdown lock on the fragment. If a timer is already running, only
     * fireRestTime and lastTickTime are reset, and no second Timer is created.
     */
    @Synchronized
    private fun startCountdown(leftTime: Long) {
        if (leftTime > 0) {
            this.fireRestTime = leftTime
            lastTickTime = System.currentTimeMillis()
            updateFireTimeText()
            if (countdownTimer == null) {
                countdownTimer?.cancel()
                countdownTimer = Timer()
                countdownTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        // TimerTask.run executes on the Timer's own thread, so each tick is posted
                        // to the main dispatcher before touching views. The first tick fires
                        // immediately, then every 1000 ms.
                        GlobalScope.launch(Dispatchers.Main) {
                            tickCountdown()
                        }
                    }
                }, 0L, 1000L)
            }
        }
    }

    /**
     * A tick launched before the timer was cancelled can still run afterwards. The null check
     * drops it, so the time does not keep decreasing after a pause or expiry.
     */
    @Synchronized
    private fun tickCountdown() {
        if (countdownTimer != null) {
            fireRestTime -= System.currentTimeMillis() - lastTickTime
            lastTickTime = System.currentTimeMillis()
            updateFireTimeText()
            // The last tick can take the time slightly below zero. Either way the fire animation
            // plays once and the timer is cleared.
            if (fireRestTime <= 0L) {
                playFireAnimation()
                countdownTimer?.cancel()
                countdownTimer = null
            }
        }
    }

    /**
     * Formats the remaining time as HH:MM:SS with zero padding. For example, 3,725,400 ms gives
     * 3725 s and the text 01:02:05. Hours are not wrapped at 24, so 90,000 s shows 25:00:00.
     */
    private fun updateFireTimeText() {
        val time = fireRestTime / 1000
        var hour = (time / 3600).toInt()
        var minute = (time / 60).toInt() % 60
        var second = time % 60
        val sb = StringBuilder()
        if (hour < 10) {
            sb.append('0')
        }
        sb.append(hour).append(':')
        if (minute < 10) {
            sb.append('0')
        }
        sb.append(minute).append(':')
        if (second < 10) {
            sb.append('0')
        }
        sb.append(second)
        tv_wish_fire_time.text = sb.toString()
    }

    /**
     * Plays a 2500 ms linear animation of a value from 0 to 45. Flame frames follow the animation
     * fraction. Between values 6 and 36.5 (about 333 ms to 2028 ms), the flame rises and the wish
     * text clips away while the bottom buttons cross-fade. At value 21, for example, y = 0.5, so
     * the clip ratio and both alphas are 0.5.
     */
    private fun playFireAnimation() {
        if (activity != null && !activity!!.isDestroyed) {
            if (animFrames == null) animFrames = CountDownManager.loadFireAnimIds((activity)!!)
            // The wish button is made visible at alpha 0 so the cross-fade can raise it to 1.
            ll_bottom_button_wish.alpha = 0f
            ll_bottom_button_wish.show();
            val wishTextLayout = fl_my_card_wish_text as FireLayout
            anim_view.visibility = View.VISIBLE
            val fireTextPos = IntArray(2)
            fl_my_card_wish_text.getLocationOnScreen(fireTextPos)
            val fireViewPos = IntArray(2)
            anim_view.getLocationOnScreen(fireViewPos)
            // The flame starts 70dp above the wish text's screen top. distance works out to the
            // text height minus 70dp, which is how far the flame rises.
            val viewTop = fireTextPos[1] - AppUtils.dipToPxFloat(70f)
            val distance = viewTop - (fireTextPos[1] - fl_my_card_wish_text.height)
            anim_view.y = -(fireViewPos[1] - viewTop)
            val animator = ValueAnimator.ofFloat(0f, 45f).setDuration(2500)
            animator.interpolator = LinearInterpolator()
            animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    if (!isActivityGone) {
                        val time = (animation.getAnimatedValue() as Float)
                        var frameId = 0
                        animFrames?.apply {
                            // For example, with 30 frames and fraction 0.5, the index is (29 ×
                            // 0.5).toInt() = 14. Fraction 1 gives the last frame. If animFrames is
                            // null, frame id 0 is used.
                            frameId = get(((size - 1) * animation.getAnimatedFraction()).toInt())
                        }
                        anim_view.setBackgroundResource(frameId)
                        if (time > 6 && time < 36.5) {
                            // The min caps y at 1, which covers the value just below 36.5.
                            var y = Math.min((time - 6) / 30, 1f)
                            anim_view.y = viewTop - distance * y
                            wishTextLayout.setClipRatio(1 - y)
                            ll_bottom_button.alpha = 1 - y
                            ll_bottom_button_wish.alpha = y
                        }
                    }
                }

            })
            animator.addListener(object :AnimatorListenerAdapter(){

                override fun onAnimationStart(animation: Animator) {
                    anim_view?.visibility = View.VISIBLE
                }

                // Ending and cancelling share the same cleanup, so the UI never stays half burned.
                override fun onAnimationEnd(animation: Animator) {
                    onAnimationDone()
                }

                override fun onAnimationCancel(animation: Animator) {
                    onAnimationDone()
                }

                private fun onAnimationDone() {
                    // With the activity gone, no view is touched and only a refresh is broadcast.
                    if (isActivityGone) {
                        LocalBroadcasts.sendAction("Broadcast_WISH_REFRESH")
                    } else {
                        anim_view.visibility = View.GONE
                        anim_view.y = viewTop
                        // Clears the wish UI, then fades the now-empty wish text in from alpha 0
                        // with the clip fully restored.
                        wishTextLayout.alpha = 0f
                        wishTextLayout.setClipRatio(1f)
                        layout_wish_fire.hide()
                        tv_wish_content.text = ""
                        ll_bottom_button.hide()
                        ll_bottom_button.alpha = 1f
                        wishTextLayout.animate().alpha(1f).setDuration(200).setInterpolator(LinearInterpolator()).setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                // Only after the fade does it reset the unread hands-up count and
                                // broadcast the wish deletion.
                                UserStorage.put("SP_HANDSUP_COUNT_FOR_ME_UN_READ", 0)
                                LocalBroadcasts.sendAction("Broadcast_WISH_DELETE")
                                if (!isActivityGone) {
                                    alignUserInfo()
                                    // A ViewPropertyAnimator keeps its listener for later
                                    // animations, so it is cleared to stop this end callback from
                                    // running again on the next animate() call.
                                    wishTextLayout.animate().setListener(null)
                                }
                            }
                        }).start()
                    }
                }
            })
            animator.start()
        }
    }



    /**
     * A wish is active when its text is not empty and its burn time is anything other than exactly
     * 0. A null burn time also counts as active.
     */
    private fun isWishActiveSelf(): Boolean {
        return arrangeSetting?.wish.isNotEmpty() && arrangeSetting?.wishFireRestTime != 0L
    }

    /**
     * Returns the wish text only for an active wish, and null otherwise, so an inactive card shows
     * no text.
     */
    private fun getActiveWishText(): String? {
        return if (isWishActiveSelf()) {
            arrangeSetting?.wish
        } else null

    }

    /**
     * Returns -1 when the wish is inactive or its burn time is null. Callers treat only values
     * above 0 as burning.
     */
    private fun getActiveFireRestTime(): Long {
        return if (isWishActiveSelf()) {
            arrangeSetting?.wishFireRestTime ?: -1L
        } else -1L
    }

    /**
     * Doodles count only for an active wish. Otherwise null is returned, which callers treat as
     * zero doodles.
     */
    private fun getActiveWishDoodles(): ArrayList<WishDoodle>? {
        return if (isWishActiveSelf()) {
            arrangeSetting?.wishDoodles
        } else null
    }

    /**
     * Both photo buttons stay hidden on non-NORMAL pages, on pages flagged isVisible, and under an
     * alias. Otherwise reset-fire shows for a burning, non-sensitive photo. Self-tag shows when
     * there is no subtitle, liked is exactly false and the photo is not sensitive.
     */
    private fun updatePage(position: Int) {
        val pageItem = wishCardHelper?.getPageItem(position)
        if (pageItem != null) {
            if ((pageItem.pageType != WishCardPageItem.PageType.NORMAL || pageItem.isVisible)) {
                ll_reset_fire.hide()
                ll_self_tag_paste.hide()
            } else if (wishCardParm?.useAlias == true) {
                ll_reset_fire.hide()
                ll_self_tag_paste.hide()
            } else {
                //露出-贴上本人、阅后即弃
                ll_reset_fire.setVisible(pageItem.userImage?.fire == true && pageItem.userImage?.sensitive != true)
                ll_self_tag_paste.setVisible(pageItem.subtitle == null && pageItem.liked == false && pageItem.userImage?.sensitive != true)
            }
        }
    }

    /**
     * Reloads the current user first. Without real cert, the face-tag dialog is shown. Otherwise
     * the progress dialog opens and the current page is submitted for tagging. Pages hold the
     * doodles first, then the photos.
     */
    private fun checkRealCertDialog() {
        val fragment = this
        UserModule.sharedController().loadCurrentUser(object:ApiCallback<BaseUserVO>(){
            override fun onSuccess(loginUserVO: BaseUserVO) {
                if(!fragment.isActivityGone) {
                    if (!loginUserVO.hasRealCert()) {
                        UserLimitDialogs.showFaceTagDialog(activity)
                    } else {
                        // The dialog is built once and reused for later tag requests.
                        if (dialog == null) {
                            dialog = UploadAvatarDialog(activity!!).getDialog()
                        }
                        dialog?.show()
                        val index = wishCardHelper?.pageIndex ?: 0 //当前页
                        // Shared by the doodle-tag and photo-compare requests. onFinish closes the
                        // progress dialog after either success or failure.
                        var method = object : ApiCallback<CommonResult>() {
                            override fun onSuccess(result: CommonResult?) {
                                GrowingTracker.newEventBuilder(EventNames.realCertPassed).track2()
                                ToastUtils.showLong("真人识别通过")
                                LocalBroadcasts.sendAction("Broadcast_WISH_REFRESH")
                            }

                            // A mismatch offers to redo real-person verification. The cancel
                            // button uses DialogAllowListener.
                            override fun onFailed(apiStatus: APIStatus) {
                                GrowingTracker.newEventBuilder(EventNames.realCertFailed).track2()
                                var dialog = ConfirmDialog.create(activity)
                                        .setMessage("照片与你的真人识别对比不一致，请使用清晰的正脸照片进行识别")
                                        .setConfirmButton("更新真人识别", object : ConfirmDialog.DialogButtonListener {
                                            override fun onButtonClick(view: View, which: String, dialog: ConfirmDialog): Boolean {
                                                GrowingTracker.newEventBuilder(EventNames.realCertGo).track2()
                                                val intent = Intent(activity, CertRealActivity::class.java)
                                                startActivity(intent)
                                                return true
                                            }
                                        })
                                        .setCancelButton("好的", DialogAllowListener)
                                dialog.show()
                            }

                            // The progress dialog is cancelled only while the activity is still
                            // alive.
                            override fun onFinish() {
                                val activity = activity
                                if (activity != null) {
                                    if (!activity.isDestroyed) {
                                        if (dialog != null) dialog?.cancel()
                                    }
                                }
                            }
                        }
                        // On the first page with doodles present, only a picture doodle is tagged as me
                        // and the method returns, so the photo lookup below is skipped.
                        if (index == 0) {
                            val doodles = wishCardHelper?.wishCardParm?.wishDoodles
                            val wishDoodlesSize = if (doodles != null) doodles.size else 0
                            if (wishDoodlesSize > 0) {
                                val doodle = wishCardHelper?.wishCardParm?.wishDoodles?.get(0)
                                if (doodle != null && doodle.isPic) {
                                    ArrangementModule.repository.tagWishDoodles("0", method)
                                } else {
                                    dialog?.cancel()
                                }
                                return
                            }
                        }
                        val doodles = wishCardHelper?.wishCardParm?.wishDoodles
                        val wishDoodlesSize = if (doodles != null) doodles.size else 0
                        // Converts the page index into a photo index. For example, with 2 doodles,
                        // page 3 maps to photo 1.
                        val pos = index - wishDoodlesSize
                        val vo = wishCardHelper?.wishCardParm?.photoList?.get(pos)
                        if (vo != null) {
                            UserModule.sharedController().putPhotoCompare(vo.id, method)
                        }
                    }
                }
            }
        })

    }

    /**
     * Mode "shade" asks to remove the mosaic and doodles. Any other mode keeps the default message
     * and asks to cancel burn-after-reading, and also tracks the resetFire event.
     */
    private fun confirmPhotoAction(mode: String) {
        var message = "取消阅后即焚后，其他用户查看这张照片将没有时间限制，取消后不可恢复。是否确定？"
        val confirmText: String
        if (mode == "shade") {
            message = "将移除这张照片的打码贴图和涂鸦，显示原图，移除后不可恢复。你确定吗？"
            confirmText = "移除打码"
        } else {
            GrowingTracker.newEventBuilder(EventNames.resetFire).track2()
            confirmText = "取消阅后即焚"
        }
        // Only the confirm button leads to applyPhotoMode. The cancel text closes without a
        // request.
        val dialog = ConfirmDialog.create(activity)
                .setMessage(message)
                .setConfirmButton(confirmText, object : ConfirmDialog.DialogButtonListener {
                    override fun onButtonClick(view: View, which: String, dialog: ConfirmDialog): Boolean {
                        GrowingTracker.newEventBuilder(EventNames.photoActionConfirm).track2()
                        applyPhotoMode(mode)
                        return true
                    }
                })
                .setCancelText("再想想")
        dialog.show()
    }

    /**
     * Uses the same page-to-photo index mapping as checkRealCertDialog. onFragmentShow and
     * onFragmentHide bracket the restore request.
     */
    private fun applyPhotoMode(type: String) {
        val index = wishCardHelper?.pageIndex ?: 0
        val doodles = wishCardHelper?.wishCardParm?.wishDoodles
        val wishDoodlesSize = if (doodles != null) doodles.size else 0
        val pos = index - wishDoodlesSize
        val vo = wishCardHelper?.wishCardParm?.photoList?.get(pos)
        vo?.let {
            onFragmentShow()
            UserCenterProvider.obtainController().restoreImage(it.id, type, object : ApiCallback<CommonResult>() {
                override fun onSuccess(result: CommonResult?) {
                    super.onSuccess(result)
                    // Uses the same alias-based list choice as loadWishCard, so the photo being
                    // changed is found in the list the card shows.
                    val imgList = if (arrangeSetting?.useAlias == true) arrangeSetting?.anonymousAlbums as? ArrayList<SUserImageVO> else arrangeSetting?.pics
                    if (imgList != null) {
                        for (image in imgList) {
                            if (image.id == it.id) {
                                // Only the first image with a matching id is updated locally: its
                                // burn state is cleared along with its colour and URL fields.
                                image.fire = false
                                image.firedColor = null
                                image.hasOriginalUrl = false
                                image.furUrl = null
                                image.initUrl = null
                                image.thumFurUrl = null
                                break
                            }
                        }
                    }
                    // Rebuilds the card from the locally edited settings, without waiting for a
                    // new settings broadcast.
                    loadWishCard()
                }

                override fun onFailed(apiStatus: APIStatus) {
                    super.onFailed(apiStatus)
                    ToastUtils.showShort(apiStatus.message)
                }

                override fun onFinish() {
                    super.onFinish()
                    onFragmentHide()
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle; no arguments are read anywhere in
         * the fragment.
         */
        fun newInstance(): WishMyCardFragment {
            val fragment = WishMyCardFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
