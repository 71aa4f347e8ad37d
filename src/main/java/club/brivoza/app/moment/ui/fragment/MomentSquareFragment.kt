/*
 * Hosts a ViewPager of moment-list pages, one per tab: recommend, newest and nearby always, plus
 * hot unless the audit flag in Hawk is set. Tab radio buttons and pager position are kept in step
 * both ways: a button click goes through selectTab and switchTab to setCurrentItem, and a swipe
 * goes through onPageSelected back to checkTabButton. selectedIndex decides which page the adapter
 * publishes as currentFragment, so it must be updated before the pager settles on a page. Host
 * callbacks such as refresh, toTop, isChecked and user-loaded are forwarded to currentFragment,
 * while selection, loading and visibility changes go to every page the adapter has created.
 * Visibility changes that arrive before initData has built the tabs are held in pendingVisible and
 * replayed afterwards.
 */
package club.brivoza.app.moment.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.Space
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import club.brivoza.app.AppApplicationLike
import club.brivoza.app.R
import club.brivoza.app.club.ui.callback.ClubUserCallback
import club.brivoza.app.common.Constants
import club.brivoza.app.common.callback.Checkable
import club.brivoza.app.common.callback.RefreshListener
import club.brivoza.app.common.select.model.SelectData
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.SelectListener
import club.brivoza.app.moment.model.entity.MomentListFragmentParam
import club.brivoza.app.user.utils.SysMsgUnReadHelper
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.utils.AppDirs
import com.ch.base.LocalBroadcasts
import com.ch.chui.ui.fragment.BaseFragment
import com.orhanobut.hawk.Hawk

class MomentSquareFragment : BaseFragment(), View.OnClickListener, ClubUserCallback, Checkable, RefreshListener,
        SelectListener{
    /**
     * Insertion order in initData sets page positions: 0 recommend, 1 newest, 2 nearby, 3 hot;
     * indexOfTab and checkTabButton hard-code the same numbers.
     */
    private val tabParams: ArrayList<MomentListFragmentParam> = ArrayList()
    private var pagerAdapter: TabPagerAdapter? = null
    /**
     * Starts at 0 so the first page counts as selected and setPrimaryItem accepts it before any
     * swipe.
     */
    var selectedIndex: Int = 0
    var previousIndex: Int = -1
    // 还没有 tab 时先记下可见状态，等 initData 之后再分发
    private var pendingVisible: Boolean? = null
    /**
     * Set true on the first visible hint, and overwritten by setClubTabsVisible with whether any
     * page has been instantiated yet.
     */
    var initialized = false
    /**
     * Assigned only in setPrimaryItem, for the page whose position equals selectedIndex; null
     * until the pager has laid out that page.
     */
    var currentFragment: Fragment? = null

    /**
     * Read by getItem when each page is created, so a listener set after a page exists does not
     * reach that page.
     */
    var scrollListener: RecyclerView.OnScrollListener? = null
        private set

    companion object {

       /**
        * initData reads this argument back under the same key and casts it without a null check,
        * so it must be present.
        */
       fun newInstance(param: MomentListFragmentParam): MomentSquareFragment{
           val fm = MomentSquareFragment()
           val bundle = Bundle()
           bundle.putSerializable("PARM", param)
           fm.arguments = bundle
           return fm
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_moment_square
    }

    override fun initView(view: View?) {
    }

    override fun bindListeners() {
        requireView().findViewById<ViewPager>(R.id.vp_moment_square_content)
                .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    // Indexes are only updated once the adapter has instantiated at least one
                    // page; the radio button is synced in every case.
                    override fun onPageSelected(position: Int) {
                        val count = if(pagerAdapter == null) 0 else (pagerAdapter!!.getFragments().size)
                        if (count > 0) {
                            previousIndex = selectedIndex
                            selectedIndex = position
                        }
                        SysMsgUnReadHelper.getInstanceLazy().refresh()
                        checkTabButton(position)
                    }

                })
    }

    override fun initData(view: View?, savedInstanceState: Bundle?) {
        // Each tab gets its own deep copy so that renaming its momentTabVO below does not change
        // the argument or the other tabs.
        val data = arguments?.getSerializable("PARM") as MomentListFragmentParam
        val recommendParam = AppDirs.deepCopy(data) as MomentListFragmentParam
        val newestParam = AppDirs.deepCopy(data) as MomentListFragmentParam
        val hotParam = AppDirs.deepCopy(data) as MomentListFragmentParam
        val nearbyParam = AppDirs.deepCopy(data) as MomentListFragmentParam

        recommendParam.momentTabVO.name = "tab_recommend"
        recommendParam.momentTabVO.shortName = "推荐"
        // Only the recommend tab turns off needShowTime; the other copies keep whatever value the
        // argument had.
        recommendParam.momentTabVO.needShowTime = false
        newestParam.momentTabVO.name = "tab_allWorld"
        newestParam.momentTabVO.shortName = "最新"
        hotParam.momentTabVO.name = "tab_hot"
        hotParam.momentTabVO.shortName = "热赞"

        nearbyParam.momentTabVO.name = "tab_nearby"
        nearbyParam.momentTabVO.shortName = "附近"
        tabParams.add(recommendParam)
        tabParams.add(newestParam)
        tabParams.add(nearbyParam)

        // With the flag true the hot button and its spacer are hidden and the hot page is never
        // added, leaving three pages at positions 0 to 2.
        val isAudit = Hawk.get("SPKeys_SP_AUDIT", false)
        if (isAudit) {
            requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_hot).visibility = View.GONE
            requireView().findViewById<Space>(R.id.space).visibility = View.GONE
        } else {
            requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_hot).visibility = View.VISIBLE
            requireView().findViewById<Space>(R.id.space).visibility = View.VISIBLE
            tabParams.add(hotParam)
        }
        pagerAdapter = TabPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.vp_moment_square_content).apply {
            adapter = pagerAdapter
        }
        requireView().findViewById<ViewPager>(R.id.vp_moment_square_content).apply {
            // A limit equal to the page count keeps every page alive, so the adapter's position
            // map fills with all pages and the loops that go over every page reach each one.
            offscreenPageLimit = tabParams.size
        }
        requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_recommend).apply {
            text = recommendParam.momentTabVO.shortName
        }
        requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_new).apply {
            text = newestParam.momentTabVO.shortName
        }
        requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_nearby).apply {
            text = nearbyParam.momentTabVO.shortName
        }
        // The hot button gets its label even in audit mode, where it stays hidden.
        requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_hot).apply {
            text = hotParam.momentTabVO.shortName
        }
        requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_recommend).setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_new).setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_nearby).setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_hot).setOnClickListener(this)

        // tabParams is now non-empty, so a visibility change stored earlier by onVisibilityChanged
        // can be passed to the pages.
        if (pendingVisible != null) {
            onVisibilityChanged(pendingVisible!!)
        }

    }

    override fun getReceiverActions(): Array<String> = arrayOf(Constants.BroadcastActions.MOMENT_UPLOAD)

    // 发布新显摆 from elsewhere (ClubFlow.openMomentUpload): the post screen, as the tab's own 发显摆 opens it
    override fun onReceiveBroadcast(action: String?, i: Intent?) {
        MomentComponent.getMomentFlow().checkPostPermission(requireActivity(), null, ArrayList(), false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun onReset() {
    }

    override fun onDestroy() {
        super.onDestroy()
        scrollListener = null
    }

    /**
     * Must be called before the adapter creates its pages for them to receive the listener.
     */
    fun setOnScroolListener(listener: RecyclerView.OnScrollListener?){
        scrollListener = listener
    }

    /**
     * On becoming visible only the current page is told it is visible again, and the first visible
     * hint also replays a pending visibility value; on hiding, every instantiated page is marked
     * invisible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser()) {
            currentFragment?.setUserVisibleHint(true)

            if (!initialized) {
                initialized = true

                if (pendingVisible != null) {
                    onVisibilityChanged(pendingVisible!!)
                }
            }
        } else {
            pagerAdapter?.getFragments()?.forEach { (_, fragment) ->
                fragment.setUserVisibleHint(false)
            }
        }
    }

    /**
     * False when there is no current page yet or it does not implement Checkable.
     */
    override fun isChecked(): Boolean {
        return (currentFragment as? Checkable)?.isChecked() == true
    }

    override fun onUserLoaded(vo: BaseUserVO?) {
        (currentFragment as? ClubUserCallback)?.onUserLoaded(vo)
    }

    /**
     * Before initData has added tabs the value is stored instead of dispatched; if several calls
     * come first, only the last value is kept.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if(tabParams.size > 0){
            this@MomentSquareFragment.pendingVisible = null
            pagerAdapter?.setClubTabsVisible(visible)
            return
        }
        pendingVisible = visible
    }

    /**
     * While loading, only the current page gets true and all others get false; for example, with
     * the newest tab current, page 1 gets true and pages 0, 2 and 3 get false. When loading ends,
     * every page gets false.
     */
    override fun onLoadingChanged(loading: Boolean) {
        if (loading) {
            pagerAdapter?.getFragments()?.forEach { (_, fragment) ->
                if (fragment is ClubUserCallback) {
                    fragment.onLoadingChanged(fragment == currentFragment)
                }
            }
        } else {
            pagerAdapter?.getFragments()?.forEach { (_, fragment) ->
                if (fragment is ClubUserCallback) {
                    fragment.onLoadingChanged(false)
                }
            }
        }
    }

    override fun toTop() {
        (currentFragment as? RefreshListener)?.toTop()
    }

    override fun onRefresh() {
        (currentFragment as? RefreshListener)?.onRefresh()
    }

    /**
     * Sent to every instantiated page, not only the current one, so the hidden tabs also get the
     * selection.
     */
    override fun onSelected(data: SelectData) {
        pagerAdapter?.getFragments()?.forEach { (_, fragment) ->
            if (fragment is SelectListener) {
                fragment.onSelected(data)
            }
        }
    }

    override fun onClick(v: View) {
        // The when branches compare the clicked view by equality against buttons looked up again
        // from the layout.
        when(v){
            requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_recommend) -> {
                selectTab("tab_recommend")
            }
            requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_new)->{
                selectTab("tab_allWorld")
            }
            requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_hot)->{
                selectTab("tab_hot")
            }
            requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_nearby)->{
                selectTab("tab_nearby")
            }
        }
    }

    /**
     * 选中给定 id 的 tab
     */

    fun selectTab(tabid: String){
        // An unknown id gives -1 and ends the call, as does choosing the tab that is already
        // selected.
        val index = indexOfTab(tabid)
        if (index < 0 || index == selectedIndex) {
            return
        }

        // A broadcast is sent only when audio is playing and the player utility reports idle.
        if (AppApplicationLike.isAudioPlaying() && AppApplicationLike.playAudioUtil.isIdle()) {
            LocalBroadcasts.sendAction("Broadcast_MOMENT_AUDIO_PLAYER_SHOW")
        }

        // The button is checked before the page moves; onPageSelected will check the same button
        // again.
        checkTabButton(index)
        switchTab(tabid)
    }

    /**
     * 切换到给定的tab
     * @param tabid 要显示的tab id
     */
    private fun switchTab(tabid: String) {
        val index = indexOfTab(tabid)
        if (index < 0 || index == selectedIndex) {
            return
        }

        // selectedIndex is updated before setCurrentItem so that setPrimaryItem accepts the new
        // page and updates currentFragment.
        if (index != selectedIndex) {
            previousIndex = selectedIndex
            selectedIndex = index
        }

        // smoothScroll is false, so the pager jumps straight to the page.
        requireView().findViewById<ViewPager>(R.id.vp_moment_square_content).setCurrentItem(index, false)
    }
    
    private fun indexOfTab(tabid: String): Int {
        // These fixed positions match the order tabs are added in initData; for example tab_nearby
        // maps to 2 because nearby is added third.
        val index = when (tabid) {
            "tab_allWorld" -> 1
            "tab_recommend" -> 0
            "tab_hot" -> 3
            "tab_nearby" -> 2
            else -> -1
        }
        return index
    }

    private fun checkTabButton(index: Int) {
        // Indexes outside 0 to 3 leave all buttons as they are.
        when (index) {
            0 -> requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_recommend).isChecked = true
            1 -> requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_new).isChecked = true
            2 -> requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_nearby).isChecked = true
            3 -> requireView().findViewById<RadioButton>(R.id.rb_moment_secondary_menu_hot).isChecked = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Pages are built from the outer fragment's tabParams, and the adapter writes the outer
     * currentFragment and reads its selectedIndex and scrollListener.
     */
    inner class TabPagerAdapter(fm: FragmentManager) : androidx.fragment.app.FragmentStatePagerAdapter(fm) {

        // 默认是非通告状态
        private var notifying = false

        override fun getCount(): Int {
            return tabParams.size
        }

        /**
         * Filled by instantiateItem; entries are overwritten by position and never removed here.
         */
        private val fragmentsByPosition = HashMap<Int, Fragment>()

        override fun getItem(i: Int): Fragment {
            // A new page is created each time the base adapter asks for one, using the parameters
            // at that position.
            val momentFragment = MomentListFragment.newInstance(tabParams[i]) 
            // 把外部设置的滚动监听传给子页面
            momentFragment.setOnScroolListener(scrollListener)
            return momentFragment
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The base class may return a restored page instead of calling getItem, so caching
            // here captures both cases.
            val fragment = super.instantiateItem(container, position) as Fragment
            fragmentsByPosition[position] = fragment
            return fragment
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            // Calls for any other position are ignored, so the base class only marks the selected
            // page as primary.
            if (selectedIndex == position) {
                super.setPrimaryItem(container, position, obj)
                currentFragment = obj as Fragment
            }
        }

        fun getFragments() = fragmentsByPosition

        override fun getItemPosition(obj: Any): Int {
            // POSITION_NONE during a data change makes the base adapter drop and recreate every
            // page; otherwise the base answer is used.
            return if (notifying) POSITION_NONE else super.getItemPosition(obj)
        }

        override fun notifyDataSetChanged() {
            notifying = true
            super.notifyDataSetChanged()
            notifying = false
        }

        fun setClubTabsVisible(visible: Boolean) {

            // Reads as true once at least one page exists, whatever value setUserVisibleHint set
            // before.
            this@MomentSquareFragment.initialized = fragmentsByPosition.size > 0

            // 按位置 0 到 size-1 依次取已创建的页面
            for (i in 0 until fragmentsByPosition.size) {
                // Lookups go by key from 0 up to the map size, so the pages must sit at contiguous
                // positions starting at 0; with four pages, keys 0 to 3 are visited.
                if (fragmentsByPosition[i] is ClubUserCallback) {
                    (fragmentsByPosition[i] as ClubUserCallback).onVisibilityChanged(visible)
                }
            }
        }
    }

}
