/*
 * Shows a stack of recommended user cards that the viewer likes or dislikes by dragging or by
 * tapping buttons, reports each decision to the server, and keeps per-day swipe and like counts in
 * preferences. bindListeners loads the first cards and the viewer's profile from the fragment
 * arguments. Drags from the ItemTouchHelper and animated button presses both end in onSwipe.
 * onSwipe removes the top card, may open the mutual-interest screen over a screenshot, updates the
 * counters, and then either fetches more cards or broadcasts a switch to another recommend state.
 * The talk button asks the server whether chat is allowed before opening an NIM session. myInfo,
 * the adapter data and the counters are shared by all these paths, so bindListeners must set
 * myInfo before any click or refresh handler reads it.
 */
package club.brivoza.app.recommend.ui.fragment

import club.brivoza.app.arrangement.model.entity.ChatTypeEnum
import club.brivoza.app.user.UserCreator
import android.os.Bundle
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import club.brivoza.app.R
import club.brivoza.app.common.AnalyticsEvents
import club.brivoza.app.common.Constants
import club.brivoza.app.common.callback.Refreshable
import club.brivoza.app.nim.NimSessionLauncher
import club.brivoza.app.recommend.RecommendUrls
import club.brivoza.app.recommend.model.entity.SRecommendItemVO
import club.brivoza.app.recommend.model.entity.SRecommendVO
import club.brivoza.app.recommend.model.request.PutRecommendRecordUserParam
import club.brivoza.app.recommend.model.result.PutRecommendRecordUserResult
import club.brivoza.app.recommend.ui.activity.RecommendInterestedActivity
import club.brivoza.app.recommend.ui.adapter.RecommendLikeCardAdapter
import club.brivoza.app.recommend.ui.view.swipe.CardLayoutManager
import club.brivoza.app.recommend.ui.view.swipe.SwipeCallback
import club.brivoza.app.recommend.ui.view.swipe.SwipeListener
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.model.entity.EnumInterestStatus
import club.brivoza.app.user.model.entity.SCanChatVO
import club.brivoza.app.user.ui.identity.IdentityDialogs
import club.brivoza.app.utils.DateUtil
import club.brivoza.app.utils.SpUtil
import com.ch.base.LocalBroadcastHelper
import com.ch.base.net.ApiCallback
import com.ch.base.net.ApiClient
import com.ch.base.net.ApiResponse
import com.ch.base.net.params.BaseTokenParam
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.CommonDialog
import com.ch.chui.ui.fragment.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import kotlinx.android.synthetic.main.dialog_custom_label_match_tips.view.*
import kotlinx.android.synthetic.main.fragment_recommend_like.*
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable
import java.lang.ref.WeakReference
import kotlin.math.abs

class RecommendLikeFragment : BaseFragment(), View.OnClickListener, Refreshable, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Likes made during this fragment's lifetime, not per day. It is only read at the 30-swipe
     * checkpoint in onSwipe, to choose between the engine broadcast and resetting swipeCount.
     */
    private var likeCount: Int = 0
    /**
     * Swipes since the fragment was created or since the checkpoint last reset it to 0. It gates
     * loading more cards (below 20) and the checkpoint (30 or more).
     */
    private var swipeCount: Int = 0
    /**
     * Restored in bindListeners from a preference key that includes the date and the user id, so a
     * new day starts from the default 0.
     */
    private var todaySwipeCount: Int = 0
    private var todayLikeCount: Int = 0
    /**
     * Set in initListeners. When the current date no longer matches it, onSwipe moves it to the
     * new date and starts the daily counters again from this swipe.
     */
    private var today: String = ""
    /**
     * Ensures only one list request is in flight at a time. onSwipe sets it, and the request's
     * onFinish clears it through clearLoadingFlag.
     */
    private var loadingMore = false
    /**
     * Blocks a second button-driven swipe until the translationX animation of the first one ends.
     */
    private var animating = false

    /**
     * Index 0 of the adapter data is the top card. Every handler here reads or removes cards at
     * index 0.
     */
    var adapter = RecommendLikeCardAdapter()
    lateinit var layoutManager: CardLayoutManager
    lateinit var myInfo: BaseUserVO
    private lateinit var onSwipeListener: SwipeListener
    /**
     * Every card removed by onSwipe, kept so freshly loaded lists can be filtered and swiped users
     * do not reappear. The shown code only adds to it.
     */
    val swipedList = ArrayList<SRecommendItemVO>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend_like
    }

    fun onLoadMore() {}

    override fun initView(v: View) {

        // onSwiping fades the like or dislike overlay on the dragged card as it moves, and
        // onSwiped turns the final direction into a like or dislike.
        onSwipeListener = object : SwipeListener {
            override fun onSwiping(viewHolder: RecyclerView.ViewHolder, dX: Float) {
                viewHolder as BaseViewHolder
                if (dX < 0) {
                    // The alpha is the drag distance over 5. For example, a dX of -2.5 gives the
                    // dislike overlay an alpha of 0.5, and a dX of 5 or more gives 1 or more.
                    viewHolder.setAlpha(R.id.iv_recommend_like_card_dislike, abs(dX / 5f))
                } else if (dX > 0) {
                    viewHolder.setAlpha(R.id.iv_recommend_like_card_like, dX / 5f)
                } else {
                    viewHolder.setAlpha(R.id.iv_recommend_like_card_dislike, 0f)
                    viewHolder.setAlpha(R.id.iv_recommend_like_card_like, 0f)
                }
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                when (direction) {
                    // START is treated as dislike and END as like. Any other direction only
                    // rebinds the cards, without removing one.
                    ItemTouchHelper.START -> onSwipe(false)
                    ItemTouchHelper.END -> onSwipe(true)
                    else -> adapter.notifyDataSetChanged()
                }
            }
        }

        val callback = SwipeCallback(onSwipeListener)
        val itemTouchHelper = ItemTouchHelper(callback)

        // v_recommend_content is then sized to CardLayoutManager's card width, height and top
        // margin so it lines up with the top card.
        layoutManager = CardLayoutManager(recycler_content)
        recycler_content.layoutManager = layoutManager

        adapter.bindToRecyclerView(recycler_content)
        itemTouchHelper.attachToRecyclerView(recycler_content)

        val layoutParams = v_recommend_content.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = CardLayoutManager.getCardWidth()
        layoutParams.height = CardLayoutManager.getCardHeight()
        layoutParams.topMargin = CardLayoutManager.getCardTopMargin()
        layoutParams.marginStart = recycler_content.width / 2

        val buttonRowParams = ll_recommend_like_showButton.layoutParams as ConstraintLayout.LayoutParams
        // The button row sits 1.6% of the screen height down. For example, a 2000 px screen gives
        // a 32 px margin.
        buttonRowParams.topMargin = (activity.resources.displayMetrics.heightPixels * 0.016).toInt()
    }

    override fun initData(view: View?, savedInstanceState: Bundle?) {
        // onClick dispatches by view identity, so each button registered here needs a matching
        // branch there.
        adapter.setOnItemClickListener(this)
        adapter.setOnItemChildClickListener(this)
        v_recommend_like_dislike.setOnClickListener(this)
        v_recommend_like_like.setOnClickListener(this)
        v_recommend_like_talk.setOnClickListener(this)
        v_recommend_like_tips.setOnClickListener(this)
        v_recommend_like_certTips.setOnClickListener(this)
    }

    /**
     * 要求的标签匹配率弹窗
     */
    private fun showMatchDegreeDialog(matchDegree: Int) {
        // The message text picks the pronoun from the viewer's gender and embeds the required
        // degree. For example, matchDegree 60 is shown as 60%.
        val dialog = CommonDialog(activity)
        dialog.setTitle("匹配度不足")
        dialog.setContentLayout(R.layout.dialog_custom_label_match_tips)

        if (myInfo.isFemale) {
            dialog.contentView.dialog_simple_text_tv.text = "对方要求个人标签与他的择偶标签匹配率最少" + matchDegree + "%，或者他对你感兴趣，才能私聊哦！"
        } else {
            dialog.contentView.dialog_simple_text_tv.text = "对方要求个人标签与她的择偶标签匹配率最少" + matchDegree + "%，或者她对你感兴趣，才能私聊哦！"
        }

        // 不合适就算了
        dialog.setNegativeButton("不合适就算了", DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        // Sends the viewer to edit their profile so their labels can reach the required match
        // rate.
        dialog.setPositiveButton("完善我的标签", DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            UserCreator.getAppFlow().enterEditUserInfo(activity, myInfo.isFemale)
        })
        dialog.create().show()
    }

    override fun bindListeners() {

        // With no arguments nothing is initialised. myInfo stays unset, and any later handler that
        // reads it throws UninitializedPropertyAccessException.
        val args = arguments
        if (args != null) {
            val recommendItems = args.getSerializable("DATA") as ArrayList<SRecommendItemVO>
            myInfo = args.getSerializable("MY_INFO") as BaseUserVO

            // Certified viewers get the tips entry. Everyone else gets the certification tips
            // entry.
            if (myInfo.isCerted) {
                v_recommend_like_tips.visibility = View.VISIBLE
            } else {
                v_recommend_like_certTips.visibility = View.VISIBLE
            }

            // The daily counters are read under keys for today's date, defaulting to 0 when
            // nothing is stored yet.
            today = DateUtil.getTodayDate()
            todaySwipeCount = SpUtil.get(buildSwipeCountKey(), 0) as Int
            todayLikeCount = SpUtil.get(buildLikeCountKey(), 0) as Int

            adapter.addData(recommendItems)

            updateButtonVisibility()

            // An empty first batch broadcasts EMPTY for certified viewers and END for others, the
            // same mapping used when a later load leaves no cards.
            if (adapter.data.isEmpty()) {
                if (myInfo.isCerted)
                    LocalBroadcastHelper.sendAction(Constants.BroadcastActions.ENTER_RECOMMEND_EMPTY)
                else
                    LocalBroadcastHelper.sendAction(Constants.BroadcastActions.ENTER_RECOMMEND_END)
            }
        }
    }

    override fun onClick(v: View) {
        when (v) {

            // Both buttons animate the top card off screen and then run onSwipe, the same as a
            // finished drag.
            v_recommend_like_dislike ->
                animateSwipe(false)

            v_recommend_like_like ->
                animateSwipe(true)

            v_recommend_like_talk -> {

                // Uncertified viewers only see the verify hint. No analytics event is sent and no
                // request is made.
                if (!myInfo.isCerted) {
                    IdentityDialogs.showVerifyHint(activity)
                    return
                }

                if (myInfo.isFemale) {
                    // The analytics event is chosen by gender, with certs1 as its parameter.
                    AnalyticsEvents.trackEventWithParam(activity, AnalyticsEvents.CLUB_LADY_CLICK_TALK, myInfo.certs1.toString())
                } else
                    AnalyticsEvents.trackEventWithParam(activity, AnalyticsEvents.CLUB_MAN_CLICK_TALK, myInfo.certs1.toString())

                if (!myInfo.isCerted) {
                    IdentityDialogs.showFeatureVerifyHint(activity)
                    return
                }

                // Only the top card can be chatted with. showLoading here is paired with
                // hideLoading in onFinish.
                if (adapter.data.size > 0) {
                    val item = adapter.data[0] as SRecommendItemVO
                    showLoading()
                    UserModule.sharedController().queryCanChat(item.id, ChatTypeEnum.common, object : ApiCallback<SCanChatVO>() {
                        override fun onSuccess(response: SCanChatVO?) {
                            super.onSuccess(response)
                            val result = response ?: return

                            // The server's chat fields are copied onto the card so that
                            // onChatRequested and the match dialog can read them from the item.
                            item.chatReasonSend = result.chatReasonSend
                            item.chatReasonShow = result.chatReasonShow
                            item.canChat = result.canChat
                            item.labelMatchDegree = result.labelMatchDegree

                            // This throws if the server left canChat null.
                            val canChat = item.canChat!!
                            if (canChat) {
                                onChatRequested(item)
                            } else {
                                showMatchDegreeDialog(item.labelMatchDegree)
                            }
                        }

                        override fun onError(response: ApiResponse?) {
                            super.onError(response)
                            val errorResult = response ?: return
                            // Shows the server's error message when there is a response. A null
                            // response shows nothing.
                            ToastUtils.showShort(errorResult.message)
                        }

                        override fun onFinish() {
                            super.onFinish()
                            hideLoading()
                        }
                    })
                }
            }

            v_recommend_like_tips ->
                UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
                    override fun onSuccess(user: BaseUserVO?) {
                        super.onSuccess(user)
                        val result = user ?: return
                        UserCreator.getAppFlow().enterEditUserInfo(activity, result.isFemale)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        hideLoading()
                    }

                    override fun onError(response: ApiResponse?) {
                        super.onError(response)
                        val errorResult = response ?: return
                        ToastUtils.showShort(errorResult.message)
                    }
                })

            v_recommend_like_certTips -> {
                UserModule.sharedFlow().openCertCenter(context)
            }
        }
    }

    /**
     * When chatReasonShow is set, this searches the viewer's P2P session with the card's user for
     * that text. An empty result counts as a first contact, and the session is then seeded with
     * messages. The chat screen opens after 100 ms whether or not a search runs.
     */
    private fun onChatRequested(item: SRecommendItemVO) {
        if (!TextUtils.isEmpty(item.chatReasonShow)) {
            NIMClient.getService(MsgService::class.java).searchSession(item.chatReasonShow, SessionTypeEnum.P2P, item.id).setCallback(object : RequestCallback<List<IMMessage>> {
                override fun onSuccess(param: List<IMMessage>?) {
                    if (param == null || param.isEmpty()) {
                        if (!TextUtils.isEmpty(item.chatReasonShow)) {
                            // This tip is only saved locally, marked successful, with push and
                            // unread count off. It appears in the viewer's history without being
                            // delivered.
                            val reasonShowTip = MessageBuilder.createTipMessage(item.id, SessionTypeEnum.P2P)
                            reasonShowTip.content = item.chatReasonShow
                            val config = CustomMessageConfig()
                            config.enablePush = false
                            config.enableUnreadCount = false
                            reasonShowTip.config = config
                            reasonShowTip.status = MsgStatusEnum.success
                            NIMClient.getService(MsgService::class.java).saveMessageToLocal(reasonShowTip, false)
                        }

                        if (!TextUtils.isEmpty(item.chatReasonSend)) {
                            // chatReasonSend is sent to the other user with push off, then removed
                            // from the viewer's local history, so only the peer keeps it.
                            val tipMessage = MessageBuilder.createTipMessage(item.id, SessionTypeEnum.P2P)
                            tipMessage.content = item.chatReasonSend
                            val config = CustomMessageConfig()
                            config.enablePush = false
                            tipMessage.config = config
                            NIMClient.getService(MsgService::class.java).sendMessage(tipMessage, false)
                            NIMClient.getService(MsgService::class.java).deleteChattingHistory(tipMessage)
                        }
                    }
                }

                // Failed or thrown searches are ignored, and the session still opens.
                override fun onFailed(code: Int) {
                }

                override fun onException(exception: Throwable) {
                }
            })
        }

        // The launch does not wait for the search callback. It only waits a fixed 100 ms.
        Handler().postDelayed({
            NimSessionLauncher.start(activity, item.id, item.nickName)
        }, 100)
    }

    /**
     * Button path for a like or dislike. It needs a certified viewer, at least one card and no
     * animation already running.
     */
    private fun animateSwipe(isLike: Boolean) {
        if (!myInfo.isCerted) {
            IdentityDialogs.showVerifyHint(activity)
            return
        }

        if (adapter.data.size <= 0 || animating)
            return

        animating = true
        // likeSign is +1 for like and -1 for dislike. Like tilts to -5° and slides right; dislike
        // tilts to +5° and slides left.
        val likeSign = if (isLike) 1 else -1

        // Position 0 is the top card. The !! throws if that card has no laid-out view.
        val targetView = layoutManager.findViewByPosition(0)!!
        // Like rotates to -5° and slides right by the card width. Dislike rotates to +5° and
        // slides left. For example, a 900 px card moves to translationX 900 or -900, and both drop
        // by height/5.
        val rotationAnimator = ObjectAnimator.ofFloat(targetView, "rotation", 0f, -5f * likeSign)
        rotationAnimator.setDuration(200)

        val translateXAnimator = ObjectAnimator.ofFloat(targetView, "translationX", 0f, targetView.width.toFloat() * likeSign)
        translateXAnimator.setDuration(200)

        val translateYAnimator = ObjectAnimator.ofFloat(targetView, "translationY", 0f, targetView.height / 5f)
        translateYAnimator.setDuration(200)

        // The transforms are reset before onSwipe because the view is reused for the next card.
        // Left as they are, the next card would appear rotated and off screen.
        translateXAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                clearAnimatingFlag()
                targetView.translationX = 0f
                targetView.translationY = 0f
                targetView.rotation = 0f
                onSwipe(isLike)
            }
        })

        // The rotation plays first, then the X and Y slides run together. Each takes 200 ms, about
        // 400 ms in total, all with an accelerating interpolator.
        val animatorSet = AnimatorSet()
        animatorSet.play(rotationAnimator)
            .before(translateXAnimator)
            .before(translateYAnimator)
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.start()
    }

    /**
     * 滑动操作
     * @param isLike  是否喜欢
     */
    private fun onSwipe(isLike: Boolean) {
        // Reached from a finished drag and from the end of animateSwipe. An empty stack is
        // ignored.
        if (adapter.data.isEmpty()) {
            return
        }

        // 从数据源列表中删除当前项
        val item = adapter.data.removeAt(0) as SRecommendItemVO

        // Recorded before any reload so the next fetched list can exclude this user.
        swipedList.add(item)

        when {
            // The mutual-interest screen opens only for a like from a certified viewer on a card
            // whose interestStatus is BE_SINGLE or EACH_OTHER.
            item.interestStatus == EnumInterestStatus.BE_SINGLE.value
                    || item.interestStatus == EnumInterestStatus.EACH_OTHER.value -> {
                if (isLike) {
                    if (myInfo.isCerted) {
                        // 截图
                        val v = activity.window.decorView.rootView
                        v.isDrawingCacheEnabled = true
                        v.buildDrawingCache()
                        val snapshot = WeakReference(v.drawingCache).get()
                        val savePath = "${activity.cacheDir}/RecommendLikeScreenshot_${item.id}_${myInfo.id}.jpg"

                        // 启动相互喜欢页
                        val interestedActivity = RecommendInterestedActivity()
                        // The next screen receives the screenshot path as BG and the card as DATA.
                        val intent = Intent(activity, RecommendInterestedActivity::class.java)
                        intent.putExtra("BG", savePath)
                        intent.putExtra("DATA", item as Serializable)
                        interestedActivity.intent = intent
                        val host = activity

                        // With a bitmap, the JPEG (quality 100) is written on a background thread,
                        // and the screen starts only afterwards on the UI thread, so the file
                        // exists when BG is read. Without a bitmap, the screen starts at once and
                        // no file is written.
                        if (snapshot != null) {
                            Thread(Runnable {
                                val file = File(savePath)
                                val fos = FileOutputStream(file)
                                snapshot.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                                fos.flush()
                                fos.close()
                                v.post {
                                    v.destroyDrawingCache()
                                    v.isDrawingCacheEnabled = false
                                    host.startActivity(interestedActivity.intent)
                                }
                            }).start()
                        } else {
                            v.isDrawingCacheEnabled = false
                            host.startActivity(interestedActivity.intent)
                        }
                    }
                }
            }
        }

        // Rebinds after the removal so the next card becomes the top one.
        adapter.notifyDataSetChanged()

        // 计数
        if (isLike) {
            likeCount ++
        }

        // 今日计数
        if (today == DateUtil.getTodayDate()) {
            todaySwipeCount ++
            if (isLike) {
                todayLikeCount ++
            }
        } else {
            today = DateUtil.getTodayDate()
            todaySwipeCount = 1
            todayLikeCount = if (isLike) 1 else 0
        }
        // Stored under today's keys for this user, so bindListeners on a later day reads fresh
        // zero counts.
        SpUtil.put(buildSwipeCountKey(), todaySwipeCount)
        SpUtil.put(buildLikeCountKey(), todayLikeCount)

        // Records the like or dislike for this user id. The empty callback means a failure is not
        // shown.
        val recordParam = PutRecommendRecordUserParam(isLike, item.id.toString())
        ApiClient.put(RecommendUrls.recordUserUrl, recordParam, object : ApiCallback<PutRecommendRecordUserResult>() {})

        updateButtonVisibility()

        // 滑动计数
        swipeCount ++
        Log.d("RecommendLike", "swipeCount==$swipeCount")
        // Checkpoint at 30 swipes. An uncertified viewer gets END. A certified viewer with at
        // least one like gets ENGINE. A certified viewer with no likes has swipeCount reset to 0,
        // so 30 straight dislikes re-enable loading and the checkpoint comes again after 30 more.
        if (swipeCount >= 30) {
            if (!myInfo.isCerted) {
                LocalBroadcastHelper.sendAction(Constants.BroadcastActions.ENTER_RECOMMEND_END)
                return
            } else {
                if (likeCount > 0) {
                    LocalBroadcastHelper.sendAction(Constants.BroadcastActions.ENTER_RECOMMEND_ENGINE)
                    return
                } else {
                    swipeCount = 0
                }
            }
        }

        // Fetches more when 10 or fewer cards remain and fewer than 20 swipes were made. For
        // example, swipeCount 25 with 5 cards left fetches nothing, and the check below handles
        // the stack running out.
        if (adapter.data.size <= 10 && swipeCount < 20) {
            if (!loadingMore) {
                loadingMore = true
                ApiClient.get(RecommendUrls.listUrl, BaseTokenParam(), object : ApiCallback<SRecommendVO>() {
                    override fun onSuccess(data: SRecommendVO?) {
                        super.onSuccess(data)
                        val result = data ?: return
                        val list = result.recommendItems
                        if (list != null) {
                            // Drops users already stacked or already swiped, compared with the
                            // items' equals, before appending.
                            list.removeAll(adapter.data)
                            list.removeAll(swipedList)
                            adapter.addData(list)
                        }
                    }

                    // Clears the loading flag, refreshes the buttons, and broadcasts the end state
                    // if the stack is still empty after the request.
                    override fun onFinish() {
                        super.onFinish()
                        hideLoading()
                        clearLoadingFlag()
                        updateButtonVisibility()

                        if (adapter.data.isEmpty()) {
                            if (!myInfo.isCerted)
                                LocalBroadcastHelper.sendAction(Constants.BroadcastActions.ENTER_RECOMMEND_END)
                            else
                                LocalBroadcastHelper.sendAction(Constants.BroadcastActions.ENTER_RECOMMEND_EMPTY)
                        }
                    }
                })
            }
        }

        // At 20 or more swipes no fetch happens, so an empty stack broadcasts its end state here
        // directly.
        if (swipeCount >= 20 && adapter.data.isEmpty()) {
            updateButtonVisibility()
            if (!myInfo.isCerted)
                LocalBroadcastHelper.sendAction(Constants.BroadcastActions.ENTER_RECOMMEND_END)
            else
                LocalBroadcastHelper.sendAction(Constants.BroadcastActions.ENTER_RECOMMEND_EMPTY)
        }
    }

    fun clearLoadingFlag() {
        loadingMore = false
    }

    fun clearAnimatingFlag() {
        animating = false
    }

    /**
     * Only the top card (position 0) opens the user detail screen. Taps on cards lower in the
     * stack are ignored.
     */
    override fun onItemChildClick(ad: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (position > 0) {
            return
        }

        val item = ad.data[position] as SRecommendItemVO
        val userId = item.id
        if (userId != null) {
            UserCreator.getAppFlow().enterUserDetail(activity, userId.toInt())
        }
    }

    /**
     * Whole-card taps follow the same top-card-only rule as child clicks.
     */
    override fun onItemClick(ad: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        if (position > 0) {
            return
        }

        val item = ad.data[position] as SRecommendItemVO
        val userId = item.id
        if (userId != null) {
            UserCreator.getAppFlow().enterUserDetail(activity, userId.toInt())
        }
    }

    /**
     * The action buttons are shown only while cards remain. Their images switch to the _re
     * variants when the top card's interestStatus is SINGLE or EACH_OTHER. Uncertified viewers see
     * them at half opacity, with the certification tip text in place of the normal tip.
     */
    private fun updateButtonVisibility() {
        // 是否还在左右滑
        if (adapter.data.size > 0) {
            v_recommend_like_dislike.visibility = View.VISIBLE
            v_recommend_like_like.visibility = View.VISIBLE
            v_recommend_like_talk.visibility = View.VISIBLE

            iv_recommend_like_dislike.visibility = View.VISIBLE
            iv_recommend_like_like.visibility = View.VISIBLE
            iv_recommend_like_talk.visibility = View.VISIBLE

            // 设置对不喜欢/喜欢按钮颜色
            if (EnumInterestStatus.SINGLE.value == adapter.data[0].interestStatus || EnumInterestStatus.EACH_OTHER.value == adapter.data[0].interestStatus) {
                iv_recommend_like_dislike.setImageResource(R.drawable.btn_sp_pass_re)
                iv_recommend_like_like.setImageResource(R.drawable.btn_sp_like_re)
            } else {
                iv_recommend_like_dislike.setImageResource(R.drawable.btn_sp_pass)
                iv_recommend_like_like.setImageResource(R.drawable.btn_sp_like)
            }
        } else {
            v_recommend_like_dislike.visibility = View.GONE
            v_recommend_like_like.visibility = View.GONE
            v_recommend_like_talk.visibility = View.GONE

            iv_recommend_like_dislike.visibility = View.GONE
            iv_recommend_like_like.visibility = View.GONE
            iv_recommend_like_talk.visibility = View.GONE
        }

        if (!myInfo.isCerted) {
            iv_recommend_like_dislike.alpha = 0.5f
            iv_recommend_like_talk.alpha = 0.5f
            iv_recommend_like_like.alpha = 0.5f
            tv_recommend_like_certTips.visibility = View.VISIBLE
            tv_recommend_like_tips.visibility = View.GONE
        } else {
            iv_recommend_like_dislike.alpha = 1.0f
            iv_recommend_like_talk.alpha = 1.0f
            iv_recommend_like_like.alpha = 1.0f
            tv_recommend_like_certTips.visibility = View.GONE
            tv_recommend_like_tips.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The key is the preference prefix, then today's date, then the user id, each joined by an
     * underscore, so every day and user gets a separate count.
     */
    private fun buildSwipeCountKey(): String {
        return Constants.PreferenceKeys.SP_RECOMMEND_TODAY_SWIPE_COUNT + "_" + DateUtil.getTodayDate() + "_" + myInfo.id
    }

    /**
     * Built the same way as the swipe key, with the like-count prefix.
     */
    private fun buildLikeCountKey(): String {
        return Constants.PreferenceKeys.SP_RECOMMEND_TODAY_LIKE_COUNT + "_" + DateUtil.getTodayDate() + "_" + myInfo.id
    }

    /**
     * Reloads the profile, for example after the viewer certifies, and reapplies button state. If
     * no cards remain, certified viewers get ENGINE and others get END. A null user leaves myInfo
     * unchanged.
     */
    override fun onRefresh() {
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(user: BaseUserVO?) {
                super.onSuccess(user)
                myInfo = user ?: return
                updateButtonVisibility()

                if (adapter.data.isEmpty()) {
                    if (myInfo.isCerted)
                        LocalBroadcastHelper.sendAction(Constants.BroadcastActions.ENTER_RECOMMEND_ENGINE)
                    else
                        LocalBroadcastHelper.sendAction(Constants.BroadcastActions.ENTER_RECOMMEND_END)
                }
            }
        })
    }

    companion object
}
