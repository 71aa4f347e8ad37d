/*
 * Shows one topic's moments page. It reads a serialized SMomentTabVO and optional jump-tab and
 * show-right extras from the launching Intent, then fills the header from it. Once the remote
 * config loads, its momentAreaFilters become the pager's tabs, and each tab is built as a
 * TopicMomentListFragment. The tab strip, the ViewPager and TopicPagerAdapter all work from the
 * shared tabEntities list: setTabs rebuilds the pages, then enterTab selects the requested tab.
 * The post button is a Lottie animation that plays once on the first upward scroll and is then
 * replaced by a static image; both views open the post flow on a click or a held press.
 */
package club.brivoza.app.moment.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.common.callback.RefreshListener
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.config.ResultCallback
import club.brivoza.app.config.model.entity.SConfigVO
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.MomentListFragmentParam
import club.brivoza.app.moment.model.entity.SMomentTabVO
import club.brivoza.app.moment.model.menum.EnumMomentAreaSelector
import club.brivoza.app.moment.ui.fragment.TopicMomentListFragment
import club.brivoza.app.ui.widget.MyPagerTabStrip
import club.brivoza.app.utils.ShareHelper

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieResult
import com.bumptech.glide.Glide
import com.ch.base.utils.AppUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.google.android.material.appbar.AppBarLayout
import com.gyf.immersionbar.ImmersionBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_topic_moment.*

import java.util.concurrent.TimeUnit

/**
 * Acts as the click listener for its own header and post views, and as a RefreshListener that
 * passes refresh and scroll-to-top calls on to the page currently shown.
 */
class TopicMomentActivity : AppBaseActivity(), View.OnClickListener, RefreshListener {

    companion object {
        const val SCOTERIE_VO = "SCOTERIE_VO"
        const val JUMP_TAB = "JUMP_TAB"
        /**
         * newIntent never writes this key, so showRight keeps its default of true unless a caller
         * adds the extra itself.
         */
        const val SHOW_RIGHT = "SHOW_RIGHT"

        /**
         * Passes an empty jumpTab, so enterTab changes nothing and the pager stays on its first
         * tab.
         */
        fun start(activity: Activity, sCoterieVO: SMomentTabVO) {
            activity.startActivity(
                newIntent(
                    activity,
                    "",
                    sCoterieVO
                )
            )
        }

        /**
         * initData reads SCOTERIE_VO back with getSerializableExtra and a non-null cast, so the
         * extra must be present.
         */
        fun newIntent(activity: Activity, jumpTab: String, sCoterieVO: SMomentTabVO): Intent {
            val intent = Intent(activity, TopicMomentActivity::class.java)
            intent.putExtra(SCOTERIE_VO, sCoterieVO)
            intent.putExtra(JUMP_TAB, jumpTab)
            return intent
        }
    }

    /***
     * 圈子信息
     */
    private var topicTab: SMomentTabVO? = null
    /**
     * Created in initView with the still-empty tabEntities list, so the pager has zero pages until
     * the config callback fills the tabs.
     */
    private var pagerAdapter: TopicPagerAdapter? = null

    /**
     * view pager 当前item
     */
    private var currentPosition = 0
    /**
     * Copied into every newly built page's param as isOnGroup.
     */
    private var onGroup = false
    /**
     * Becomes true the first time the app bar scrolls up. It stops the animation from replaying
     * and decides which post view the broadcast handler shows.
     */
    private var animationPlayed = false
    /**
     * Assigned in initView by a synchronous asset load on the calling thread; it must be set
     * before anything reads it.
     */
    private lateinit var postMomentComposition: LottieResult<LottieComposition>
    /**
     * The adapter holds this same list instance. onSuccess clears and refills it in place, and
     * enterTab searches it by id.
     */
    private var tabEntities = ArrayList<SMomentTabVO>()
    private var showRight = true
    private var jumpTab = ""

    override fun provideLayoutResId(): Int {
        return R.layout.activity_topic_moment
    }

    /**
     * Wires the empty adapter and the tab strip first, so the strip is already bound when setTabs
     * later calls populateTabs.
     */
    override fun initView(savedInstanceState: Bundle?) {
        GrowingTracker.newEventBuilder(EventNames.TOPIC_MOMENT_PAGE_VIEW).track2()
        pagerAdapter = TopicPagerAdapter(supportFragmentManager, tabEntities)
        vp_group_moment_content.adapter = pagerAdapter
        setupTabStrip()
        postMomentComposition =
            LottieCompositionFactory.fromAssetSync(this, "topic_post_moment.json")
        lav_group_moment_post.setComposition(postMomentComposition.value as LottieComposition)
        // Folder the composition's image assets are resolved from.
        lav_group_moment_post.imageAssetsFolder = "topic_post_moment/"
    }

    override fun initListener() {
        lav_group_moment_post.setOnClickListener(this)
        iv_topic_moment_header_black.setOnClickListener(this)
        iv_topic_moment_header_title_black.setOnClickListener(this)
        iv_topic_moment_header_title_share.setOnClickListener(this)
        iv_topic_moment_header_share.setOnClickListener(this)
        iv_group_moment_post.setOnClickListener(this)
        // Each view gets its own LongPressListener instance, so their pressed flags and timers are
        // separate.
        iv_group_moment_post.setOnTouchListener(LongPressListener())
        lav_group_moment_post.setOnTouchListener(LongPressListener())
        // After the one-shot animation ends, the static image takes the Lottie view's place.
        lav_group_moment_post.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                lav_group_moment_post.visibility = View.GONE
                iv_group_moment_post.visibility = View.VISIBLE
            }
        })
        // Alpha is the collapsed fraction. For example, with totalScrollRange 200 and
        // verticalOffset -50, alpha is 0.25, so header_bg shows at 0.75 and title2 at 0.25. At
        // -200 the header is hidden and the title fully shown.
        mAppBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val alpha = Math.abs(verticalOffset) / (appBarLayout?.totalScrollRange?.toFloat() ?: 0f)
            header_bg.alpha = 1 - alpha
            title2.alpha = alpha
            if (!animationPlayed) {
                // A negative offset means the app bar has started collapsing; the first such move
                // plays the post animation once.
                if (verticalOffset < 0) {
                    animationPlayed = true
                    lav_group_moment_post.playAnimation()
                }
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The cast is non-null, so a launch without SCOTERIE_VO throws here.
        topicTab = (intent.getSerializableExtra(SCOTERIE_VO)) as SMomentTabVO
        if (intent.hasExtra(SHOW_RIGHT)) {
            showRight = intent.getBooleanExtra(SHOW_RIGHT, true)
        }
        if (intent.hasExtra(JUMP_TAB)) {
            jumpTab = intent.getStringExtra(JUMP_TAB)
        }
        tv_topic_moment_describe.text = topicTab?.describe
        // Wraps the topic name in # marks; a null topic leaves the text empty.
        tv_topic_moment_top_name.text = topicTab?.let {
            "#" + it.name + "#"
        } ?: ""

        iv_topic_moment_header_title.text = topicTab?.let {
            "${it.name}"
        } ?: ""

        // On success, each filter's key becomes a tab name and its value becomes the tab id, kept
        // in the same order.
        ConfigComponent.getConfigController().loadConfig(object : club.brivoza.app.config.ResultCallback<SConfigVO> {
            override fun onSuccess(vo: SConfigVO) {
                val entities = ArrayList<SMomentTabVO>()
                for (i in 0 until vo.momentAreaFilters.size) {
                    val et = SMomentTabVO()
                    et.id = vo.momentAreaFilters[i].value
                    et.name = vo.momentAreaFilters[i].key
                    entities.add(et)
                }
                // Clear plus addAll keeps the instance the adapter already holds, and setTabs is
                // still called so the pages and strip rebuild.
                tabEntities.clear()
                tabEntities.addAll(entities)
                pagerAdapter?.setTabs(tabEntities)

                // The logo falls back to the default drawable. The blurred background only appears
                // when the topic has an icon; otherwise the default background container is shown.
                GlideImageLoader.loadImageWithDefault(activity, topicTab?.icon, R.drawable.img_hashtagtitlemark, iv_topic_moment_top_logo)
                if (!TextUtils.isEmpty(topicTab?.icon)) {
                    cl_topic_moment_top_bg_icon.visibility = View.VISIBLE
                    cl_topic_moment_top_bg_default.visibility = View.GONE
                    Glide.with(activity).asBitmap().transform(jp.wasabeef.glide.transformations.BlurTransformation(1)).load(topicTab?.icon)
                        .into(iv_topic_moment_top_bg)
                } else {
                    cl_topic_moment_top_bg_default.visibility = View.VISIBLE
                    cl_topic_moment_top_bg_icon.visibility = View.GONE
                }

                // Runs after setTabs so that the index found in tabEntities already exists as a
                // tab in the strip.
                enterTab(jumpTab)
                hideProgress()
            }

            // On failure the tabs stay empty and the header images are left untouched.
            override fun onFailed() {
                hideProgress()
            }
        })

    }

    override fun provideBroadcastActions(): Array<String> {
        return arrayOf(
            "Broadcast_TOPIC_GET_DATA_SUCCESS"
        )
    }

    /**
     * Matches the post views to the animation state: before the animation has played the Lottie
     * view is shown, afterwards the static image.
     */
    override fun onReceiveBroadcast(action: String?, intent: Intent?) {
        when (action) {
            "Broadcast_TOPIC_GET_DATA_SUCCESS" -> {
                if (animationPlayed) {
                    lav_group_moment_post.visibility = View.GONE
                    iv_group_moment_post.visibility = View.VISIBLE
                } else {
                    lav_group_moment_post.visibility = View.VISIBLE
                    iv_group_moment_post.visibility = View.GONE
                }
            }
            else -> {
                super.onReceiveBroadcast(action, intent);
            }
        }
    }

    override fun onRefresh() {
        // Without a safe call, a null adapter or primary fragment reaches the let block as null
        // and fails the is check, so nothing happens.
        pagerAdapter?.getPrimaryFragment().let {
            if (it is RefreshListener) {
                // Marks the fragment visible before asking it to refresh.
                it.setUserVisibleHint(true)
                it.onRefresh()
            }
        }
    }

    override fun toTop() {
        // Also reached by double-tapping a tab in the strip.
        pagerAdapter?.getPrimaryFragment().let {
            if (it is RefreshListener) {
                it.toTop()
            }
        }
    }

    override fun onClick(v: View) {
        // Each branch pairs two views that trigger the same action.
        when(v) {
            lav_group_moment_post, iv_group_moment_post -> {
                GrowingTracker.newEventBuilder(EventNames.TOPIC_MOMENT_POST_CLICK).track2()
                openPostMoment(false)
            }
            iv_topic_moment_header_black, iv_topic_moment_header_title_black -> {
                finish()
            }
            iv_topic_moment_header_share, iv_topic_moment_header_title_share -> {
                // Sharing is skipped when no topic was read from the Intent.
                topicTab?.let { it ->
                    ShareHelper.shareCoterie(activity, it)
                }
            }
        }
    }

    /**
     * Binds the strip to the pager and styles it. Swipes and tab taps both update currentPosition,
     * and a double tap scrolls the current page to the top.
     */
    private fun setupTabStrip() {
        val pt = findViewById<MyPagerTabStrip>(R.id.pt_group_moment_tab)
        pt.bindViewPager(vp_group_moment_content, true)
        pt.setDividerPadding(0)
        pt.setIndicatorColor(Color.parseColor("#FF5856D6"))
        pt.setDividerColor(0)
        pt.setBackgroundColor(Color.parseColor("#FFFFFFFF"))
        pt.setUnderlineHeight(1)
        pt.setIndicatorHeight(2)
        pt.setSelectedTextColor(Color.parseColor("#FF5856D6"))
        pt.setSelectedTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        pt.setTextColor(Color.parseColor("#FF474766"))
        pt.setTextSizeSp(14)
        pt.setTextInset(0)
        pt.setLastTabPadded(false)
        pt.updateRightPadding(60)
        pt.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        pt.setTabClickListener(object : MyPagerTabStrip.OnTabClickListener {
            override fun onTabClick(position: Int) {
                currentPosition = position
            }

            override fun onTabDoubleTap(position: Int) {
                toTop()
            }
        })
    }

    /**
     * Builds a fresh list fragment for each tab and records whichever page the ViewPager marks as
     * primary, for onRefresh and toTop.
     */
    inner class TopicPagerAdapter(
        fm: FragmentManager,
        titles: ArrayList<SMomentTabVO>
    ) :
        androidx.fragment.app.FragmentStatePagerAdapter(fm) {
        private var tabs = titles
        private var primaryFragment: Fragment? = null
        /**
         * True only while notifyDataSetChanged is running.
         */
        private var notifyingDataSet: Boolean = false

        fun getPrimaryFragment(): Fragment? {
            return primaryFragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabs[position].name
        }

        override fun getCount(): Int {
            return tabs.size
        }

        override fun getItem(position: Int): Fragment {
            // The tab id selects the area enum; a null id is passed as an empty string.
            val param = MomentListFragmentParam(EnumMomentAreaSelector.getEnum(tabs[position].id ?: ""))
            param.momentTabVO = topicTab
            param.hasCoterie = true
            param.fromGroup = true
            param.isOnGroup = onGroup
            return TopicMomentListFragment.newInstance(param)
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            // The ViewPager calls this for the current page, so primaryFragment follows swipes and
            // tab selection.
            primaryFragment = `object` as Fragment
            super.setPrimaryItem(container, position, `object`)
        }

        /**
         * Returning POSITION_NONE during a notify makes the ViewPager destroy and rebuild every
         * page. Without it, the default POSITION_UNCHANGED would keep fragments built from the old
         * tab list.
         */
        override fun getItemPosition(`object`: Any): Int {
            if (notifyingDataSet) {
                return POSITION_NONE
            }
            return super.getItemPosition(`object`)
        }

        override fun notifyDataSetChanged() {
            notifyingDataSet = true
            super.notifyDataSetChanged()
            notifyingDataSet = false
        }

        /**
         * Order matters: the pages are rebuilt first, then the strip repopulates, so it reads the
         * new count and titles.
         */
        fun setTabs(datas: ArrayList<SMomentTabVO>) {
            tabs = datas
            notifyDataSetChanged()
            findViewById<MyPagerTabStrip>(R.id.pt_group_moment_tab).populateTabs()
        }
    }

    /**
     * Selects the tab whose id matches. For ids a and b, a tabId of b gives index 1. An empty id
     * or no match leaves the selection unchanged.
     */
    fun enterTab(tabId: String) {
        if (!TextUtils.isEmpty(tabId)) {
            val index = tabEntities.indexOfFirst {
                    it.id == tabId
                }
            if (index >= 0) {
                findViewById<MyPagerTabStrip>(R.id.pt_group_moment_tab).selectTab(index)
            }
        }
    }

    /**
     * When showRight is false, null is passed instead of topicTab.
     */
    private fun openPostMoment(longPress: Boolean) {
        if (showRight) {
            MomentComponent.getMomentFlow().checkPostPermission(activity, topicTab, ArrayList(), longPress)
        } else {
            MomentComponent.getMomentFlow().checkPostPermission(activity, null, ArrayList(), longPress)
        }
    }

    /**
     * Returns true for every event, consuming the touch, so a click only happens through
     * performClick on a short release.
     */
    inner class LongPressListener : View.OnTouchListener {
        private var pressed = false
        private var disposable: Disposable? = null
        /**
         * In milliseconds; used both for the timer delay and for the release check.
         */
        private val LONG_PRESS_TIMEOUT = 500
        private var pressStartTime = 0L

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    pressed = true
                    pressStartTime = System.currentTimeMillis()
                    // Disposes any earlier timer so it cannot fire during this new press.
                    disposable?.dispose()
                    // open the post page with long press once the timeout passes while still pressed
                    io.reactivex.Observable.timer(LONG_PRESS_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
                        .doOnSubscribe(Consumer {
                            disposable = it
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // Fires on the main thread after 500 ms; the release does not cancel
                            // the timer, so only the pressed flag blocks a late long press. A 700
                            // ms hold triggers the long press, and its release adds no click.
                            if (isPressed()) {
                                AppUtils.vibrate(activity, 50L)
                                GrowingTracker.newEventBuilder(EventNames.TOPIC_MOMENT_POST_LONG_PRESS).track2()
                                openPostMoment(true)
                            }
                        }
                }
                // A cancelled gesture clears the flag and performs no click.
                MotionEvent.ACTION_CANCEL -> {
                    pressed = false
                }
                MotionEvent.ACTION_UP -> {
                    pressed = false
                    val pressDuration =
                        System.currentTimeMillis() - pressStartTime
                    // A release before 500 ms counts as a click. Exactly 500 ms or more counts as
                    // a long press, so no click is performed.
                    if (pressDuration < LONG_PRESS_TIMEOUT) {
                        v.performClick(); // 执行点击事件
                    }
                }
            }
            return true
        }

        fun isPressed(): Boolean {
            return pressed
        }

        fun setDisposable(d: Disposable?) {
            this.disposable = d
        }
    }
    /**
     * Sets a black status bar with light icons and fits the content below the system bars.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(Color.BLACK)
            .navigationBarColor(R.color.black)
            .statusBarDarkFont(false, statusBarAlpha)
            .init()
    }
}
