package club.brivoza.app.ui.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import club.brivoza.app.R
import club.brivoza.app.club.ClubHost
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.tracking.ParamKeys
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.ui.dialog.UserLimitDialogs
import club.brivoza.app.usercenter.ui.activity.EditUserActivity
import club.brivoza.app.utils.DateUtils
import club.brivoza.app.utils.LocationHelper
import club.brivoza.app.utils.RadioGroupHelper
import club.brivoza.app.utils.ScreenUtils
import club.brivoza.app.utils.UserStorage
import club.brivoza.app.utils.hide
import club.brivoza.app.utils.isNotEmpty

import com.ch.base.LocalBroadcasts
import com.ch.base.utils.AppUtils

class MyCardTitleLayout : FrameLayout {

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private var tipsType = TipsType.NO

    val isCertTipsVisible: Boolean
        get() = findViewCached<View>(R.id.cl_wish_recommend_like_certTips).visibility == View.VISIBLE

    // 当前页的 tab
    var selectedTab = 0

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_my_wish_title, this)

        val statusHeight = ScreenUtils.getStatusBarHeight(context).toFloat()
        findViewCached<View>(R.id.immersion_status_bar_view).layoutParams.height = statusHeight.toInt()
        findViewCached<ConstraintLayout>(R.id.layout_wish_title).background.mutate().alpha = 0
    }

    fun setupTabListeners() {
        RadioGroupHelper(findViewCached<View>(R.id.rg_wish_me_tab_menu) as RadioGroup)
        (findViewCached<View>(R.id.rg_wish_me_tab_menu) as RadioGroup).setOnCheckedChangeListener { _, _ -> }

        (findViewCached<View>(R.id.rb_wish_me_tab_menu_handsup_for_me) as RadioButton).setOnClickListener { v ->
            if (selectedTab != (findViewCached<View>(R.id.rb_wish_me_tab_menu_handsup_for_me) as RadioButton).id) {
                selectedTab = (findViewCached<View>(R.id.rb_wish_me_tab_menu_handsup_for_me) as RadioButton).id
                GrowingTracker.newEventBuilder(EventNames.wishMeTabClick)
                        .addProperty(ParamKeys.wishTab, "对我举手").track2()
                switchTab(v.id)
            }
        }
        (findViewCached<View>(R.id.rb_wish_me_tab_menu_my_handsup) as RadioButton).setOnClickListener { v ->
            if (selectedTab != (findViewCached<View>(R.id.rb_wish_me_tab_menu_my_handsup) as RadioButton).id) {
                selectedTab = (findViewCached<View>(R.id.rb_wish_me_tab_menu_my_handsup) as RadioButton).id
                GrowingTracker.newEventBuilder(EventNames.wishMeTabClick)
                        .addProperty(ParamKeys.wishTab, "我的举手 ").track2()
                switchTab(v.id)
            }
        }
        (findViewCached<View>(R.id.cl_wish_recommend_like_certTips) as ConstraintLayout).setOnClickListener {
            /** tips 设置外点击事件：  */
            when (tipsType) {
                TipsType.LOCATION -> AppUtils.openAppSettings(context as Activity)
                TipsType.AVATAR_CERT -> ClubHost.currentFlow().openAvatarUpload(context, false)
                TipsType.PROFILE -> {
                    UserStorage.put("SP_CLICK_INFO_BANNER", true)
                    val activity = context as Activity
                    val bundle = Bundle.EMPTY
                    val intent = Intent(activity, EditUserActivity::class.java)
                    if (bundle != Bundle.EMPTY) {
                        intent.putExtras(bundle)
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    activity.startActivity(intent)
                }
                TipsType.REAL_CERT -> UserLimitDialogs.showFaceVerifyDialog(context as Activity)
                TipsType.UPLOAD_PHOTO -> {
                    UserStorage.put("SP_UPLOAD_PICS_TIP", true)
                    ClubHost.currentFlow().openPhotoUpload(context)
                }
                else -> {}
            }
        }

        /*取消按钮*/
        (findViewCached<View>(R.id.ll_recommend_certTips_close) as LinearLayout).setOnClickListener {
            findViewCached<View>(R.id.cl_wish_recommend_like_certTips).hide()

            when (tipsType) {
                TipsType.LOCATION -> {
                }
                TipsType.AVATAR_CERT -> {
                    UserStorage.put("SP_LAST_CLOSE_TIPS_TIME_HEAD", System.currentTimeMillis())
                    closeCallback?.invoke()
                }
                TipsType.REAL_CERT -> {
                    UserStorage.put("SP_LAST_CLOSE_TIPS_TIME_REAL", System.currentTimeMillis())
                    closeCallback?.invoke()
                }
                TipsType.UPLOAD_PHOTO -> {
                    UserStorage.put("SP_UPLOAD_PICS_TIP", true)
                    closeCallback?.invoke()
                }
                TipsType.PROFILE -> {
                    UserStorage.put("SP_CLICK_INFO_BANNER", true)
                    closeCallback?.invoke()
                }
                TipsType.NO -> {
                }
            }
        }
    }

    private fun switchTab(tabId: Int) {
        val tab = when (tabId) {
            R.id.rb_wish_me_tab_menu_my_handsup -> "MY_HANDS_UP"
            R.id.rb_wish_me_tab_menu_handsup_for_me -> "HANDS_UP_FOR_ME"
            else -> ""
        }
        if (tab.isNotEmpty()) {
            val intent = Intent("CHANGE_TAB")
            intent.putExtra("CHANGE_TAB", tab)
            LocalBroadcasts.sendIntent(intent)
            (findViewCached<View>(R.id.rg_wish_me_tab_menu) as RadioGroup).check(tabId)
        }
    }

    var closeCallback: (() -> Unit)? = null
        private set

    fun bindUser(user: BaseUserVO, callback: (() -> Unit)?) {
        closeCallback = callback

        tipsType = TipsType.NO

        findViewCached<View>(R.id.title_recommend_certTips_icon).visibility = View.GONE
        findViewCached<View>(R.id.ll_recommend_certTips_close).visibility = View.VISIBLE

        val lastClickTime: Long = when {
            UserStorage.contains("SP_LAST_CLOSE_TIPS_TIME_HEAD") -> (UserStorage.get("SP_LAST_CLOSE_TIPS_TIME_HEAD") as Number).toLong()
            else -> 0L
        }

        if (!LocationHelper.hasLocationPermission(context) || !LocationHelper.isLocationValid()) {
            /** 有限展示位置权限， 无法定位  */
            findViewCached<View>(R.id.title_recommend_certTips_icon).visibility = View.VISIBLE
            findViewCached<View>(R.id.ll_recommend_certTips_close).visibility = View.GONE
            if (LocationHelper.hasLocationPermission(context)) {
                (findViewCached<View>(R.id.tv_recommend_certTips) as TextView).text = "无法获取位置，请检查定位服务是否正常"
            } else {
                (findViewCached<View>(R.id.tv_recommend_certTips) as TextView).text = "开启位置权限，才能为你推荐附近的人"
            }
            tipsType = TipsType.LOCATION
        } else if (!user.hasIconCert() && (lastClickTime == 0L || (DateUtils.daysBetween(lastClickTime, System.currentTimeMillis()) > 7))) {
            /** ！没有头像认证，（1）第一次没点过取消tips或者（2）7天没有点过取消tips： 展示头像认证tips */
            tipsType = TipsType.AVATAR_CERT

            UserStorage.remove("SP_LAST_CLOSE_TIPS_TIME_HEAD")

            (findViewCached<View>(R.id.tv_recommend_certTips) as TextView).text = "上传头像，享受优先推荐等特权"
        } else if (user.pics != null && user.pics.size != 0 || UserStorage.contains("SP_UPLOAD_PICS_TIP")) {
            if (!UserStorage.contains("SP_CLICK_INFO_BANNER") && user.showCompleteTips()) {
                tipsType = TipsType.PROFILE;
                (findViewCached<View>(R.id.tv_recommend_certTips) as TextView).text = "完善你的个人信息，可以提高你的卡片曝光率哦"
            }

        } else {
            tipsType = TipsType.UPLOAD_PHOTO
            (findViewCached<View>(R.id.tv_recommend_certTips) as TextView).text = "上传相册照片后，你才能被发现哦"
        }

        if (tipsType !== TipsType.NO) {
            findViewCached<View>(R.id.cl_wish_recommend_like_certTips).visibility = View.VISIBLE
        } else {
            findViewCached<View>(R.id.cl_wish_recommend_like_certTips).visibility = View.GONE
        }
    }

    fun refreshUnreadBadge() {
        val unreadHandsupCount = (UserStorage.getOrDefault("SP_HANDSUP_COUNT_FOR_ME_UN_READ", 0) as Number).toInt()
        if (unreadHandsupCount > 0) {
            findViewCached<View>(R.id.tv_wish_for_me_tab_handsup_red).visibility = View.VISIBLE
            (findViewCached<View>(R.id.tv_wish_for_me_tab_handsup_red) as TextView)
                    .text = if (unreadHandsupCount > 99) "99+" else unreadHandsupCount.toString()
        } else {
            findViewCached<View>(R.id.tv_wish_for_me_tab_handsup_red).visibility = View.GONE
        }
    }

    private var viewCache: HashMap<Int, View>? = null
    fun <T : View> findViewCached(id: Int): T {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view as T
    }

    enum class TipsType {
        LOCATION, REAL_CERT, AVATAR_CERT, UPLOAD_PHOTO, PROFILE, NO
    }
}
