/*
 * Lets the user search other people's wishes by keyword, filtered by city or by a distance range
 * and a stored gender value, and shows the user's own active wish above the results. Typed text
 * reaches a PublishSubject from the text watcher or the IME search key; it is debounced for 600
 * ms, and then search() checks the location permission, resets offset and calls loadMore(), which
 * pages through the repository using the offset the server returns. The location filter lives in
 * targetLocL1, targetLocL2 and targetDisMin. The city picker, the mode dialog and the range slider
 * all write it, and each pushes the current keywords back into the subject to rerun the search.
 * The own-wish block comes from the arrange setting, runs a countdown through CountDownManager,
 * and stays hidden after that countdown ends, through myWishFired and refreshTitleVisibility. The
 * adapter's user ids are broadcast whenever scrolling stops and on pause.
 */
package club.brivoza.app.arrangement.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.adapter.CountDownManager
import club.brivoza.app.arrangement.adapter.ExposureHelper
import club.brivoza.app.arrangement.adapter.WishGenderPrefs
import club.brivoza.app.arrangement.model.entity.SWishItemVO
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.arrangement.model.request.GetWishListSearchParam
import club.brivoza.app.arrangement.model.result.SWishListVO
import club.brivoza.app.arrangement.ui.anonymous.WishSearchListAdapter
import club.brivoza.app.common.select.DomainSelector
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.config.ResultCallback
import club.brivoza.app.config.model.entity.SConfigVO
import club.brivoza.app.config.model.entity.SDomainVo
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.ui.view.RangeSeekBar
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.utils.StringUtils
import club.brivoza.app.utils.DialogUtils

import com.ch.base.LocalBroadcasts
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.yanzhenjie.permission.AndPermission

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_arrange_wish_search.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 搜索愿望
 */
class ArrangeWishSearchActivity : AppBaseActivity(), View.OnClickListener, DomainSelector.OnLocationSelectedListener {
    companion object {
        const val TARGET_LOCL1 = "TARGET_LOCL1"
        const val TARGET_LOCL2 = "TARGET_LOCL2"
        const val TARGET_DISMIN = "TARGET_DISMIN"
        const val MY_FIRE_WISH_TASK_ID = 24//记录自己的愿望倒计时任务ID

        /**
         * Does nothing for a null activity; the three strings become the extras that initData
         * reads back, so they set the starting location mode and slider position.
         */
        fun start(activity: Activity?, targetLocL1: String, targetLocL2: String, targetDisMin: String) {
            if (activity == null) {
                return
            }
            val starter = Intent(activity, ArrangeWishSearchActivity::class.java)
            starter.putExtra(TARGET_LOCL1, targetLocL1)
            starter.putExtra(TARGET_LOCL2, targetLocL2)
            starter.putExtra(TARGET_DISMIN, targetDisMin)
            activity.startActivity(starter)
        }
    }

    /**
     * Location filter sent with every page request. targetLocL1 "-2" marks distance mode and null
     * means no city limit. targetLocL2 holds the picked domain id in city mode but the slider's
     * upper bound in metres in distance mode, with "-1" for the slider's maximum or no city.
     */
    var targetLocL1: String? = null
    var targetLocL2: String? = null
    /**
     * Lower distance bound in metres as a string; "0" means the left thumb sits at TARGET_DIS_MIN.
     */
    var targetDisMin: String? = null
    /**
     * Read once from WishGenderPrefs in initData and passed unchanged into every
     * GetWishListSearchParam.
     */
    private lateinit var targetGender: String
    /**
     * Created in initData. The text watcher, IME search, location and range changes and
     * onActivityResult all push into it, and only its debounced subscriber calls search.
     */
    lateinit var subject: Subject<CharSequence>
    /**
     * Keyword the current results belong to; empty is the cleared state, in which loadMore's
     * callbacks drop results and call clear().
     */
    var keywords: String = ""

    override fun provideLayoutResId(): Int {
        return R.layout.activity_arrange_wish_search
    }

    //==============================================================================================
    override fun initView(savedInstanceState: Bundle?) {
        // 设置RecyclerView的布局管理器
        rv_wish_search_content.layoutManager = LinearLayoutManager(activity)
        // 初始化适配器
        rv_wish_search_content.adapter = wishListAdapter
        //设置HeadView
        headView = LayoutInflater.from(activity).inflate(R.layout.view_wish_seach_header, null)
        // Starts hidden; loadMore shows it only when the list has rows, and clear, the empty
        // callback and the permission branch hide it again.
        headView.visibility = View.GONE
        wishListAdapter.addHeaderView(headView)
        //空布局时不显示头部
        wishListAdapter.setHeaderFooterEmpty(false, true)
        // 设置加载更多监听器
        wishListAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            isMore = true
            //第一次加载不触发
            if (offset > 0) {
                loadMore()
            }
        }, rv_wish_search_content)
    }

    override fun initListener() {
        tv_wish_recommend_city.setOnClickListener(this)
        view_cardView.setOnClickListener(this)
        iv_wish_del.setOnClickListener(this)
        riv_wish_list_doodles_layout.setOnClickListener(this)
        edit_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 当按了搜索之后关闭软键盘
                // Empty text is not pushed here because the text watcher already routes it to
                // clear().
                if (!TextUtils.isEmpty(edit_search.text)) {
                    subject.onNext(edit_search.text.toString())
                }
                AppUtils.hideKeyboard(activity)
                true
            } else {
                false
            }
        }
        rv_wish_search_content.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                //IDLE:滑动停止时
                //如果有数据，上报
                if (newState == 0 && wishListAdapter.getUserIds().size > 0) {
                    val intent = Intent("Broadcast_CREATE_RECORD_WISH_TIMER")
                    intent.putExtra("Broadcast_CREATE_RECORD_WISH_TIMER", wishListAdapter.getUserIds() as Serializable)
                    LocalBroadcasts.sendIntent(intent)
                }
            }
        })
        wishListAdapter.setOnEmpty {
            // Launched on the main dispatcher so the header change runs on the UI thread.
            GlobalScope.launch(Dispatchers.Main) {
                headView.visibility = View.GONE
            }
        }
        //愿望列表倒计时
        countDownManager.bind(rv_wish_search_content, wishListAdapter)
        //初始化曝光上报
        ExposureHelper.bind(this, rv_wish_search_content)
        //输入检测
        edit_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // An emptied box resets the screen at once, without the debounce; any other text
                // goes through the 600 ms debounce, so only the last edit of a burst triggers a
                // search.
                if (TextUtils.isEmpty(editable.toString())) {
                    clear()
                } else {
                    subject.onNext(editable.toString())
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        })
        //记录手指点击坐标
        MomentHelper.attachTouchListener(rv_wish_search_content, object : (Float, Float) -> Unit {
            override fun invoke(x: Float, y: Float) {
                // This class only writes these coordinates.
                touchX = x
                touchY = y
            }
        })
        //城市
        ll_wish_search_city.setOnClickListener(object : View.OnClickListener {
            // The city row and the range row both open the same mode dialog.
            override fun onClick(view: View?) {
                showLocationDialog()
            }

        })
        //范围
        ll_wish_search_range_choice.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showLocationDialog()
            }
        })
    }

    /**
     * 清空
     */
    private fun clear() {
        // Returns to the no-keyword state: an empty list with the empty view off, so no tip shows,
        // and offset back to 0 so the next search starts at the first page. Then
        // refreshTitleVisibility decides whether the own-wish block comes back.
        iv_wish_del.visibility = View.GONE
        keywords = ""
        wishListAdapter.setNewData(java.util.ArrayList())
        wishListAdapter.isUseEmpty(false)
        wishListAdapter.notifyDataSetChanged()
        headView.visibility = View.GONE
        offset = 0
        refreshTitleVisibility()
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar.setTitle("搜索愿望")
        mSDKTitleBar.setRightLabel("取消", null, 0)
        mSDKTitleBar.setRightTextColor(resources.getColor(R.color.sel_btn_1_n))
        //set data
        targetLocL1 = intent.getStringExtra(TARGET_LOCL1)
        targetLocL2 = intent.getStringExtra(TARGET_LOCL2)
        targetDisMin = intent.getStringExtra(TARGET_DISMIN)
        initRange()
        targetGender = WishGenderPrefs.wishGender
        keywords = ""
        // Empty text takes the watcher's clear branch, not subject, which is only created further
        // down.
        edit_search.setText(keywords)
        wishListAdapter.setNewData(null)
        //empty view
        val emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_empty_view, null)
        val tips = emptyView.findViewById<TextView>(R.id.empty_tips)
        tips.text = "最近没有人许过这个愿"
        wishListAdapter.setEmptyView(emptyView)
        // The empty view stays off until a search returns nothing or the permission check fails.
        wishListAdapter.isUseEmpty(false)
        //获取个人信息
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(resultInfo: BaseUserVO?) {
                super.onSuccess(resultInfo)
                // myInfo stays null until this arrives. The icon priority is sugar, then icon,
                // then real, else uncert; bindMySetting uses the same order, so whichever callback
                // finishes last sets iv_wish_list_cert.
                this@ArrangeWishSearchActivity.myInfo = resultInfo
                resultInfo?.let {
                    MomentHelper.setCertIcon(when {
                        it.hasSugarPermission() -> "sugar_cert"
                        it.hasIconCert() -> "icon_cert"
                        it.hasRealCert() -> "real_cert"
                        else -> "uncert"
                    }, iv_wish_list_cert)
                }
            }
        })
        //rx
        subject = PublishSubject.create<CharSequence>()
        // Only the last value after 600 quiet milliseconds reaches search, on the main thread; the
        // disposable captured in onSubscribe is disposed in onDestroy.
        subject.debounce(600, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<CharSequence> {
                    override fun onSubscribe(d: Disposable) {
                        searchDisposable = d
                    }
                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                    override fun onNext(charSequence: CharSequence) {
                        search(charSequence.toString())
                    }
                })
        //获取自己的愿望设置
        loadArrangeSetting()
        showLocationRange()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1026) {
            // Re-pushes the current keywords through the debounce; search ignores blank text, so
            // nothing happens when no query is set.
            subject.onNext(keywords)
        }
    }

    private fun loadArrangeSetting() {
        ArrangementModule.repository.getArrangeSetting(object : ApiCallback<ArrangeSetting>() {
            override fun onSuccess(resultInfo: ArrangeSetting?) {
                setting(resultInfo)
            }

            fun setting(resultInfo: ArrangeSetting?) {
                // Stored even when null, so refreshTitleVisibility and onClick read the latest
                // response; only a non-null setting is bound.
                arrangeSetting = resultInfo
                arrangeSetting?.let {
                    bindMySetting(it)
                }
            }
        })
    }

    private fun bindMySetting(setting: ArrangeSetting) {
        // Reads as (rest time present and ≤ 0) or blank wish. A null rest time with a wish still
        // shows the block, only without the countdown below.
        if (setting.wishFireRestTime != null && setting.wishFireRestTime!! <= 0 || StringUtils.isBlank(setting.wish)) {
            lay_my_wish.visibility = View.GONE
            tv_wish_search_title.visibility = View.GONE
            return
        }
        val tag: String
        // myInfo is still null if the user has not loaded yet, which yields uncert.
        if (this@ArrangeWishSearchActivity.myInfo != null && this@ArrangeWishSearchActivity.myInfo!!.hasSugarPermission()) {
            tag = "sugar_cert"
        } else if (this@ArrangeWishSearchActivity.myInfo != null
                && this@ArrangeWishSearchActivity.myInfo!!.hasIconCert()) {
            tag = "icon_cert"
        } else if (this@ArrangeWishSearchActivity.myInfo != null
                && this@ArrangeWishSearchActivity.myInfo!!.hasRealCert()) {
            tag = "real_cert"
        } else {
            tag = "uncert"
        }
        MomentHelper.setCertIcon(tag, iv_wish_list_cert)
        lay_my_wish.visibility = View.VISIBLE
        // Hides the user-info, bottom and hand/report parts so the block shows only the wish text,
        // avatar, cert icon and countdown.
        lay_wish_user_info.visibility = View.GONE
        other_wish_bottom_layout.visibility = View.GONE
        ll_wish_list_hand_and_report.visibility = View.GONE
        tv_wish_list_title.text = arrangeSetting?.wish
        GlideImageLoader.loadImageWithPlaceholder(activity, arrangeSetting?.getShowIcon() ?: null, iv_head, R.drawable.img_myavatar)
        //倒计时
        if (setting.wishFireRestTime == null || setting.wishFireRestTime!! <= 0) {
            ll_countdown.visibility = View.GONE
        } else {
            ll_countdown.visibility = View.VISIBLE
            //添加一条倒计时——自己的愿望
            val item = SWishItemVO()
            item.wishFireRestTime = setting.wishFireRestTime!!
            // The fixed key identifies this task to the listener below; wrapping lay_my_wish in a
            // BaseViewHolder lets CountDownManager drive it like a list row.
            item.wishId = "wish_my_24hours"
            myFirewishTaskHolder = BaseViewHolder(lay_my_wish)
            countDownManager.startCountDown(myFirewishTaskHolder, item)
            //监听倒计时结束
            countDownManager.setTaskListener {
                if (it.taskKey == "wish_my_24hours") {
                    GlobalScope.launch(Dispatchers.Main) {
                        it.holder?.itemView?.visibility = View.GONE
                        myWishFired = true
                    }
                }
            }
        }
        //画图集
        if (setting.wishDoodles != null && setting.wishDoodles!!.size > 0) {
            // Only the first doodle is shown, with the play button marking a video; onClick opens
            // the same first entry.
            val doodle = setting.wishDoodles!![0]
            riv_wish_list_doodles_layout.visibility = View.VISIBLE
            GlideImageLoader.loadImageSimple(this, doodle.url, riv_wish_list_doodles)
            btn_wish_list_play.visibility = if (doodle.isVideo) View.VISIBLE else View.GONE
        }
        // Empties the list and, through refreshTitleVisibility, re-derives block visibility from
        // the stored setting.
        clear()
    }

    /**
     * 刷新标题与自己愿望的显示与否
     */
    private fun refreshTitleVisibility() {

        //如果愿望倒计时已结束或者没有愿望，不显示
        if (arrangeSetting?.wishFireRestTime != null && arrangeSetting?.wishFireRestTime!! <= 0 || StringUtils.isBlank(arrangeSetting?.wish) || this@ArrangeWishSearchActivity.myWishFired) {
            // The stored rest time is not updated as the countdown runs, so myWishFired covers a
            // countdown that ended while this screen was open.
            tv_wish_search_title.visibility = View.GONE
            lay_my_wish.visibility = View.GONE
        } else {
            tv_wish_search_title.visibility = View.VISIBLE
            lay_my_wish.visibility = View.VISIBLE
        }

    }

    override fun onPause() {
        super.onPause()
        //如果有数据，上报
        if (wishListAdapter.getUserIds().size > 0) {
            val intent = Intent("Broadcast_CREATE_RECORD_WISH_TIMER")
            intent.putExtra("Broadcast_CREATE_RECORD_WISH_TIMER", wishListAdapter.getUserIds() as Serializable)
            LocalBroadcasts.sendIntent(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown tasks, including the own wish; disposing ends the debounce
        // subscription so no search fires after destroy.
        countDownManager.clear()
        searchDisposable?.dispose()
    }

    //Override==========================================================================================
    override fun onClick(v: View) {
        if (v == riv_wish_list_doodles_layout) {
            arrangeSetting?.wishDoodles?.let {
                if (it.size > 0) {
                    if (it[0].isVideo) {
                        WishPlayVideoActivity.start(getActivity(), it[0])
                    } else {
                        // The image viewer takes the gender flag from myInfo, so a tap does
                        // nothing before the user has loaded.
                        myInfo?.let { info ->
                            UserModule.sharedFlow().openImageDetail(getActivity(), it[0].url, it[0].miniUrl, true,
                                    it[0].selfTag, it[0].currentTag, info.isFemale)
                        }
                    }
                }
            }
        } else if (v == iv_wish_del) {
            keywords = ""
            // Emptying the box fires the text watcher, which calls clear().
            edit_search.setText(keywords)
        } else if (v == view_cardView) {
            arrangeSetting?.wish?.let {
                // Putting the own wish into the box fires the watcher, which pushes it through the
                // debounce into search.
                keywords = it
                edit_search.setText(keywords)
            }
        } else if (v == tv_wish_recommend_city) {
            // The picker's result comes back through LocationListener.
            DomainSelector.instance
                    .showPicker(this, this,
                            targetLocL1,
                            targetLocL2)
        }
    }
    //==============================================================================================

    /**
     * 按关键字搜索
     */
    private fun search(keyword: String) {
        if (!StringUtils.isBlank(keyword)) {
            //权限检测
            if (!AndPermission.hasPermission(getActivity()!!, Manifest.permission.ACCESS_FINE_LOCATION)
                    && targetLocL2 != null && targetLocL2 != "-1") {
                lay_my_wish.visibility = View.GONE
                tv_wish_search_title.visibility = View.GONE
                (wishListAdapter.emptyView.findViewById<View>(R.id.empty_tips) as TextView).text = "需要获取你的定位才能搜索附近的愿望"
                // Replaces the rows with the empty view showing the permission tip; loadMore's
                // onFinish restores the default tip later.
                wishListAdapter.data?.clear()
                wishListAdapter.isUseEmpty(true)
                wishListAdapter.notifyDataSetChanged()
                headView.visibility = View.GONE
                return
            }

            //请求
            tv_wish_search_title.visibility = View.GONE
            this.keywords = keyword
            // Offset 0 makes loadMore's response replace the list instead of appending.
            offset = 0
            wishListAdapter.setKeyword(this.keywords)
            iv_wish_del.visibility = View.VISIBLE
            lay_my_wish.visibility = View.GONE
            loadMore()
        }
    }

    private fun loadMore() {
        // Every filter is read at call time, so a location change between pages applies to the
        // following pages.
        ArrangementModule.repository.getWishList(GetWishListSearchParam(offset, targetLocL1, targetLocL2,
                keywords, targetGender, targetDisMin!!), object : ApiCallback<SWishListVO>() {
            override fun onFinish() {
                super.onFinish()
                (wishListAdapter.emptyView.findViewById<View>(R.id.empty_tips) as TextView).text = "最近没有人许过这个愿"
                hideProgress()
                //设置加载更多完成
                if (offset > 0) {
                    // A nonzero offset keeps load-more active; at 0 the adapter is told no further
                    // pages remain.
                    wishListAdapter.loadMoreComplete()
                } else {
                    wishListAdapter.loadMoreEnd()
                }
                //显示列表
                if (wishListAdapter.data.size == 0) {
                    // With no rows, the empty view is turned on and the header hidden; otherwise
                    // the header shows.
                    wishListAdapter.data?.clear()
                    wishListAdapter.isUseEmpty(true)
                    wishListAdapter.notifyDataSetChanged()
                    headView.visibility = View.GONE
                } else {
                    headView.visibility = View.VISIBLE
                }
                //如果是清除状态
                if (TextUtils.isEmpty(keywords)) {
                    // If the box was cleared while the request was in flight, the screen goes back
                    // to the cleared state.
                    clear()
                }
            }

            override fun onSuccess(resultInfo: SWishListVO?) {
                handleResult(resultInfo)
            }

            fun handleResult(resultInfo: SWishListVO?) {
                // super.onSuccess is called from here, since onSuccess only delegates.
                super.onSuccess(resultInfo)
                resultInfo?.let {
                    // Results are applied only while a keyword is set, so a response arriving
                    // after clearing is dropped.
                    if (!TextUtils.isEmpty(keywords)) {
                        //设置数据
                        if (offset == 0L) {
                            // Offset 0 means a first page, which replaces the list. Later pages
                            // first remove items equal to ones already shown, so overlapping pages
                            // add no duplicates.
                            wishListAdapter.setNewData(resultInfo.items)
                        } else {
                            //去重
                            val data = resultInfo.items
                            data?.let {
                                val currentData = wishListAdapter.data
                                it.removeAll(currentData)
                                //设置数据
                                wishListAdapter.addData(it)
                            }
                        }
                    }
                    //更新Offset
                    offset = resultInfo.offset
                }
            }

            override fun onFailed(apiStatus: APIStatus?) {
                super.onFailed(apiStatus)
                apiStatus?.let {
                    // Only a non-null status shows its message as a toast.
                    ToastUtils.showShort(apiStatus.message)
                }
            }
        })
    }

    override fun initImmersionBar() {
        // White status bar with dark icons; keyboardEnable(false) leaves keyboard handling to the
        // window.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true, statusBarAlpha)
                .keyboardEnable(false).init()
    }

    //region 活动范围
    /**
     * 选择范围
     */
    private fun showLocationDialog() {
        // Preselects index 1, the city option, when the city row is visible, else index 0, the
        // distance option, matching the order of options.
        val currentSelectKey = if (rl_wish_search_city.visibility == View.VISIBLE) 1 else 0
        val options = arrayListOf("距离", "城市", "取消")
        DialogUtils.showSelectableList(activity, "", options, currentSelectKey, object : Consumer<String> {
            override fun accept(selectWhat: String?) {
                if (selectWhat == null) {
                    return
                }
                when (selectWhat) {
                    "距离" -> {
                        // Resets to distance mode over the full range: L1 "-2", L2 "-1" and DisMin
                        // "0". The slider moves to 20..210, and formatRange yields its unlimited
                        // label.
                        rl_wish_search_city.visibility = View.GONE
                        ll_wish_search_range.visibility = View.VISIBLE
                        targetLocL2 = "-1"
                        targetDisMin = "0"
                        targetLocL1 = "-2"
                        rsb_arrange_setting_range.setProgress(TARGET_DIS_MIN, TARGET_DIS_MAX)
                        tv_range.text = formatRange(TARGET_DIS_MIN.toInt(), TARGET_DIS_MAX.toInt())
                        if (!TextUtils.isEmpty(keywords)) {//此条件决定了在第一次不主动搜索
                            subject.onNext(keywords)
                        }
                    }
                    "城市" -> {
                        // The picker's result arrives in LocationListener.
                        DomainSelector.instance
                                .showPicker(this@ArrangeWishSearchActivity, this@ArrangeWishSearchActivity,
                                        targetLocL1,
                                        targetLocL2)
                    }
                    "取消" -> {
                    }
                    else -> {
                    }
                }
            }
        })
    }


    /** ================================= Location  ============================================= */
    override fun LocationListener(vo: SDomainVo?, state: String?, city: Int?, district: ArrayList<SDomainVo>?) {
        // A null vo leaves the visible row and label unchanged. Otherwise the label shows the
        // state when the domain is the unlimited-city entry, the ids are stored as strings, and
        // the city row replaces the range row.
        if (vo == null) {
            targetLocL1 = null//空为city不限
            targetLocL2 = "-1"
        } else {
            tv_wish_recommend_city.text = if (vo.name == "不限城市") state else vo.name
            targetLocL1 = city.toString()
            targetLocL2 = vo.id.toString()
            //界面变换
            rl_wish_search_city.visibility = View.VISIBLE
            ll_wish_search_range.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(keywords)) {//此条件决定了在第一次不主动搜索
            subject.onNext(keywords)
        }
    }

    /**
     * 初始化显示活动范围
     */
    private fun showLocationRange() {
        // Reads as null city OR ("-2" with "-1"), which is the default distance state; either way
        // the layout's default rows stay as they are.
        if (targetLocL1 == null || targetLocL1.equals("-2") && targetLocL2.equals("-1")) {
            return
        }
        // Distance mode with a specific bound shows the range row.
        if (targetLocL1.equals("-2")) {
            //界面变换
            rl_wish_search_city.visibility = View.GONE
            ll_wish_search_range.visibility = View.VISIBLE
        } else {
            //确认位置名称
            //界面变换
            rl_wish_search_city.visibility = View.VISIBLE
            ll_wish_search_range.visibility = View.GONE

            // The label is resolved from the config's domain data; on failure it stays unchanged.
            ConfigComponent.getInstance().loadConfig(object : club.brivoza.app.config.ResultCallback<SConfigVO> {
                override fun onFailed() {}
                override fun onSuccess(data: SConfigVO?) {
                    data?.let {
                        tv_wish_recommend_city.text = DomainSelector.instance.getDomainName(it.domain, targetLocL1!!, targetLocL2!!)
                    }
                }
            })
        }
    }

    /**
     * Slider bounds in kilometres; the thumbs at these ends serialize as "0" and "-1".
     */
    val TARGET_DIS_MIN = 20f
    val TARGET_DIS_MAX = 210f

    private fun initRange() {
        rsb_arrange_setting_range.setRange((TARGET_DIS_MAX - TARGET_DIS_MIN).toInt())//设置整数范围
        rsb_arrange_setting_range.setRange(TARGET_DIS_MIN, TARGET_DIS_MAX, 10f, 19)//设置范围
        var left = TARGET_DIS_MIN
        var right = TARGET_DIS_MAX
        try {
            // "0" keeps the left thumb at the minimum. A null or non-numeric value throws here and
            // the catch keeps the default. Example: "50000" gives 50 km.
            if (targetDisMin != "0") {
                left = parseDistance(targetDisMin!!, true)
            }
        } catch (e: Exception) {
        }
        try {
            // Same for the right thumb, where "-1" keeps the maximum.
            if (!targetLocL2.equals("-1")) {
                right = parseDistance(targetLocL2!!, false)
            }
        } catch (e: Exception) {
        }
        rsb_arrange_setting_range.setProgress(left, right)
        tv_range.text = formatRange(left.toInt(), right.toInt())
        initRangeListener()
    }

    private fun initRangeListener() {
        rsb_arrange_setting_range.setOnRangeChangedListener(object : RangeSeekBar.OnRangeChangedListener {
            private var trackingLeft = false
            override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                // Only changes flagged as coming from the user update the filters and rerun the
                // search.
                if (isFromUser) {
                    if (leftValue == rightValue) {
                        // Equal thumbs are not accepted; the slider snaps back to the stored
                        // bounds, and the label below still shows the dragged values.
                        rsb_arrange_setting_range.setProgress(parseDistance(targetDisMin!!, true), parseDistance(targetLocL2!!, false))
                    } else {
                        // Example: left 30, right 210 stores targetDisMin "30000" and targetLocL2
                        // "-1", and the label becomes "30km+".
                        if (leftValue == TARGET_DIS_MIN) {
                            targetDisMin = "0"
                        } else {
                            targetDisMin = (leftValue * 1000).toInt().toString()
                        }
                        if (rightValue == TARGET_DIS_MAX) {
                            targetLocL2 = "-1"
                        } else {
                            targetLocL2 = (rightValue * 1000).toInt().toString()
                        }
                    }
                    tv_range.text = formatRange(leftValue.toInt(), rightValue.toInt())
                    if (!TextUtils.isEmpty(keywords)) {//此条件决定了在第一次不主动搜索
                        subject.onNext(keywords)
                    }
                }
            }

            override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                trackingLeft = isLeft
            }

            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {}
        })
    }

    private fun parseDistance(originDistanceM: String, isLeft: Boolean): Float {
        // Converts a metres string to kilometres. toFloat sits outside the try, so non-numeric
        // input throws to the caller. Out-of-range values clamp to the thumb's own bound: left
        // "5000" gives 5, which becomes 20; right "300000" gives 300, which becomes 210.
        var left: Float = originDistanceM.toFloat() / 1000
        try {
            if (left < TARGET_DIS_MIN || left > TARGET_DIS_MAX) {
                left = if (isLeft) TARGET_DIS_MIN else TARGET_DIS_MAX
            }
        } catch (e: Exception) {
            left = if (isLeft) TARGET_DIS_MIN else TARGET_DIS_MAX
        }
        return left
    }

    private fun formatRange(left: Int, right: Int): String {
        // Both thumbs at the ends give the unlimited label; right at max with left 30 gives
        // "30km+"; left at min with right 50 gives "50km以内"; otherwise "30-50km". Callers pass
        // truncated Ints, so fractional positions lose their decimals first.
        return if (right.toFloat() == TARGET_DIS_MAX && left.toFloat() == TARGET_DIS_MIN) "不限" else if (right.toFloat() == TARGET_DIS_MAX && left.toFloat() != TARGET_DIS_MIN) left.toString() + "km+" else if (right.toFloat() != TARGET_DIS_MAX && left.toFloat() == TARGET_DIS_MIN) right.toString() + "km以内" else left.toString() + "-" + right + "km"
    }
    //endregion
    private lateinit var myFirewishTaskHolder: BaseViewHolder
    /**
     * Paging cursor from the last response; 0 means the next request fetches the first page.
     */
    var offset: Long = 0
    private var myInfo: BaseUserVO? = null
    private var wishListAdapter = WishSearchListAdapter()
    /**
     * Drives the list rows' countdowns through bind in initListener and the own-wish countdown in
     * bindMySetting.
     */
    private val countDownManager = CountDownManager()
    private lateinit var headView: View
    //手指点击坐标
    var touchX = 0f
    var touchY = 0f
    //是否加载更多
    private var isMore: Boolean = false
    private var arrangeSetting: ArrangeSetting? = null
    /**
     * Set only by the countdown listener and never reset within this screen.
     */
    private var myWishFired = false //自己的愿望倒计时是否结束
    private var searchDisposable: Disposable? = null
}
