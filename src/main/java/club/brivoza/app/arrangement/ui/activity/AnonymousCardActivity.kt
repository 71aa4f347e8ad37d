/*
 * Shows a dialog-style card for one anonymous user, identified by the target id passed in the
 * launching intent. initData reads the extras and picks or restores a per-target background colour
 * kept in Hawk. It then starts loading the arrange settings and the user info. The loading state
 * ends only after two parts have reported through onPartLoaded: the user-info response and a timer
 * of about 1.1 seconds. Until then the spinner stays up. The chat button either opens an existing
 * team session or, for wish entries, checks the wish state and creates a vest group before opening
 * chat. Album broadcasts mark fired photos, and request code 233 reloads both requests.
 */
package club.brivoza.app.arrangement.ui.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import club.brivoza.app.R
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.WishCardHelper
import club.brivoza.app.arrangement.model.entity.AnonymousAlbumVO
import club.brivoza.app.arrangement.model.entity.CardBGColorEntity
import club.brivoza.app.arrangement.model.entity.ChatTypeEnum
import club.brivoza.app.arrangement.model.entity.SAnonymousUserVO
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.arrangement.model.request.GetAnonymousUserInfoParam
import club.brivoza.app.arrangement.model.request.GetWishUserStateParam
import club.brivoza.app.arrangement.model.request.PutWishVestCreateParam
import club.brivoza.app.arrangement.model.result.SAnonymousDetailVO
import club.brivoza.app.arrangement.model.result.SWishUserStateVO
import club.brivoza.app.arrangement.ui.anonymous.MyAlbumAdapter
import club.brivoza.app.arrangement.ui.view.GridSpacingItemDecoration
import club.brivoza.app.arrangement.ui.view.SugarVideoView
import club.brivoza.app.common.StatisEvents
import club.brivoza.app.common.ui.activity.IconPlayVideoActivity
import club.brivoza.app.common.ui.adapter.AlbumAdapter
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.nim.NimComponents
import club.brivoza.app.nim.model.result.GroupItemResult
import club.brivoza.app.ui.activity.BaseDialogActivity
import club.brivoza.app.user.UserActionConstants
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.utils.ZodiacUtil
import club.brivoza.app.user.ui.dialog.UserLimitDialogs

import com.ch.base.BaseConfig
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.growingio.android.sdk.instrumentation.Instrumented
import com.orhanobut.hawk.Hawk

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_anonymous_crad.*

import java.util.Random
import java.util.concurrent.TimeUnit

class AnonymousCardActivity : BaseDialogActivity(), View.OnClickListener, AlbumAdapter.AlbumActionListener {

    /**
     * Team session opened by the chat button when the card is not a wish entry; it is read only if
     * the intent carries the extra.
     */
    private var sessionId: String? = null
    /**
     * Avatar passed in by the caller. When non-null it overrides both the vest avatar and the API
     * avatar, and the passed name replaces the shown name.
     */
    private var icon: String? = null
    private var userName: String? = null
    /**
     * Set to true only for fromType 3 or 4, otherwise left null. Code tests both `== true` and `==
     * null`, so the null state matters in bindUserViews.
     */
    private var fromWish: Boolean? = null
    private lateinit var targetId: String
    /**
     * Replaced on each successful loadUserInfo; the click handlers, album clicks and broadcasts
     * all read this copy.
     */
    private var anonymousUser: SAnonymousUserVO? = null
    /**
     * Non-null once user info has loaded. showState uses this to skip the loading UI on later
     * reloads.
     */
    private var anonymousDetail: SAnonymousDetailVO? = null

    private var loadingAnimator: ObjectAnimator? = null
    /**
     * Minimum-display-time timer. It is disposed before each restart and in onDestroy, so no stale
     * tick can count as a loaded part.
     */
    private var minTimeDisposable: Disposable? = null

    /**匿名名片初始化会分2个逻辑，成功时会把成功的逻辑分为2部分成功，这里记录成功了几部分，两部分都成功时展示成功的UI*/
    private var loadedParts: Int = 0

    //来源
    private var fromType: Int = 0

    /**
     * Filled asynchronously by loadArrangeSetting. It stays null until that response arrives, so
     * fromType 4 chat and the burned-wish hint depend on it having returned.
     */
    private var arrangeSetting: ArrangeSetting? = null

    override fun provideLayoutResId(): Int {
        return R.layout.activity_anonymous_crad
    }

    override fun provideBroadcastActions(): Array<String> {
        return arrayOf(UserActionConstants.BROADCAST_REFRESH_USER_ALBUM)
    }

    override fun initView(bundle: Bundle?) {
        findViewById<ConstraintLayout>(R.id.cl_anonymous_card_content).visibility = View.GONE

        findViewById<ImageView>(R.id.iv_anonymous_card_loading).visibility = View.VISIBLE

        // Spins the loading icon through one full turn per second, linearly and without end;
        // showState ends it and onDestroy cancels it.
        loadingAnimator = ObjectAnimator.ofFloat(findViewById(R.id.iv_anonymous_card_loading), "rotation", 0f, 359f)
        loadingAnimator?.duration = 1000
        loadingAnimator?.repeatCount = ValueAnimator.INFINITE
        loadingAnimator?.interpolator = LinearInterpolator()

        val glm = GridLayoutManager(getActivity(), 4)
        // Cell size is (screen width − 90dp) / 4 for the 4-span grid. For example, on a 1080-pixel
        // screen where 90dp is 270 pixels, each cell is about (1080 − 270) / 4 ≈ 202 pixels.
        albumAdapter = MyAlbumAdapter(getActivity(), (AppUtils.getScreenWidth() - AppUtils.dipToPx(90f)) / 4, columnCount, this)
        rv_my_photos.setHasFixedSize(true)
        rv_my_photos.layoutManager = glm
        rv_my_photos.adapter = albumAdapter
        rv_my_photos.isNestedScrollingEnabled = false
        rv_my_photos.addItemDecoration(GridSpacingItemDecoration(5f))
    }

    override fun initListener() {
        iv_anonymous_card_close.setOnClickListener(this)
        btn_chat.setOnClickListener(this)
        iv_anonymous_info_user_icon.setOnClickListener(this)
        tv_anonymous_card_network.setOnClickListener(this)
        iv_anonymous_info_user_cert.setOnClickListener(this)
        ll_anonymous_info_header_wish.setOnClickListener(this)
        et_anonymous_info_header_wish.setOnClickListener(this)
    }

    override fun initData(bundle: Bundle?) {
        targetId = intent.getStringExtra(DATA)
        if (intent.hasExtra(SESSIONID)) {
            sessionId = intent.getStringExtra(SESSIONID)
        }
        icon = intent.getStringExtra(ICON)
        userName = intent.getStringExtra(NAME)
        fromType = intent.getIntExtra(FROM_TYPE, 0)

        // Only fromType 3 and 4 count as wish entries. loadUserInfo and checkWishState map them to
        // ChatTypeEnum.wish and wishFollow.
        if (fromType == 3 || fromType == 4) {
            fromWish = true
        }

        // Each target keeps one random colour across visits, stored as a list of id/colour pairs.
        // A stored match is reused; otherwise a new colour is drawn and appended.
        if (Hawk.contains(SP_ANONYMOUS_CARD_BG_COLOR)) {
            val entities = Hawk.get<ArrayList<CardBGColorEntity>>(SP_ANONYMOUS_CARD_BG_COLOR)
            if (entities == null || entities.isEmpty()) {
                saveRandomBgColor(ArrayList())
            } else {
                var hasColor = false
                for (entity in entities) {
                    if (entity.id == targetId) {
                        ll_content.setBackgroundColor(Color.parseColor(entity.color))
                        hasColor = true
                        break
                    }
                }
                if (!hasColor) {
                    // Caps the stored list: when 50 or more entries exist, the oldest (index 0) is
                    // dropped before appending. A full list of 50 therefore stays at 50.
                    if (entities.size >= 50) {
                        entities.removeAt(0)
                    }
                    saveRandomBgColor(entities)
                }
            }
        } else {
            saveRandomBgColor(ArrayList())
        }

        loadArrangeSetting()
        loadUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        minTimeDisposable?.dispose()
        loadingAnimator?.cancel()
    }

    @Instrumented
    override fun onClick(v: View) {
        when (v) {
            iv_anonymous_info_user_icon -> {
                StatisEvents.logEvent(getActivity(), StatisEvents.wishMaskHeadshot)
                // Avatar choice in priority order: the caller's icon, then the vest item's icon
                // for this target, then the API's iconGif if non-empty, else the plain icon. A
                // null result does nothing.
                var icon: String? = if (TextUtils.isEmpty(anonymousUser?.iconGif)) {
                    anonymousUser!!.icon
                } else {
                    anonymousUser!!.iconGif
                }
                //兼容处理逻辑，如果外部传入头像用外部的，如果没有外部内容取接口返回的内容
                if (this.icon != null) {
                    icon = this.icon!!
                } else if (anonymousDetail != null && anonymousDetail!!.vestItem != null) {
                    icon = anonymousDetail!!.vestItem!!.getUserById(targetId).showIcon
                }
                if (null == icon) {
                    return
                }
                // A ".gif" avatar plays the user's iconVideo in a video screen, with the API icon
                // as its source image; any other avatar opens as a plain image.
                if (icon.contains(".gif")) {
                    val videoDataSource = SugarVideoView.VideoDataSource(anonymousUser?.icon, anonymousUser?.iconVideo
                            ?: "", 0.toFloat(), 0.toFloat())
                    IconPlayVideoActivity.start(getActivity(), false, videoDataSource)
                } else {
                    UserModule.sharedFlow().openImage(getActivity(), icon, false)
                }
            }

            iv_anonymous_card_close -> {
                finish()
            }

            ll_anonymous_info_header_wish, et_anonymous_info_header_wish -> {
                // Own card opens the wish page. For others, the wish detail opens only when both
                // the id and a non-empty wish are present; otherwise the tap does nothing.
                if (null != anonymousUser && anonymousUser!!.isSelf()) {
                    WishCardHelper.openWishPage(getActivity())
                } else {
                    if (null != anonymousUser?.id && !TextUtils.isEmpty(anonymousUser?.wish)) {
                        ArrangementModule.navigator.openWishDetail(getActivity(), anonymousUser?.id)
                    }
                }
            }

            btn_chat -> {
                when {
                    // Outside wish entries a non-empty sessionId opens that session. For wish entries, an existing vestItem
                    // opens its session, and without one a vest is requested through
                    // handleWishClick.
                    else -> {
                        if (fromWish == true) {
                            if (anonymousDetail?.vestItem != null) {
                                if (!TextUtils.isEmpty(anonymousDetail?.vestItem!!.sessionId)) {
                                    NimComponents.getNimFlow().startTeamChat(getActivity(), anonymousDetail?.vestItem!!.sessionId)
                                }
                            } else {
                                handleWishClick(false)
                            }
                        } else if (!TextUtils.isEmpty(sessionId)) {
                            NimComponents.getNimFlow().startTeamChat(getActivity(), sessionId)
                        }

                    }
                }
            }

            // Retry from the network-error view; it goes back through the loading state and
            // restarts the timer.
            tv_anonymous_card_network -> {
                loadUserInfo()
            }
        }
    }

    /**
     * Passed to MyAlbumAdapter at construction; the grid layout itself uses 4 spans.
     */
    private var columnCount = 8

    private lateinit var albumAdapter: MyAlbumAdapter<AnonymousAlbumVO>

    override fun onAlbumLongClick(id: String?, position: Int) {

    }

    override fun onAlbumClick(id: String?, position: Int) {
        StatisEvents.logEvent(getActivity(), StatisEvents.wishMaskImg)
        // Opens the gallery at the tapped position, and only when both the user and its album list
        // are non-null.
        anonymousUser?.let { detail ->
            detail.anonymousAlbums?.let {
                AliasPhotoGalleryActivity.newInstance(getActivity(), detail.id, detail.isFemale(), it, position, false)
            }
        }
    }

    override fun onAlbumAdd() {

    }

    override fun onAlbumShowAll() {

    }

    /**
     * 加载用户信息
     */
    private fun loadUserInfo() {
        // Shows the loading UI only on a first load. It resets loadedParts and starts the timer,
        // which supplies one of the two parts.
        showState(STATE_LOADING)
        var chatType: ChatTypeEnum? = null
        // Other fromType values send a null chatType.
        when (fromType) {
            3 -> {
                chatType = ChatTypeEnum.wish
            }

            4 -> {
                chatType = ChatTypeEnum.wishFollow
            }
        }
        val getAnonymousParam = GetAnonymousUserInfoParam(targetId)
        getAnonymousParam.chatType = chatType
        ArrangementModule.repository.getAnonymousUserInfo(getAnonymousParam, object : ApiCallback<SAnonymousDetailVO>() {
            override fun onSuccess(vo: SAnonymousDetailVO?) {
                super.onSuccess(vo)
                if (vo != null) {
                    // Counts the response as the second part. If the timer has already fired, the
                    // card switches to the finished state before the views are bound in this same
                    // call.
                    onPartLoaded()
                    anonymousDetail = vo
                    anonymousUser = vo.user

                    val photos = anonymousUser?.anonymousAlbums
                    // A null or empty album shows the empty-album image instead of the grid.
                    if (photos.isNullOrEmpty()) {
                        rv_my_photos.visibility = View.GONE
                        iv_alias_album_null.visibility = View.VISIBLE
                    } else {
                        rv_my_photos.visibility = View.VISIBLE
                        iv_alias_album_null.visibility = View.GONE

                        val list: ArrayList<AnonymousAlbumVO> = anonymousUser?.anonymousAlbums
                                ?: ArrayList()
                        albumAdapter.setData(list, false)
                        albumAdapter.notifyDataSetChanged()
                    }
                    // Binds the header only when the response carries a user; a response without
                    // one still counts as loaded.
                    vo.user?.let {
                        anonymousUser = it
                        bindUserViews()
                    }
                }
            }

            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                // Uses the server message only when the status has a msgCode, and falls back to
                // the default offline text when that message is null.
                var message = "似乎连不上网络了"
                if (status?.msgCode != null) {
                    message = status.message ?: "似乎连不上网络了"
                }
                tv_anonymous_card_network_tips.text = message
                showState(STATE_NETWORK_ERROR)
            }
        })
    }

    private fun showState(state: Int) {
        // Stops the spinner on every call. STATE_LOADING restarts it only when it actually shows
        // the loading UI.
        loadingAnimator?.end()
        when (state) {
            STATE_LOADING -> {
                // On a reload after data exists, nothing here changes. loadedParts stays at 2 or
                // more, so the next success calls onPartLoaded and shows the finished state again.
                if (anonymousDetail == null) {
                    loadedParts = 0
                    findViewById<ConstraintLayout>(R.id.cl_anonymous_card_content).visibility = View.GONE
                    ll_anonymous_card_bottom.visibility = View.GONE
                    ll_anonymous_card_network.visibility = View.GONE
                    ll_alias_album.visibility = View.GONE

                    findViewById<ImageView>(R.id.iv_anonymous_card_loading).visibility = View.VISIBLE
                    loadingAnimator?.start()
                    waitMinLoadTime()
                }
            }

            // Shows the content, bottom bar and album, and hides both the spinner and the error
            // row.
            STATE_FINISH -> {
                findViewById<ImageView>(R.id.iv_anonymous_card_loading).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_anonymous_card_network).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_anonymous_card_content).visibility = View.VISIBLE
                ll_anonymous_card_bottom.visibility = View.VISIBLE
                ll_alias_album.visibility = View.VISIBLE
            }

            // Hides everything but the network-error row. The timer may still tick later, but one
            // part alone cannot reach 2.
            STATE_NETWORK_ERROR -> {
                findViewById<ImageView>(R.id.iv_anonymous_card_loading).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_anonymous_card_content).visibility = View.GONE
                ll_anonymous_card_bottom.visibility = View.GONE
                ll_alias_album.visibility = View.GONE

                findViewById<LinearLayout>(R.id.ll_anonymous_card_network).visibility = View.VISIBLE
            }
        }
    }

    /**
     * 保证至少1秒的loading加载时间
     */
    private fun waitMinLoadTime() {
        // Restarting disposes any earlier timer first, so a retry never counts two timer parts.
        minTimeDisposable?.dispose()
        // Ticks every 100 ms starting at 0. The first value above 10 is 11, at about 1100 ms; it
        // reports one part and then stops the timer.
        minTimeDisposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { aLong ->
            if (aLong > 10) {
                onPartLoaded()
                minTimeDisposable?.dispose()
            }
        }
    }

    /**
     * The threshold is 2 parts, the timer plus a successful response, in either order. Extra calls
     * keep re-showing the finished state.
     */
    private fun onPartLoaded() {
        loadedParts++
        if (loadedParts >= 2) {
            showState(STATE_FINISH)
        }
    }

    /**
     * 检查是否可以私聊时
     */
    private fun checkWishState(targetUserId: String, wish: String, vest: Boolean) {
        showProgress()
        var chatType: ChatTypeEnum? = null
        when (fromType) {
            3 -> {
                chatType = ChatTypeEnum.wish
            }

            4 -> {
                chatType = ChatTypeEnum.wishFollow
            }
        }
        // The target is always marked as a vest, while the caller's own vest flag comes from
        // handleWishClick's quiet argument.
        val mParam = GetWishUserStateParam(targetUserId, wish)
        mParam.isVest = vest
        mParam.isTargetVest = true
        mParam.chatType = chatType
        ArrangementModule.repository.getWishUserState(mParam, object : ApiCallback<SWishUserStateVO>() {
            override fun onSuccess(vo: SWishUserStateVO?) {
                super.onSuccess(vo)
                vo?.let {
                    // State 0 means chat is allowed and creates a vest group. States 1 to 4 each
                    // show a fixed toast and create nothing; other states do nothing.
                    when (it.state) {
                        // Reuses the same target, wish, vest flag and chatType for creation, and
                        // opens team chat only when the result carries a sessionId.
                        0 -> {
                            val putParm = PutWishVestCreateParam(targetUserId, wish, vest, true)
                            putParm.chatType = chatType
                            ArrangementModule.repository.createVest(putParm, object : ApiCallback<GroupItemResult>() {
                                override fun onSuccess(result: GroupItemResult?) {
                                    super.onSuccess(result)
                                    if (result != null) {
                                        result.sessionId?.let { NimComponents.getNimFlow().startTeamChat(getActivity(), it) }
                                    }
                                }

                                override fun onFailed(status: APIStatus?) {
                                    super.onFailed(status)
                                    // Creation failures go to the shared chat-permission dialog,
                                    // with the user's gender and the vest flag.
                                    NimComponents.getNimController().showChatPermissionDialog(getActivity(), status, anonymousDetail?.user?.isFemale(), vest)
                                }

                                override fun onFinish() {
                                    super.onFinish()
                                    hideProgress()
                                }
                            })
                        }
                        1 -> {
                            ToastUtils.showShort("对方APP版本太低")
                        }
                        2 -> {
                            ToastUtils.showShort("自己拉黑了对方")
                        }
                        3 -> {
                            ToastUtils.showShort("对方拉黑了我")
                        }
                        4 -> {
                            ToastUtils.showShort("未认证不能私聊")
                        }
                        else -> {
                        }
                    }
                }
            }

            // Check failures use the same permission dialog as creation failures.
            override fun onFailed(status: APIStatus?) {
                NimComponents.getNimController().showChatPermissionDialog(getActivity(), status, anonymousDetail?.user?.isFemale(), vest)
            }

            // Hides the progress shown at the start of checkWishState; the nested createVest
            // callback hides it again when it finishes.
            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }

    private fun handleWishClick(quiet: Boolean) {
        // Proceeds only when UserLimitDialogs.isPhoneBound returns true for this screen.
        if (UserLimitDialogs.isPhoneBound(getActivity())) {
            // fromType 3 takes the wish from the loaded user, and shows a toast when it is null.
            // fromType 4 takes the wish from the arrange settings and silently does nothing when
            // they are not loaded yet.
            if (fromType == 3) {
                val wish = anonymousUser?.wish
                if (wish != null) {
                    submitWish(wish, targetId, quiet)
                } else {
                    ToastUtils.showShort("愿望已被实现")
                }
            } else if (fromType == 4) {
                val wish = arrangeSetting?.wish
                if (wish != null) {
                    submitWish(wish, targetId, quiet)
                }
            }
        }
    }

    /**
     * 根据本地的愿望状态调服务端接口
     */
    private fun submitWish(wish: String?, targetUserId: String, quiet: Boolean) {
        // An empty wish shows the same "already fulfilled" toast as a null wish in
        // handleWishClick.
        if (!TextUtils.isEmpty(wish)) {
            checkWishState(targetUserId, wish!!, quiet)
        } else {
            showToast("愿望已被实现")
        }
    }

    /**
     * Six fixed hex colours, one of which is chosen at random per target and parsed with
     * Color.parseColor.
     */
    private val bgColors = arrayListOf("#906EC5", "#5F81CB", "#CC69AB", "#C26666", "#A78268", "#56A26F")

    private fun saveRandomBgColor(list: ArrayList<CardBGColorEntity>) {
        // Applies the colour at once, then appends this target's entry and writes the whole list
        // back to Hawk under the same key.
        val bgColor = bgColors[Random().nextInt(bgColors.size)]

        ll_content.setBackgroundColor(Color.parseColor(bgColor))
        list.add(CardBGColorEntity(targetId, bgColor))
        Hawk.put(SP_ANONYMOUS_CARD_BG_COLOR, list)
    }

    /**
     * Fills every header view from anonymousUser. It is called only after a successful load, so
     * anonymousDetail is set by then.
     */
    private fun bindUserViews() {
        if (anonymousUser == null) {
            return
        }
        var icon: String? = if (TextUtils.isEmpty(anonymousUser!!.iconGif)) {
            anonymousUser!!.icon
        } else {
            anonymousUser!!.iconGif
        }
        // Name follows the same override order as the avatar: the caller's name when an icon was
        // passed in, else the vest item's name for this target.
        var nickName: String? = anonymousUser!!.getShowName()
        //兼容处理逻辑，如果外部传入头像用外部的，如果没有外部内容取接口返回的内容
        if (this.icon != null) {
            icon = this.icon!!
            nickName = this.userName
        } else if (anonymousDetail != null && anonymousDetail!!.vestItem != null) {
            icon = anonymousDetail!!.vestItem!!.getUserById(targetId).showIcon
            nickName = anonymousDetail!!.vestItem!!.getUserById(targetId).showName
        }
        val isFemale = anonymousUser!!.isFemale()
        anonymousUser!!.subInfo
        val distance = anonymousUser!!.distance
        tv_anonymous_info_user_name.text = nickName
        // Names of 8 or more characters drop to 14sp. For example, a 7-character name stays at
        // 18sp and an 8-character one shrinks.
        tv_anonymous_info_user_name.textSize = 18f
        if (nickName != null && nickName.length >= 8) {
            findViewById<TextView>(R.id.tv_anonymous_info_user_name).textSize = 14f
        }
        tv_anonymous_info_user_location.text = distance
        // Career shows only when it is non-empty and not the placeholder "无"; otherwise the row is
        // hidden.
        tv_anonymous_info_header_profession.text = if ((!TextUtils.isEmpty(anonymousUser!!.career1)) && (anonymousUser!!.career1 != "无"))
            "职业:${anonymousUser!!.career1}" else "职业:未填写"
        tv_anonymous_info_header_profession.visibility =
                if ((!TextUtils.isEmpty(anonymousUser!!.career1)) && (anonymousUser!!.career1 != "无")) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        if (TextUtils.isEmpty(anonymousUser!!.wish)) {
            et_anonymous_info_header_wish.setText("")
            // Empty wish: the burned hint needs a loaded wishFireRestTime and a non-wish entry
            // (fromWish null). Otherwise the own card gets the "not wished" hint, and anyone else
            // a hint using her or him by gender.
            if ((arrangeSetting?.wishFireRestTime != null) && fromWish == null) {
                et_anonymous_info_header_wish.hint = "愿望：已焚毁"
            } else {
                et_anonymous_info_header_wish.hint = if (anonymousUser!!.isSelf() && fromWish != true) {
                    "未许愿..."
                } else {
                    (if (anonymousUser!!.isFemale()) {
                        "她"
                    } else {
                        "他"
                    }) + "还没有许愿..."
                }
            }
        } else {
            // Prefix comes from the first doodle only: a video tag, an image tag, or nothing when
            // there are no doodles. For example, a first doodle that is a video gives "愿望：[视频]"
            // followed by the wish.
            val wishDoodles = anonymousUser!!.wishDoodles
            val tagType: String = if (wishDoodles != null && wishDoodles.isNotEmpty()) {
                if (wishDoodles[0].isVideo) "[视频]" else "[图片]"
            } else {
                ""
            }
            et_anonymous_info_header_wish.setText(String.format("愿望：%s%s", tagType, anonymousUser!!.wish))
        }

        if (isFemale) {
            val drawableLeft = ContextCompat.getDrawable(getActivity(), R.drawable.ic_gender_female_10px) // 设置左侧的小图标
            tv_user_gender.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
        } else {
            val drawableLeft = ContextCompat.getDrawable(getActivity(), R.drawable.ic_gender_male_10px) // 设置左侧的小图标
            tv_user_gender.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
        }
        tv_user_gender.text = anonymousUser!!.age

        // A zero icon id means no zodiac icon, so the drawable is cleared and only the text is
        // shown.
        if (ZodiacUtil.getZodiacIconWhite(anonymousUser!!.constellation) != 0) {
            val drawableLeft = ContextCompat.getDrawable(getActivity(), ZodiacUtil.getZodiacIconWhite(anonymousUser!!.constellation)) // 设置左侧的小图标
            tv_user_constellation.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
            tv_user_constellation.text = anonymousUser!!.constellation
        } else {
            tv_user_constellation.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
        tv_user_constellation.text = anonymousUser!!.constellation
        tv_user_emotionStatus.text = anonymousUser!!.emotionStatus

        // Compares the loaded id with the signed-in uid to pick the own-card title or a gendered
        // title.
        if (anonymousUser?.id == BaseConfig.uid) {
            tvTitle.text = "我的许愿马甲"
        } else {
            tvTitle.text = (if (isFemale) "她" else "他") + "穿了马甲"
        }

        val certMode = anonymousUser?.certMode
        val ivCertIcon = iv_anonymous_info_user_cert
        MomentHelper.setCertIcon(certMode, ivCertIcon)
        GlideImageLoader.loadCircleImage(getActivity(), icon, R.drawable.img_myavatar, iv_anonymous_info_user_icon)
        // The chat button starts hidden. It is shown only on another user's card that is a wish
        // entry or has a non-empty sessionId.
        findViewById<FrameLayout>(R.id.btn_chat).visibility = View.GONE
        iv_anonymous_info_header_wish.visibility = View.GONE
        if (!anonymousUser!!.isSelf()) {//自己的不显示私聊按钮
            if (fromWish == true || !TextUtils.isEmpty(sessionId)) {
                btn_chat.visibility = View.VISIBLE
            } else {
                btn_chat.visibility = View.GONE
            }
        }

    }

    /**
     * Only success is handled here; on failure arrangeSetting keeps its previous value.
     */
    private fun loadArrangeSetting() {
        ArrangementModule.repository.getArrangeSetting(object : ApiCallback<ArrangeSetting>() {
            override fun onSuccess(setting: ArrangeSetting?) {
                super.onSuccess(setting)
                arrangeSetting = setting
            }
        })
    }

    companion object {
        const val FROM_TYPE = "FROM_TYPE"

        const val NAME = "NAME"
        private const val SP_ANONYMOUS_CARD_BG_COLOR = "SP_ANONYMOUS_CARD_BG_COLOR"
        const val SESSIONID = "SESSIONID"
        const val ICON = "ICON"

        const val DATA = "DATA"

        /**
         * Launches the card through startDialogActivity, passing targetId as DATA together with
         * the session, icon, name and fromType extras read back in initData.
         */
        fun start(activity: Activity, targetId: String, sessionId: String?, icon: String?, name: String?, fromType: Int) {
            val intent = Intent(activity, AnonymousCardActivity::class.java)
            intent.putExtra(DATA, targetId)
            intent.putExtra(FROM_TYPE, fromType)
            intent.putExtra(SESSIONID, sessionId)
            intent.putExtra(ICON, icon)
            intent.putExtra(NAME, name)
            startDialogActivity(activity, intent)
        }

        /**
         * State codes used only by showState; they need only be distinct.
         */
        private const val STATE_LOADING = 1
        private const val STATE_FINISH = 0
        private const val STATE_NETWORK_ERROR = 2
    }

    /**
     * Marks the photo with the broadcast id as fired in the loaded album and redraws the grid. It
     * does nothing before the album has loaded or when the album is empty.
     */
    override fun onReceiveBroadcast(action: String?, intent: Intent?) {
        when (action) {
            UserActionConstants.BROADCAST_REFRESH_USER_ALBUM -> {
                if (intent != null) {
                    if (intent.hasExtra(UserActionConstants.EXTRA_PHOTO_ID)) {
                        // The id must be present and non-null before the album is scanned.
                        if (intent.getSerializableExtra(UserActionConstants.EXTRA_PHOTO_ID) != null) {
                            val photoId = intent.getStringExtra(UserActionConstants.EXTRA_PHOTO_ID)
                            val photoList = anonymousUser?.anonymousAlbums
                            if (photoList != null && photoList.isNotEmpty()) {
                                // Every album entry whose id matches is marked, so duplicate ids
                                // are all marked.
                                for (vo in photoList) {
                                    if (vo.id == photoId) {
                                        vo.fired = true
                                    }
                                }
                                albumAdapter.setData(photoList, false)
                                albumAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }

            else -> super.onReceiveBroadcast(action, intent)
        }
    }

    /**
     * Request code 233 reloads the settings and user info. With data already loaded, the loading
     * UI is skipped and the views are rebound on success.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            233 -> {
                loadArrangeSetting()
                loadUserInfo()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
    }
}
