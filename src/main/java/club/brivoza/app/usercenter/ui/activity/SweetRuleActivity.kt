/*
 * Shows a two-page pager of score rules, one page built from the reduce rule and one from the plus
 * rule, both taken from a config passed in the launching intent. start puts the config under the
 * "CONFIG" extra, and initData reads it back into the two lateinit fields, or shows a toast and
 * finishes if either rule is missing. initView creates the pager adapter, whose getItem reads
 * those fields only when a page is first built, and styles the tab strip bound to the pager.
 */
package club.brivoza.app.usercenter.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.ui.widget.MyPagerTabStrip
import club.brivoza.app.usercenter.model.entity.PlusRuleEntity
import club.brivoza.app.usercenter.model.entity.ReduceRuleEntity
import club.brivoza.app.usercenter.model.entity.SSweetConfigVO
import club.brivoza.app.usercenter.ui.fragment.SweetRuleAddScoreFragment
import club.brivoza.app.usercenter.ui.fragment.SweetRuleReduceScoreFragment

import com.ch.base.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_sweet_rule.*

class SweetRuleActivity : AppBaseActivity() {

    private val titles = ArrayList<String>()
    // The order must match getItem: index 0 is the reduce page and index 1 is the plus page.
    private val tabTitles = arrayOf("扣分规则", "加分规则")
    
    lateinit var reduceRule: ReduceRuleEntity
    lateinit var plusRule: PlusRuleEntity


    override fun provideLayoutResId() = R.layout.activity_sweet_rule

    override fun initView(savedInstanceState: Bundle?) {
        titles.addAll(tabTitles.asList())
        // With only two pages, a limit of 2 keeps both fragments alive once created, so switching
        // tabs does not rebuild them.
        vp_moment_main_content.offscreenPageLimit = 2
        vp_moment_main_content.adapter =
                SweetRulePagerAdapter(supportFragmentManager, titles)
        setupTabStrip()
    }

    override fun initListener() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar?.setTitle("甜蜜值规则")

        if (intent.hasExtra("CONFIG")) {
            val config = intent.getSerializableExtra("CONFIG") as SSweetConfigVO


            // Both rules must be present, because getItem dereferences both lateinit fields;
            // otherwise the screen closes before they are assigned.
            if (config.plusRule != null && config.reduceRule != null) {
                plusRule = config.plusRule!!
                reduceRule = config.reduceRule!!
            } else {
                ToastUtils.showShort("数据错误，请重试")
                finish()
            }
        }
    }

    private fun setupTabStrip() {
        pt_sweet_rule_tab.bindViewPager(vp_moment_main_content, true)
        pt_sweet_rule_tab.setDividerPadding(0)
        pt_sweet_rule_tab.setTabPadding(0)
        pt_sweet_rule_tab.setTabHeight(40)
        pt_sweet_rule_tab.setIndicatorColor(Color.parseColor("#FF5856D6"))
        pt_sweet_rule_tab.setDividerColor(0)
        pt_sweet_rule_tab.setBackgroundColor(Color.parseColor("#FFFFFFFF"))
        pt_sweet_rule_tab.setUnderlineHeight(1)
        pt_sweet_rule_tab.setIndicatorHeight(2)
        pt_sweet_rule_tab.setSelectedTextColor(Color.parseColor("#FF5856D6"))
        pt_sweet_rule_tab.setTextColor(Color.parseColor("#FF474766"))
        pt_sweet_rule_tab.setTextSizeSp(14)
        pt_sweet_rule_tab.setTextInset(0)
    }


    inner class SweetRulePagerAdapter(fm: FragmentManager, titles: ArrayList<String>) :
        androidx.fragment.app.FragmentPagerAdapter(fm) {

        private val tag = "TAG_ENTITY"
        private var titles = ArrayList<String>()
        private var primaryFragment //the current primary fragment
                : Fragment? = null
        private var dataSetChanging: Boolean =
                false//need this flag to indicate if the fragment is changing due to datasetchanged (otherwise the adapter would constantly regenerate fragments because getItemPosition is overridden)

        /**
         * Keyed by pager position; each call to instantiateItem overwrites the entry for that
         * position.
         */
        private val fragments = SparseArray<Fragment>()

        init {
            this.titles = titles
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The base class returns the fragment the FragmentManager already holds for this
            // position, or calls getItem to create one.
            val fragment = super.instantiateItem(container, position) as Fragment
            fragments.put(position, fragment)
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                // Any position other than 1, including 0, falls through to the reduce page.
                1 -> SweetRuleAddScoreFragment.newInstance(plusRule)
                else -> SweetRuleReduceScoreFragment.newInstance(reduceRule)
            }
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            // Updated each time the pager changes its current page, so it tracks the fragment now
            // shown.
            primaryFragment = `object` as Fragment
            super.setPrimaryItem(container, position, `object`)
        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE makes the pager destroy and re-instantiate the page, while the base
            // result keeps it as it is.
            return if (dataSetChanging) {
                PagerAdapter.POSITION_NONE
            } else {
                super.getItemPosition(`object`)
            }
        }

        override fun notifyDataSetChanged() {
            dataSetChanging = true
            super.notifyDataSetChanged()
            // The flag is cleared right away, so later position checks made during normal layout
            // leave pages untouched.
            dataSetChanging = false
        }
    }


    companion object {

        fun start(activity: Context, config: SSweetConfigVO) {
            val intent = Intent(activity,SweetRuleActivity::class.java)
            // The config must be Serializable, because initData reads it back with
            // getSerializableExtra.
            intent.putExtra("CONFIG", config)
            activity.startActivity(intent)
        }
    }
}
