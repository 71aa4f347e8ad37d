/*
 * Shows one user's wish, fetched by the user id passed in the intent, and lets the viewer either
 * raise a hand for it or open a chat. initData starts the first load, and loadWishDetail fills the
 * single-row adapter and decides which action button to show. The adapter's end-of-animation
 * callbacks then reload the wish or hide controls. Taps on the hands-up button are counted by a
 * ClickBar created on first use, and its finish callback submits the follow through handsUp, which
 * reloads, broadcasts the result and may show a tip dialog. The chat button goes through a
 * permission check and records a "NO" interest if the check rejects it.
 */
package club.brivoza.app.arrangement.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.adapter.ExposureHelper
import club.brivoza.app.arrangement.model.entity.ChatTypeEnum
import club.brivoza.app.arrangement.model.entity.SWishFollowVO
import club.brivoza.app.arrangement.model.entity.SWishItemVO
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.arrangement.ui.anonymous.WishDetailListAdapter
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.ui.dialog.UserLimitDialogs
import club.brivoza.app.utils.ChatCheckUtil
import club.brivoza.app.utils.ConfirmDialog
import club.brivoza.app.utils.UserProfile
import club.brivoza.app.utils.UserStorage

import com.ch.base.LocalBroadcasts
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.base.utils.SoundPlayer
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brilevia.sugar5.widget.ClickBar
import com.brilevia.sugar5.widget.RippleView
import com.orhanobut.hawk.Hawk
import com.plattysoft.leonids.ParticleSystem

import kotlin.math.max

class WishDetailActivity : AppBaseActivity(), View.OnClickListener,
    ClickBar.ClickListener, BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Drawables the particle emitter picks from for each burst in onClick.
     */
    private val hitIcons = intArrayOf(
        R.drawable.img_littlecircle, R.drawable.img_littlehollowcircle,
        R.drawable.img_littleministat, R.drawable.img_littlestar_blue,
        R.drawable.img_littlestar_green, R.drawable.img_littlestar_orange,
        R.drawable.img_littlestar_yellow
    )
    /**
     * Owner of the shown wish, taken from the "user_id" extra in initData; loadWishDetail asserts
     * it is non-null.
     */
    private var userId: String? = null
    /**
     * Latest wish returned by loadWishDetail; it is null until the first successful load, and both
     * the chat path and the hands-up path read it.
     */
    private var wishItem: SWishItemVO? = null
    private lateinit var wishListAdapter: WishDetailListAdapter
    private lateinit var soundPlayer: SoundPlayer
    /**
     * Created on the first hands-up tap and reused afterwards, so its listener and position are
     * set only once.
     */
    private var clickBar: ClickBar? = null
    /**
     * Last hit total reported by the click bar; it is sent with the follow request and in the sync
     * broadcast.
     */
    private var hitCount: Int = 0
    /**
     * Read once in initView with a default of true, so a later change to the stored setting takes
     * effect only when the screen is created again.
     */
    private var handsUpSoundEnabled: Boolean = false

    override fun provideLayoutResId(): Int {
        return R.layout.activity_wish_detail
    }

    override fun onCountDown(countDownTimes: Int) {}

    fun onEasterReady() {}

    override fun onEasterBegin() {}

    override fun onEasterTop() {}

    override fun onEasterDown() {}

    override fun onEasterStarClick() {}

    /**
     * Submission happens from the click bar's listener, not from each tap; handsUp sends whatever
     * hitCount holds at that moment.
     */
    override fun onAnimationFinish() {
        handsUp()
    }

    override fun onClickOver(clicks: Int, clickSpeedLevel: Int, frequencyNumber: Int) {
        // Stops further taps on the hands-up button once the click bar reports that clicking is
        // over.
        findViewById<RippleView>(R.id.handsUp_btn_detail).isClickable = false
    }

    override fun initView(savedInstanceState: Bundle?) {
        soundPlayer = SoundPlayer(activity!!)
        handsUpSoundEnabled = UserStorage.getOrDefault("SP_HANDS_UP_SOUND", true)
        wishListAdapter = WishDetailListAdapter()
        // Child-view clicks inside list rows are routed to onItemChildClick.
        wishListAdapter.onItemChildClickListener = this
        val llm = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_wish_list_content).layoutManager = llm
        findViewById<RecyclerView>(R.id.rv_wish_list_content).adapter = wishListAdapter
    }

    override fun initListener() {
        findViewById<RippleView>(R.id.handsUp_btn_detail).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.chat_btn_detail).setOnClickListener(this)
        // The adapter reports when its row animations end: one end empties the screen, one reloads
        // the wish and one hides the hands-up button.
        wishListAdapter.setOnAnimFinish {
            swapToEmptyView()
        }
        wishListAdapter.setOnFollowFireEnd {
            loadWishDetail()
        }
        wishListAdapter.setOnWishFireEnd {
            findViewById<RippleView>(R.id.handsUp_btn_detail).visibility = View.GONE
        }
    }

    override fun onItemChildClick(adpter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        view?.let {
            // Delegates the click to ExposureHelper, using the clicked view's id and the row
            // position.
            ExposureHelper.onChildClick(
                activity,
                it.id,
                adpter as BaseItemAdapter<SWishItemVO, BaseViewHolder>,
                position
            )
        }
    }

    /**
     * Used when there is no wish to show; both action buttons are hidden along with it.
     */
    private fun swapToEmptyView() {
        findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
        findViewById<RippleView>(R.id.handsUp_btn_detail).visibility = View.GONE
        findViewById<FrameLayout>(R.id.chat_btn_detail).visibility = View.GONE
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar.setTitle("愿望详情")
        // Extras must be present, because the !! throws if the activity starts without any; a
        // missing "user_id" leaves userId null.
        this.userId = this.intent.extras!!.getString("user_id")
        // The progress indicator is hidden again in loadWishDetail's onFinish.
        this.showProgress()
        this.loadWishDetail()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the adapter's timer together with the screen.
        wishListAdapter.stopTimer()
    }

    override fun onClick(v: View) {
        if (v == findViewById<RippleView>(R.id.handsUp_btn_detail)) {
            // Built on the first tap, attached to the background_hook container and aligned to the
            // button.
            if (clickBar == null) {
                clickBar =
                    ClickBar.create(activity, R.id.background_hook).alignToView(
                        findViewById<RippleView>(R.id.handsUp_btn_detail)
                    )
                clickBar?.setOffsetAdjust(8)
                val location = IntArray(2)
                findViewById<RippleView>(R.id.handsUp_btn_detail).getLocationOnScreen(location)
                // The countdown sits 100dp above the button's top on screen, clamped at 0; for
                // example, a button at y=150px with 100dp=300px gives max(0, -150) = 0.
                clickBar?.setCountdownY(max(0, location[1] - AppUtils.dipToPx(100f)))
                clickBar?.setListener(this)
            }
            clickBar?.visibility = View.VISIBLE
            // click() returns the running hit total, and the effects below run only when it
            // differs from the last value, so a tap that leaves the total unchanged plays nothing.
            val hits = clickBar!!.click()
            if (hits != hitCount) {
                playSound(R.raw.handsup_once)
                hitCount = hits
                // particle burst from the hands-up button, larger as the hit count grows
                val emitter: ParticleSystem = ParticleSystem(
                    activity,
                    50,
                    hitIcons,
                    500,
                    R.id.background_hook
                )
                emitter.setScaleRange(
                    0.7f,
                    1.3f
                )
                emitter.setSpeedModuleAndAngleRange(
                    0.1f,
                    0.5f,
                    180,
                    360
                )
                emitter.setAcceleration(
                    0.0001f,
                    90
                )
                emitter.setRotationSpeedRange(
                    90f,
                    180f
                )
                emitter.setFadeOut(
                    200,
                    AccelerateInterpolator()
                )
                // The particle count grows by one for every three hits: 1 hit gives 1/3+6 = 6
                // particles, and 9 hits give 9/3+6 = 9.
                emitter.oneShot(findViewById<RippleView>(R.id.handsUp_btn_detail), (hitCount / 3) + 6)
                findViewById<RippleView>(R.id.handsUp_btn_detail).startRipple()
            }
        } else if (v == findViewById<FrameLayout>(R.id.chat_btn_detail)) {
            // The stored wish setting may be absent; in that case the second UserProfile argument
            // is false.
            val arrangeSetting = UserStorage.get<ArrangeSetting>("SPKeys_SP_WISH_SETTING")
            val profile = UserProfile(
                wishItem?.useAlias!!, arrangeSetting?.useAlias == true, wishItem?.userId,
                wishItem?.wishId, wishItem?.wish, wishItem?.gender, wishItem?.name
            )
            ChatCheckUtil.instance.checkChatPermission(
                profile, ChatTypeEnum.wish, activity, object :
                    ChatCheckUtil.ChatCheckListener {
                    // When the check rejects the chat, the wish owner is marked "NO" for interest,
                    // and InterestStatusCallback toasts the outcome.
                    override fun onRejected() {
                        val interestStatusCallback = InterestStatusCallback()
                        UserModule.sharedController().toggleInterest(
                            "NO",
                            wishItem?.userId,
                            interestStatusCallback
                        )
                    }

                    override fun onChatStarted(isNew: Boolean) {}

                })
        }
    }

    private fun loadWishDetail() {
        val c = ArrangementModule.repository
        // Also called after a follow succeeds and when the adapter's follow animation ends, so
        // each success replaces the list with the single returned wish.
        c.getWishDetail(userId!!, object : ApiCallback<SWishItemVO>() {
            override fun onSuccess(data: SWishItemVO?) {
                if (data != null) {
                    wishItem = data
                    wishListAdapter.setNewData(listOf(data))
                    // When hands-up tips can show, the hands-up button appears only if the viewer
                    // has not followed yet; otherwise the chat button appears. Neither button is
                    // hidden here, so one shown by an earlier load stays visible until another
                    // path hides it.
                    if (data.canShowHandsUpTips()) {
                        if (!data.follow) {
                            findViewById<RippleView>(R.id.handsUp_btn_detail).visibility =
                                View.VISIBLE
                        }
                    } else {
                        findViewById<FrameLayout>(R.id.chat_btn_detail).visibility = View.VISIBLE
                    }
                }
            }

            override fun onFinish() {
                hideProgress()
                wishListAdapter.loadMoreComplete()
                // If the adapter still holds no rows, for example after a null result on the first
                // load, the empty view replaces both buttons.
                if (wishListAdapter.data.size == 0) {
                    swapToEmptyView()
                }
            }
        })
    }

    private fun playSound(resId: Int) {
        // Follows the hands-up sound setting read in initView.
        if (handsUpSoundEnabled) {
            soundPlayer.play(resId)
        }
    }

    private fun handsUp() {
        val c = ArrangementModule.repository
        // Requires a loaded wish: wishItem and its wishId are asserted non-null, and hitCount is
        // the total the click bar reached.
        c.putWishFollow(true, wishItem?.wishId!!, hitCount, object : ApiCallback<SWishFollowVO>() {
            override fun onSuccess(data: SWishFollowVO?) {
                findViewById<RippleView>(R.id.handsUp_btn_detail).visibility = View.GONE
                loadWishDetail()
                // Receivers of the local SYNC_HANDS_UP broadcast get the wish id and the hit
                // count.
                val intent = Intent("SYNC_HANDS_UP")
                intent.putExtra("wish_id", wishItem?.wishId!!)
                intent.putExtra("hit_count", hitCount)
                LocalBroadcasts.sendIntent(intent)
                // Only the key's presence is checked, not its value, so the tip dialog shows after
                // each successful hands-up until NoMoreTipsListener stores the key.
                if (!Hawk.contains("SPKeys_SP_FIRST_SHOW_WISH_HAND_TIPS")) {
                    // The pronoun in the message follows the wish owner's gender, and any value
                    // other than "female" gives the male form.
                    val sex = if (wishItem?.gender == "female") "她" else "他"
                    ConfirmDialog.create(activity).setTitleText("举手成功")
                        .setIcon(R.drawable.img_handsupsuccessfully_tip)
                        .setMessage("举手则表示你愿意实现" + sex + "的愿望，你的举手记录会在24小时后自动焚毁")
                        .setDescription("秘技：下次可以试试快速连击举手按钮")
                        .setConfirmButton("知道了，不再提示", NoMoreTipsListener).show()
                }
            }

            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                // This message code gets the dedicated hands-up limit dialog instead of a toast;
                // other failures toast the server's message when one exists.
                if (status?.msgCode == "wish.follow.uncert.limit") {
                    UserLimitDialogs.showHandsUpLimitDialog(activity, null)
                } else {
                    status?.message?.let { ToastUtils.showShort(it) }
                }
            }
        })
    }
}
