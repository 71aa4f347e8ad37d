/*
 * Hosts a three-page pager (page 0 is an InterestFragment in "fans" mode, page 1 one in "interest"
 * mode, page 2 a RemarkLabelFragment), with a tab strip, a sort dropdown shared by both list pages
 * and a user filter shown only on page 0. A sort pick is kept per list page in actions and
 * reapplied by onPageSelected. applySort updates sortIndex, listOrder and the label, then can ask
 * both list fragments to finishRefresh. A tip banner is chosen by updateTips from the loaded user
 * and the last close time in UserStorage. onClick routes a tap on the banner by comparing its
 * current text.
 */
package club.brivoza.app.user.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.club.ClubHost
import club.brivoza.app.club.ui.callback.BadgeCallback
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.tracking.ParamKeys
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.ui.dialog.UserLimitDialogs
import club.brivoza.app.user.ui.fragment.InterestFragment
import club.brivoza.app.user.ui.fragment.RemarkLabelFragment
import club.brivoza.app.utils.DateUtils
import club.brivoza.app.utils.DialogUtils
import club.brivoza.app.utils.UserStorage

import com.ch.base.net.ApiCallback
import com.flyco.tablayout.entity.TabEntity
import com.flyco.tablayout.listener.CustomTabEntity
import com.gyf.immersionbar.ImmersionBar

import io.reactivex.functions.Consumer

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_interest_main.*

class InterestMainActivity : AppBaseActivity(), View.OnClickListener, ViewPager.OnPageChangeListener, BadgeCallback {

    // TAB values for startWithTab; only the two constants below move the pager, and any other
    // value leaves it where it starts.
    companion object {
        const val INTEREST_FOR_ME = "INTEREST_FOR_ME"
        const val MY_INTEREST = "MY_INTEREST"
        const val TAB = "TAB"

        fun start(activity: Context) {
            activity.startActivity(Intent(activity,InterestMainActivity::class.java))
        }

        /**
         * The extra is read once in initData, where INTEREST_FOR_ME selects page 0 and MY_INTEREST
         * selects page 1.
         */
        fun startWithTab(activity: Context, tab: String) {
            var intent = Intent(activity, InterestMainActivity::class.java)
            intent.putExtra(TAB,tab)
            activity.startActivity(intent)
        }
    }

    // Badge dots are ignored here.
    override fun showRedPoint(b: Boolean) {
    }

    // Only a false value recomputes the tip banner; true does nothing.
    override fun showCountTips(b: Boolean){
        if (!b){
            updateTips()
        }
    }

    // Filled asynchronously by loadCurrentUser; until then updateTips returns without touching the
    // banner.
    private var mUserVO: BaseUserVO? = null
    private var tabAdapter: TabAdapter? = null
    // Row preselected in the sort dialog, 0 to 3, in the same order as sortOptions.
    private var sortIndex = 0
    // Row preselected in the user filter dialog: 0 for all users, 1 for certified users.
    private var selectUserPosition = 0
    // Holds only 0 or 1, because page 2 never writes it, so it always indexes actions safely.
    private var curPosition = 0

    // Set by updateTips; onPageSelected uses it to bring the banner back when leaving page 2.
    private var showTips: Boolean = false
    // These strings are also the keys onClick compares against, so changing one changes which
    // action a tap triggers.
    private val avatarTips = "使用本人头像，获得感兴趣的概率会提高57%哦"
    private val photoTips = "上传更多相册照片，会有更多人对你感兴趣哦"
    private val wishTips = "许愿后，你会在SUGAR优先推荐哦"
    private val momentTips = "发布显摆动态，让更多人看到你还在活跃吧~"

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_interest_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A limit of 2 keeps all three pages alive, since every page is within two of the current
        // one.
        vp_main_content.offscreenPageLimit = 2
        // The adapter shares the tabEntities list, which is still empty here until initData fills
        // it.
        tabAdapter = TabAdapter(supportFragmentManager, tabEntities)
        vp_main_content.adapter = tabAdapter
        setupTabStrip()

        // The fragments exist from field initialization; instantiateItem repeats this for
        // fragments restored by the pager.
        interestFragment.setHeaderView(this)
        fansFragment.setHeaderView(this)

        //请求用户信息
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(data: BaseUserVO) {
                super.onSuccess(data)
                // Only stored; the banner is recomputed on the next showCountTips(false).
                mUserVO = data
            }
        })

        tvInterestFilter.setOnClickListener(this)
        tvUserFilter.setOnClickListener(this)
    }

    override fun initListener() {
        iv_usersearch.setOnClickListener(this)
        tv_interested_tips.setOnClickListener(this)
        tv_interested_close.setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar?.setTitle("感兴趣和标签")
        // Clearing first keeps a repeated initData from doubling the tabs; the add order fixes the
        // page indexes used by getItem.
        tabEntities.clear()
        tabEntities.add(TabEntity("对我感兴趣",0,0))
        tabEntities.add(TabEntity("我感兴趣的",0,0))
        tabEntities.add(TabEntity("备注标签",0,0))
        // The safe call skips the notify and strip rebuild if initView has not created the adapter
        // yet.
        tabAdapter?.setDatas(tabEntities)

        if (intent.hasExtra(TAB)) {
            goTab = intent.getStringExtra(TAB)
            goTab?.also {
                if (it.isNotEmpty()){
                    // The page switch is posted 100 ms later instead of being set directly, and
                    // goTab is read again when it runs.
                    vp_main_content.postDelayed({
                        goTab?.let{
                            when(goTab){
                                INTEREST_FOR_ME -> vp_main_content.currentItem = 0
                                MY_INTEREST -> vp_main_content.currentItem = 1
                            }
                        }
                    },100)
                }
            }
        }
    }

    // Set only by applySort; the default matches sortIndex 0.
    var listOrder: String = "interest_time"
    // Sort label for pages 0 and 1 respectively; both start on the first option.
    private var actions: Array<String?> = arrayOf("最近感兴趣","最近感兴趣")
    var goTab: String? = null

    override fun onPageScrollStateChanged(position: Int) {}

    override fun onPageScrolled(position: Int, post: Float, positionE: Int) {}

    // Reapplying with refresh false changes only the label, sortIndex, listOrder and a tracking
    // event. For example, picking 最近距离 on page 1 and then swiping to page 0 shows 最近感兴趣 again, and
    // swiping back restores 最近距离.
    override fun onPageSelected(position: Int) {
        if (position == 2) {
            layInterestFilter.visibility = View.GONE
            ll_interested_tips.visibility = View.GONE
        } else {
            curPosition = position
            applySort(actions[curPosition], false)
            layInterestFilter.visibility = View.VISIBLE
            if (showTips) {
                ll_interested_tips.visibility = View.VISIBLE
            }
        }

        // The user filter applies only to the fans page; INVISIBLE keeps its space so the filter
        // row does not shift.
        if (position == 0){
            vUserFilter.visibility = View.VISIBLE
            tvUserFilter.visibility = View.VISIBLE
        }else{
            vUserFilter.visibility = View.INVISIBLE
            tvUserFilter.visibility = View.INVISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View) {
        if (v === iv_usersearch) {
            GrowingTracker.newEventBuilder(EventNames.interestSearch).track2()
            ClubHost.currentFlow().openSearch(activity)
        } else if (v == tvInterestFilter) {
            // The list is rebuilt on each click; its first four rows line up with sortIndex.
            sortOptions.clear()
            sortOptions.add("最近感兴趣")
            sortOptions.add("最近聊天")
            sortOptions.add("最近距离")
            sortOptions.add("用户昵称")
            sortOptions.add("取消")
            // A chosen sort text is stored for the current page so onPageSelected can reapply it.
            // Text not matched in applySort, such as 取消, leaves sortIndex and listOrder unchanged.
            DialogUtils.showListDialog(activity, null, null, sortOptions, 1, sortIndex, Consumer<String?> { action ->
                if (action != "取消") actions[curPosition] = action
                applySort(action, true)
            })
        } else if (v == tvUserFilter) {
            userFilterOptions.clear()
            userFilterOptions.add("全部用户")
            userFilterOptions.add("已认证用户")
            userFilterOptions.add("取消")
            // Any other pick, such as 取消, leaves the filter and its label unchanged; only
            // fansFragment is refreshed.
            DialogUtils.showListDialog(activity, null, null, userFilterOptions, 1, selectUserPosition, Consumer<String?> { data ->
                if (data == "全部用户") {
                    fansFragment.setDescending(false)
                    fansFragment.finishRefresh()
                    selectUserPosition = 0
                    tvUserFilter.setText(data)
                } else if (data == "已认证用户") {
                    fansFragment.setDescending(true)
                    fansFragment.finishRefresh()
                    selectUserPosition = 1
                    tvUserFilter.setText(data)
                }
            })
        } else if (v == tv_interested_tips) {
            // The action depends on which tip updateTips last wrote into the text.
            if (tv_interested_tips.text == avatarTips) {
                UserLimitDialogs.showAvatarUploadDialog(activity)
            } else if (tv_interested_tips.text == photoTips) {
                ClubHost.currentFlow().openPhotoUpload(activity)
            } else if (tv_interested_tips.text == wishTips) {
                ArrangementModule.navigator.openMakeWish(activity)
            } else if (tv_interested_tips.text == momentTips) {
                ClubHost.currentFlow().openMomentUpload(activity)
            }
        } else if (v == tv_interested_close) {
            ll_interested_tips.visibility = View.GONE
            // updateTips leaves the banner alone until more than 7 days have passed since this
            // stored time.
            UserStorage.put("SP_LAST_CLOSE_TIPS_TIME_INTEREST", System.currentTimeMillis())
        }
    }

    // With refresh true, both lists are refreshed even when the text matched no case, for example
    // 取消 from the dialog.
    private fun applySort(data: String?, refresh: Boolean) {
        when (data) {
            "最近感兴趣" -> {
                GrowingTracker.newEventBuilder(EventNames.interestSort).addProperty(ParamKeys.sequenceAlt,"最近感兴趣").track2()
                sortIndex = 0
                tvInterestFilter.setText(data)
                listOrder = "interest_time"
            }
            "最近聊天" -> {
                GrowingTracker.newEventBuilder(EventNames.interestSort).addProperty(ParamKeys.sequenceAlt,"最近聊天").track2()
                sortIndex = 1
                tvInterestFilter.setText(data)
                listOrder = "chat_time"
            }
            "最近距离" -> {
                GrowingTracker.newEventBuilder(EventNames.interestSort).addProperty(ParamKeys.sequenceAlt,"最近距离").track2()
                sortIndex = 2
                tvInterestFilter.setText(data)
                listOrder = "distance"
            }
            "用户昵称" -> {
                GrowingTracker.newEventBuilder(EventNames.interestSort).addProperty(ParamKeys.sequenceAlt,"用户昵称").track2()
                sortIndex = 3
                tvInterestFilter.setText(data)
                listOrder = "nickname"
            }
        }
        if (refresh) {
            interestFragment.finishRefresh()
            fansFragment.finishRefresh()
        }
    }

    // Returns the activity's fragment fields instead of creating new ones. The reloading flag
    // makes every page count as changed only during notifyDataSetChanged, so setDatas rebuilds all
    // pages.
    inner class TabAdapter(fm: FragmentManager, private var mTabEntities: ArrayList<CustomTabEntity>?) : FragmentStatePagerAdapter(fm) {
        private var primaryFragment: Fragment? = null
        private var reloading: Boolean = false

        override fun getPageTitle(position: Int): CharSequence? {
            // Requires mTabEntities to be non-null, as do getCount and setDatas callers.
            return mTabEntities!![position].tabTitle
        }

        override fun getCount(): Int {
            return mTabEntities!!.size
        }

        // Creates the fragment shown on the given page
        override fun getItem(position: Int): Fragment {
            val fragment: Fragment
            when (position) {
                // setListType returns the fragment itself; any position other than 0 or 1 gets the
                // remark fragment.
                1 -> fragment = interestFragment.setListType("interest")
                0 -> {
                    fragment = fansFragment.setListType("fans")
                }
                else -> fragment = remarkLabelFragment
            }
            return fragment
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            this.primaryFragment = `object` as Fragment
            super.setPrimaryItem(container, position, `object`)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = super.instantiateItem(container, position)
            // After a restore the pager hands back its saved fragments, so the fields follow them.
            when (position) {
                0 -> if (item !== fansFragment && item is InterestFragment) {
                    fansFragment = item
                    item.setListType("fans")
                    item.setHeaderView(this@InterestMainActivity)
                }
                1 -> if (item !== interestFragment && item is InterestFragment) {
                    interestFragment = item
                    item.setListType("interest")
                    item.setHeaderView(this@InterestMainActivity)
                }
                else -> if (item is RemarkLabelFragment) remarkLabelFragment = item
            }
            return item
        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE makes the pager destroy and recreate the item instead of keeping it.
            return if (reloading) {
                PagerAdapter.POSITION_NONE
            } else {
                super.getItemPosition(`object`)
            }
        }

        fun setDatas(datas: ArrayList<CustomTabEntity>) {
            this.mTabEntities = datas
            notifyDataSetChanged()
            tab_layout.populateTabs()
        }

        /**
         * The flag is true only while the base call asks getItemPosition about each live item.
         */
        override fun notifyDataSetChanged() {
            reloading = true
            super.notifyDataSetChanged()
            reloading = false
        }
    }

    // White status bar with dark icons, laid out to fit the system windows.
    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true, getStatusBarAlpha())
                .keyboardEnable(false)
                .init()
    }

    private val tabEntities: ArrayList<CustomTabEntity> = ArrayList()

    private val sortOptions: ArrayList<String?> = ArrayList()

    private val userFilterOptions: ArrayList<String?> = ArrayList()

    // Replaced in instantiateItem after a restore, so it keeps pointing at the fragment the pager
    // actually shows.
    var interestFragment: InterestFragment = InterestFragment()

    var fansFragment: InterestFragment = InterestFragment()

    // Loaded from storage once, on the first updateTips call that finds it null.
    var arrangeSetting: ArrangeSetting? = null
    var remarkLabelFragment: RemarkLabelFragment = RemarkLabelFragment()

    var fansCert: Boolean = true

    // The strip is bound to the pager first; this activity is registered as page listener last.
    private fun setupTabStrip() {
        tab_layout.bindViewPager(vp_main_content,true)
        tab_layout.tabPadding = 0
        tab_layout.setDividerPadding(0)
        tab_layout.setIndicatorColor(Color.parseColor("#FF5856D6"))
        tab_layout.setDividerColor(Color.TRANSPARENT)
        tab_layout.setBackgroundColor(Color.parseColor("#FFFFFFFF"))
        tab_layout.setUnderlineHeight(1)
        tab_layout.setIndicatorHeight(2)
        tab_layout.setSelectedTextColor(Color.parseColor("#FF5856D6"))
        tab_layout.setSelectedTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        tab_layout.setTextColor(Color.parseColor("#FF474766"))
        tab_layout.setTextSizeSp(14)
        tab_layout.setLastTabPadded(false)
        tab_layout.updateRightPadding(60)
        vp_main_content.addOnPageChangeListener(this)
    }

    private fun updateTips() {
        // A missing key counts as 0, the earliest possible time.
        val lastCloseTime: Long = if (UserStorage.contains("SP_LAST_CLOSE_TIPS_TIME_INTEREST")) UserStorage.get("SP_LAST_CLOSE_TIPS_TIME_INTEREST") as Long else 0
        if (arrangeSetting == null) {
            arrangeSetting = UserStorage.get("SPKeys_SP_WISH_SETTING") as ArrangeSetting?
        }
        var userVO = mUserVO
        // Without a loaded user the banner and showTips keep their current state.
        userVO?:return;
        // Within the 7 days nothing is changed, so an earlier banner state remains.
        if (DateUtils.daysBetween(lastCloseTime, System.currentTimeMillis()) > 7) {
            showTips = true
            // Tips are checked in a fixed priority: avatar, then photos, then wish, then moment.
            // For example, a user with a certified avatar and 3 photos gets photoTips.
            if (!userVO.hasIconCert() && !userVO.iconPending) {
                tv_interested_tips.text = avatarTips
                ll_interested_tips.visibility = View.VISIBLE
            } else if (userVO.pics.size < 5) {
                tv_interested_tips.text = photoTips
                ll_interested_tips.visibility = View.VISIBLE
            } else if (userVO.currentWish == null || TextUtils.isEmpty(userVO.currentWish.desc) || (arrangeSetting != null && arrangeSetting!!.wishFireRestTime != null && arrangeSetting!!.wishFireRestTime == 0L)) {
                tv_interested_tips.text = wishTips
                ll_interested_tips.visibility = View.VISIBLE
            } else {
                // A lastMomentTime of 0 means no moment, which also triggers the tip.
                if (userVO.lastMomentTime == 0L || DateUtils.daysBetween(userVO.lastMomentTime, System.currentTimeMillis()) > 3) {
                    tv_interested_tips.text = momentTips
                    ll_interested_tips.visibility = View.VISIBLE
                } else {
                    // This is the only branch that clears showTips and hides the banner.
                    showTips = false
                    ll_interested_tips.visibility = View.GONE
                }
            }
        }
    }

}
