/*
 * Hosts a two-page ViewPager and keeps the pager, the radio tabs in the title layout and the
 * current and previous tab indexes in step as pages change. On every resume it loads the current
 * user, first making a one-shot location request when location permission is held but the stored
 * location is not valid. The user is then bound to the title layout and pushed to the pages. Local
 * broadcasts and host callbacks (visibility, loading, activity results) reach the pages through
 * the adapter's record of instantiated fragments. A visibility change that arrives before any page
 * exists is held in pendingVisibility and replayed later.
 */
package club.brivoza.app.arrangement.ui.fragment.my

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import androidx.core.app.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import club.brivoza.app.R
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.arrangement.ui.listener.ArrangeSettingListener
import club.brivoza.app.club.ui.callback.ClubUserCallback
import club.brivoza.app.common.LocationConfig
import club.brivoza.app.ui.widget.MyCardTitleLayout
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.utils.LocationHelper
import com.ch.base.LocalBroadcasts
import com.ch.base.net.ApiCallback
import com.ch.chui.ui.fragment.BaseFragment
import com.gyf.immersionbar.ImmersionBar
import com.obvatra.nim.location.helper.NimLocationManager
import com.obvatra.nim.location.model.NimLocation

/**
 * Implements ClubUserCallback, so its host can call it the way it calls a page; each of these
 * callbacks is passed on to the pages here.
 */
class WishMyControlFragment : BaseFragment(), ClubUserCallback {
    /**
     * Null until initView runs, so every use goes through a safe call or follows a size check.
     */
    private var pagerAdapter: TabPagerAdapter? = null
    private var currentTab = 0
    /**
     * Receives the previous value of currentTab each time a page is selected.
     */
    private var pendingTab = -1

    /**
     * Set by TabPagerAdapter.setPrimaryItem to the page the ViewPager currently shows; it alone
     * receives onUserLoaded and the visible hint.
     */
    private var primaryFragment: Fragment? = null
    private var locationManager: NimLocationManager? = null
    /**
     * Null means no visibility change is waiting; otherwise it holds the last value that arrived
     * while the adapter had no fragments.
     */
    private var pendingVisibility: Boolean? = null

    fun setPrimaryFragment(fragment: Fragment?) {
        primaryFragment = fragment
    }

    fun setPendingTab(tab: Int) {
        pendingTab = tab
    }

    fun getCurrentTab(): Int = currentTab

    fun setCurrentTab(tab: Int) {
        currentTab = tab
    }

    override fun getLayoutId(): Int = R.layout.fragment_wish_my_control

    override fun initView(view: View) {
        pagerAdapter = TabPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.vp_content).adapter = pagerAdapter
        // Replays a visibility change that arrived before the adapter existed.
        pendingVisibility?.let { pagerAdapter?.dispatchVisibility(it) }
    }

    override fun bindListeners() {
        requireView().findViewById<ImageView>(R.id.wish_my_control_back).setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<MyCardTitleLayout>(R.id.my_card_title_layout).setupTabListeners()

        val vpContent = requireView().findViewById<ViewPager>(R.id.vp_content)
        vpContent.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

            override fun onPageSelected(position: Int) {
                // Example: swiping from page 0 to page 1 sets pendingTab to 0 and currentTab to 1.
                if (pagerAdapter != null && pagerAdapter!!.getFragments() != null) {
                    setPendingTab(getCurrentTab())
                    setCurrentTab(position)
                }
                // Keeps the radio tab and the title layout's selectedTab matching the page; with
                // two pages, the else branch is never reached.
                when (position) {
                    0 -> {
                        requireView().findViewById<RadioButton>(R.id.rb_wish_me_tab_menu_handsup_for_me).isChecked = true
                        requireView().findViewById<MyCardTitleLayout>(R.id.my_card_title_layout).selectedTab = requireView().findViewById<RadioButton>(R.id.rb_wish_me_tab_menu_handsup_for_me).id
                    }

                    1 -> {
                        requireView().findViewById<RadioButton>(R.id.rb_wish_me_tab_menu_my_handsup).isChecked = true
                        requireView().findViewById<MyCardTitleLayout>(R.id.my_card_title_layout).selectedTab = requireView().findViewById<RadioButton>(R.id.rb_wish_me_tab_menu_my_handsup).id
                    }

                    else -> {}
                }
                // The lookup returns null if that page was never instantiated, and the safe cast
                // then skips the call.
                val current = pagerAdapter?.getFragments()?.get(getCurrentTab())
                (current as? ArrangeSettingListener)?.onPageShown()
            }
        })
    }

    override fun initData(view: View, savedInstanceState: Bundle?) {
        this.view?.findViewById<MyCardTitleLayout>(R.id.my_card_title_layout)?.refreshUnreadBadge()
        // Starts on the first tab, whatever the arguments say.
        requireView().findViewById<RadioButton>(R.id.rb_wish_me_tab_menu_handsup_for_me).isChecked = true
        requireView().findViewById<MyCardTitleLayout>(R.id.my_card_title_layout).selectedTab = requireView().findViewById<RadioButton>(R.id.rb_wish_me_tab_menu_handsup_for_me).id
        // A requested tab is not applied here but sent as a CHANGE_TAB broadcast, an action this
        // fragment also lists, so it goes through the same path as outside requests; a missing
        // "tab" argument sends nothing.
        arguments?.getString("tab")?.let {
            LocalBroadcasts.sendIntent(
                Intent("CHANGE_TAB").apply {
                    putExtra("CHANGE_TAB", it)
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // The request runs only with permission and no valid location; in every other case the
        // user loads at once.
        if (LocationHelper.hasLocationPermission(this.context) && !LocationHelper.isLocationValid()) {
            locationManager = NimLocationManager(
                (activity!! as ComponentActivity),
                object : NimLocationManager.NimLocationListener {
                    // Stops after the first callback, stores the location only if one came back,
                    // and loads the user either way.
                    override fun onLocationChanged(location: NimLocation?) {
                        locationManager?.stop()
                        location?.let {
                            LocationConfig.updateLocation(it, false)
                        }
                        loadUserInfo()
                    }
                }
            ).also { it.request() }

            // Unlike the else branch, this one also tells the current page it is shown, without
            // waiting for the location.
            val current = pagerAdapter?.getFragments()?.get(currentTab)
            (current as? ArrangeSettingListener)?.onPageShown()
        } else {
            loadUserInfo()
        }
    }

    override fun onPause() {
        // Stopping and dropping the manager before super turns the listener's own stop call into a
        // no-op if a callback still arrives.
        locationManager?.stop()
        locationManager = null
        super.onPause()
    }

    override fun getReceiverActions(): Array<String> = arrayOf(
        "WISH_SETTING_ON_CHANGE",
        "CHANGE_TAB",
        "Broadcast_MESSAGE_NEW_WISH_HAND",
        "Broadcast_MESSAGE_CLEAN_WISH",
        "Broadcast_WISH_REFRESH",
        "Broadcast_WISH_DELETE"
    )

    override fun onReceiveBroadcast(action: String?, intent: Intent?) {
        when (action) {
            "WISH_SETTING_ON_CHANGE" -> {
                (intent?.getSerializableExtra("WISH_SETTING_ON_CHANGE") as? ArrangeSetting)?.let { setting ->
                    if ((pagerAdapter?.getFragments()?.size() ?: 0) > 0) {
                        for (i in 0 until pagerAdapter!!.getFragments().size()) {
                            val fragment = pagerAdapter!!.getFragments()[i]
                            if (fragment is ArrangeSettingListener) {
                                fragment.onArrangeSettingChanged(setting)
                            }
                        }
                    }
                }
            }

            "CHANGE_TAB" -> {
                intent?.getStringExtra("CHANGE_TAB")?.let {
                    // Empty values and values other than the two listed leave the page unchanged.
                    if (!TextUtils.isEmpty(it)) {
                        when (it) {
                            "MY_HANDS_UP" -> {
                                requireView().findViewById<ViewPager>(R.id.vp_content).setCurrentItem(1)
                            }

                            "HANDS_UP_FOR_ME" -> {
                                requireView().findViewById<ViewPager>(R.id.vp_content).setCurrentItem(0)
                            }
                        }
                    }
                }
            }

            "Broadcast_MESSAGE_NEW_WISH_HAND",
            "Broadcast_MESSAGE_CLEAN_WISH",
            "Broadcast_WISH_REFRESH",
            "Broadcast_WISH_DELETE" -> {
                // Any of these four actions only refreshes the title layout's unread badge.
                view?.findViewById<MyCardTitleLayout>(R.id.my_card_title_layout)?.refreshUnreadBadge()
            }

            else -> super.onReceiveBroadcast(action, intent)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // With a view and visible, only the primary page is told it is visible; when hidden, or
        // before the view exists, every recorded page is told it is not visible.
        if (isVisibleToUser && view != null) {
            primaryFragment?.setUserVisibleHint(true)
            pendingVisibility?.let { pagerAdapter?.dispatchVisibility(it) }
        } else {
            val fragments = pagerAdapter?.getFragments()
            val count = fragments?.size() ?: 0
            for (i in 0 until count) {
                val fragment = pagerAdapter!!.getFragments()[i]
                fragment.setUserVisibleHint(false)
            }
        }
    }

    /**
     * Only the page currently shown receives the loaded user.
     */
    override fun onUserLoaded(user: BaseUserVO?) {
        (primaryFragment as? ClubUserCallback)?.onUserLoaded(user)
    }

    /**
     * Reloads the user on every change, whether the page became visible or hidden.
     */
    override fun onVisibilityChanged(visibleToUser: Boolean) {
        loadUserInfo()
        val fragments = pagerAdapter?.getFragments()
        val count = fragments?.size() ?: 0
        if (count > 0) {
            pendingVisibility = null
            pagerAdapter?.dispatchVisibility(visibleToUser)
        } else {
            // Pages not created yet: apply once the adapter has fragments
            pendingVisibility = visibleToUser
        }
    }

    override fun onLoadingChanged(loading: Boolean) {
        // Loading finished: every page that takes ClubUserCallback is told it is not loading.
        if (!loading) {
            val fragments = pagerAdapter?.getFragments()
            val count = fragments?.size() ?: 0
            for (i in 0 until count) {
                val fragment = pagerAdapter!!.getFragments()[i]
                if (fragment is ClubUserCallback) {
                    fragment.onLoadingChanged(false)
                }
            }
            return
        }
        val fragments = pagerAdapter?.getFragments()
        val count = fragments?.size() ?: 0
        for (i in 0 until count) {
            val fragment = pagerAdapter!!.getFragments()[i]
            if (fragment is ClubUserCallback) {
                // Only the current page shows loading. Example: with currentTab 1, page 0 gets
                // false and page 1 gets true.
                fragment.onLoadingChanged(i == currentTab)
            }
        }
    }

    /**
     * Reset has no effect here.
     */
    override fun onReset() = Unit

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each recorded page gets the result before super handles it.
        val fragments = pagerAdapter?.getFragments()
        val count = fragments?.size() ?: 0
        for (i in 0 until count) {
            pagerAdapter!!.getFragments()[i].onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // State is intentionally not saved
    override fun onSaveInstanceState(outState: Bundle) = Unit

    override fun immersionBarEnabled(): Boolean = true

    override fun initImmersionBar() {
        // Ties the status bar to the status bar view from the base library's resources.
        ImmersionBar.with(this)
            .statusBarView(com.ch.base.R.id.immersion_status_bar_view)
            .init()
    }

    /**
     * The result is handled by UserInfoCallback.refreshWishState.
     */
    private fun loadUserInfo() {
        UserModule.sharedController().loadCurrentUser(UserInfoCallback())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Records each fragment the ViewPager instantiates, keyed by position, so the outer fragment
     * can reach the live pages.
     */
    inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val fragmentsByPosition = SparseArray<Fragment>()
        private var isNotifying = false

        fun getFragments(): SparseArray<Fragment> = fragmentsByPosition

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // super may hand back a fragment the FragmentManager already holds instead of calling
            // getItem, so recording it here covers both fresh and reused pages.
            val fragment = super.instantiateItem(container, position) as Fragment
            fragmentsByPosition.put(position, fragment)
            return fragmentsByPosition.get(position)
        }

        /**
         * Fixed at two pages, matching the two radio tabs.
         */
        override fun getCount(): Int = 2

        override fun getItem(position: Int): Fragment {
            return when (position) {
                // Position 0 gets one page type; any other position gets the other.
                0 -> WishHandsUpForMeFragment.createInstance()
                else -> WishMyHandsUpFragment.newInstance()
            }
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            super.setPrimaryItem(container, position, obj)
            // The ViewPager calls this again on each settle, so primaryFragment follows the
            // visible page.
            setPrimaryFragment(obj as Fragment)
        }

        // While notifying, report every page as changed so all pages are recreated
        override fun getItemPosition(obj: Any): Int {
            return if (isNotifying) {
                POSITION_NONE
            } else {
                // Outside notifyDataSetChanged, the default keeps existing pages in place.
                super.getItemPosition(obj)
            }
        }

        override fun notifyDataSetChanged() {
            // The flag is true only while super runs, so only the getItemPosition calls made
            // during that call return POSITION_NONE.
            isNotifying = true
            super.notifyDataSetChanged()
            isNotifying = false
        }

        fun dispatchVisibility(visibleToUser: Boolean) {
            // Iterates keys 0 up to size minus one, so each step looks up the page at that
            // position; pages that do not take ClubUserCallback are skipped.
            val count = fragmentsByPosition.size()
            for (i in 0 until count) {
                if (fragmentsByPosition.get(i) is ClubUserCallback) {
                    (fragmentsByPosition.get(i) as ClubUserCallback).onVisibilityChanged(visibleToUser)
                }
            }
        }
    }

    inner class UserInfoCallback : ApiCallback<BaseUserVO>() {
        override fun onSuccess(obj: BaseUserVO?) {
            refreshWishState(obj as BaseUserVO)
        }

        private fun refreshWishState(user: BaseUserVO) {
            // Binds the user to the title layout and gives it a callback that loads the user
            // again.
            this@WishMyControlFragment.view?.findViewById<MyCardTitleLayout>(R.id.my_card_title_layout)?.bindUser(user) {
                loadUserInfo()
            }

            // The flag comes from whether the certification tips are showing. It is stored in the
            // companion, so all instances share it. The user can arrive before this page has its view
            // (the tab replays its visibility as soon as the pages are added); then there is nothing to show.
            val titleLayout = this@WishMyControlFragment.view?.findViewById<MyCardTitleLayout>(R.id.my_card_title_layout) ?: return
            updateTabSwitching(titleLayout.isCertTipsVisible)

            // With no pages yet, there is nothing left to update.
            if ((pagerAdapter?.getFragments()?.size() ?: 0) <= 0) {
                return
            }

            for (i in 0 until pagerAdapter!!.getFragments().size()) {
                val fragment = pagerAdapter!!.getFragments()[i]
                // Only pages that take ArrangeSettingListener are told the user info changed.
                if (fragment is ArrangeSettingListener) {
                    fragment.onUserInfoUpdated()
                }
            }
        }
    }

    companion object {
        private var sTabSwitching = false

        /**
         * Written from refreshWishState after each user load; isTabSwitching reads the same shared
         * value.
         */
        fun updateTabSwitching(tabSwitching: Boolean) {
            sTabSwitching = tabSwitching
        }

        fun isTabSwitching(): Boolean = sTabSwitching

        /**
         * Stores the type under "tab" for initData; for example, "MY_HANDS_UP" leads to
         * setCurrentItem(1), and null stores nothing usable, so no tab change is broadcast.
         */
        fun newInstance(type: String?): WishMyControlFragment {
            return WishMyControlFragment().apply {
                arguments = Bundle().apply {
                    putString("tab", type)
                }
            }
        }
    }
}
