/*
 * Shows the user's own moments in a tabbed pager and lets them re-sort the page currently shown.
 * initView asks the config controller for a config; when data arrives, its moment alias filters
 * become the tabs, and the adapter and tab strip are set up. Until that succeeds, pagerAdapter
 * stays null, so choosing an order changes nothing. The tab strip's page listener keeps
 * currentPosition updated. The order dialog and the order label both act on the fragment cached at
 * that position in the adapter's SparseArray.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import club.brivoza.app.AppApplicationLike
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.config.ResultCallback
import club.brivoza.app.config.model.entity.SConfigTemplateVO
import club.brivoza.app.config.model.entity.SConfigVO
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.ui.fragment.MyMomentListListFragment
import club.brivoza.app.common.EventConstants
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.ui.widget.MyPagerTabStrip
import club.brivoza.app.utils.DialogUtils

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_my_moment_list.*

class MyMomentListActivity : AppBaseActivity(), View.OnClickListener {
    // Tab entries: each key is a tab title and each value goes to that tab's fragment. The adapter
    // is handed this same list object.
    private val titles: ArrayList<SConfigTemplateVO> = arrayListOf()
    private var pagerAdapter: MomentPagerAdapter? = null
    // Index of the selected page. It starts at 0 and changes only in onPageSelected, so it picks
    // which fragment gets a new sort order.
    private var currentPosition: Int = 0
    // Holds the page that was selected when a tab was last clicked.
    private var oldPosition: Int = -1

    companion object {
        fun launch(activity: Activity) {
            val intent = Intent(activity, MyMomentListActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun provideLayoutResId(): Int = R.layout.activity_my_moment_list

    override fun onDestroy() {
        super.onDestroy()
        // Stops app-wide audio after the base class has torn down.
        AppApplicationLike.stopAudio()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // onFailed does nothing, so if the config cannot be fetched the pager keeps no adapter and
        // shows no tabs.
        ConfigComponent.getConfigController().getConfig(object : club.brivoza.app.config.ResultCallback<SConfigVO> {
            override fun onSuccess(data: SConfigVO?) {
                // A null config skips the whole setup.
                data?.run {
                    titles.clear()
                    titles.addAll(data.momentAliasFilters)
                    // Using the tab count as the offscreen limit keeps every page loaded. For
                    // example, three filters give a limit of 3, so a fragment exists for each
                    // position the order dialog may target.
                    vp_moment_main_content.offscreenPageLimit = titles.size
                    pagerAdapter = MomentPagerAdapter(supportFragmentManager, titles)
                    vp_moment_main_content.adapter = pagerAdapter
                    // Runs only after the adapter is attached, so the strip is bound to a pager
                    // that already has pages.
                    initTabStrip()
                }
            }

            override fun onFailed() {
            }

        })
    }

    override fun initListener() {
        ll_moment_list_order.setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar.setTitle("我的显摆")
        mSDKTitleBar.setRightLabel("发布显摆", null, -1)
        mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"))
    }

    override fun onRightClicked() {
        GrowingTracker.newEventBuilder(EventConstants.MY_MOMENT_PUBLISH)
                .track2()
        // Starts the publish flow with an empty list and false, after the tracking event above is
        // sent.
        MomentComponent.getMomentFlow().checkPostPermission(activity, null, ArrayList(), false)
    }

    override fun onClick(v: View?) {
        if (v === ll_moment_list_order) {
            // The first three entries are sort orders and the last one cancels.
            var data = ArrayList<String>()
            data.apply {
                add("最新发布")
                add("最早发布")
                add("点赞最多")
                add("取消")
            }
            // Preselects the entry whose text matches the current label. For example, if the label
            // shows the third entry, index is 2. If nothing matches, it falls back to 0.
            var index = 0
            for (i in data.indices) {
                if (tv_moment_list_order.text == data[i]) {
                    index = i
                    break
                }
            }
            // The consumer receives the chosen text. The cancel entry matches no branch, so it
            // leaves both the label and the fragment unchanged.
            DialogUtils.showSelectableList(activity, "", data, index, Consumer {
                it?.run {
                    when (it) {
                        "最新发布" -> {
                            // If no fragment is cached at currentPosition, get returns null and
                            // the selection is ignored. The label changes only when a list
                            // fragment is found, and it keeps the label in step with the order
                            // passed to setOrder.
                            pagerAdapter?.getFragments()?.get(currentPosition)?.apply {
                                if (this is MyMomentListListFragment) {
                                    this@MyMomentListActivity.tv_moment_list_order.text = "最新发布"
                                    this.setOrder(it)
                                }
                            }
                        }
                        "最早发布" -> {
                            pagerAdapter?.getFragments()?.get(currentPosition)?.apply {
                                if (this is MyMomentListListFragment) {
                                    this@MyMomentListActivity.tv_moment_list_order.text = "最早发布"
                                    this.setOrder(it)
                                }
                            }
                        }
                        "点赞最多" -> {
                            pagerAdapter?.getFragments()?.get(currentPosition)?.apply {
                                if (this is MyMomentListListFragment) {
                                    this@MyMomentListActivity.tv_moment_list_order.text = "点赞最多"
                                    this.setOrder(it)
                                }
                            }
                        }
                    }
                }

            })
        }
    }

    private fun initTabStrip() {
        pt_moment_main_tab.bindViewPager(vp_moment_main_content, true)
        pt_moment_main_tab.apply {
            setDividerPadding(0)
            setTabPaddingDp(0)
            setTextInset(0)
            setTabHeight(40)
            setIndicatorColor(Color.parseColor("#FF5856D6"))
            // Alpha 0 makes the divider invisible.
            setDividerColor(0x00000000)
            setBackgroundColor(Color.parseColor("#FFFFFFFF"))
            setUnderlineHeight(1)
            setIndicatorHeight(2)
            setSelectedTextColor(Color.parseColor("#FF5856D6"))
            setTextColor(Color.parseColor("#FF474766"))
            setTextSizeSp(14)
        }
        pt_moment_main_tab.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Each page keeps its own order. On selection, the label is refreshed from that
            // fragment's loadMomentConfig, so switching tabs shows that tab's order rather than
            // the last one chosen.
            override fun onPageSelected(position: Int) {
                currentPosition = position
                pagerAdapter?.getFragments()?.get(currentPosition)?.apply {
                    if (this is MyMomentListListFragment) {
                        this@MyMomentListActivity.tv_moment_list_order.text = this.loadMomentConfig()
                    }
                }
            }

        })
        pt_moment_main_tab.setTabClickListener(object : MyPagerTabStrip.OnTabClickListener {
            override fun onTabClick(position: Int) {
                // Records the page selected before the click takes effect. Double taps are
                // ignored.
                oldPosition = currentPosition
            }

            override fun onTabDoubleTap(position: Int) {
            }

        })
    }

    // Builds one list fragment per filter and remembers every instantiated fragment by position,
    // so the activity can reach the live page.
    open inner class MomentPagerAdapter(fm: FragmentManager, titles: ArrayList<SConfigTemplateVO>) : androidx.fragment.app.FragmentStatePagerAdapter(fm) {

        private var notifying: Boolean = false
        private var titles: ArrayList<SConfigTemplateVO> = arrayListOf()
        private var primaryFragment: Fragment? = null
        /**
         * Position-to-fragment map. Entries are added or replaced in instantiateItem, and no
         * method here removes them.
         */
        private val fragments = android.util.SparseArray<Fragment>()

        init {
            this.titles = titles
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Super either returns the fragment already attached for this position or creates one
            // through getItem. Either way, that instance is what gets cached.
            val fragment = super.instantiateItem(container, position) as Fragment
            fragments.put(position, fragment)
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position].key
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun getItem(position: Int): Fragment {
            // The filter value at this position selects what the new fragment lists.
            val value = titles[position].value
            return MyMomentListListFragment.newInstance(value)
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            // Tracks the fragment the pager currently treats as primary.
            primaryFragment = obj as Fragment
            super.setPrimaryItem(container, position, obj)
        }

        fun getFragments(): android.util.SparseArray<Fragment> {
            return fragments
        }

        // While notifying, every page is reported as changed so the pager rebuilds it
        override fun getItemPosition(`object`: Any): Int {
            return if (notifying) PagerAdapter.POSITION_NONE else super.getItemPosition(`object`)
        }

        override fun notifyDataSetChanged() {
            // The flag is set only while the base notification runs, so getItemPosition reports
            // POSITION_NONE during that pass alone. Resetting it afterwards restores normal
            // position reporting.
            this.notifying = true
            super.notifyDataSetChanged()
            this.notifying = false
        }

    }

}
