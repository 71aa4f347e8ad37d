/*
 * Hosts two child tabs, recommend and "me", in one container and switches between them by showing
 * and hiding rather than replacing. initView adds both children and selects the recommend tab. It
 * then replays any visibility change that arrived before the tabs existed. The arrange setting is
 * fetched when data is initialised and again on delete or refresh broadcasts, then pushed to
 * children implementing ArrangeSettingCallback and rebroadcast locally. Visibility, loading and
 * user events from ClubUserCallback are relayed down to the children.
 */
package club.brivoza.app.arrangement.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import club.brivoza.app.R
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.arrangement.ui.fragment.my.WishMyControlFragment
import club.brivoza.app.arrangement.ui.listener.ArrangeSettingCallback
import club.brivoza.app.club.ui.callback.ClubUserCallback
import club.brivoza.app.user.model.entity.BaseUserVO
import com.ch.base.LocalBroadcasts
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.chui.ui.fragment.BaseFragment
import com.gyf.immersionbar.ImmersionBar

class WishControlFragment : BaseFragment(), ClubUserCallback {


    private var currentFragment: BaseFragment? = null
    /**
     * Holds a visibility value received while tabFragments was still empty; onVisibilityChanged
     * clears it once the value has been delivered to the tabs.
     */
    private var pendingVisible: Boolean? = null

    private val tabFragments = hashMapOf<String, BaseFragment>()

    /**
     * Starts empty so the first selectTab(TAB_KEY_RECOMMEND) call is not cut short by its early
     * return.
     */
    private var currentTabId: String = ""

    var arrangeSetting: ArrangeSetting? = null


    private var cache: HashMap<Any, Any>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_wish_control
    }

    override fun initView(layoutView: View) {
        // 推荐
        tabFragments[TAB_KEY_RECOMMEND] = WishRecommendLikeFragment.isFromHome()
        tabFragments[TAB_KEY_ME] = WishMyControlFragment.newInstance("HANDS_UP_FOR_ME")
        // Each child is added in its own committed transaction, and all start visible until
        // selectTab hides every child but one.
        tabFragments.forEach {
            childFragmentManager.beginTransaction().add(R.id.cl_wish_content, it.value).commit()
        }
        selectTab(TAB_KEY_RECOMMEND)
        // Delivers a visibility change that came in before the tabs were created.
        pendingVisible?.let {
            onVisibilityChanged(it)
        }
    }

    override fun bindListeners() {
    }

    override fun initData(layoutView: View, savedInstanceState: Bundle?) {
        fetchArrangeSetting()
    }

    /**
     * Forwards to every child, including the hidden one, so the result reaches whichever tab
     * started the request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        tabFragments.forEach {
            it.value.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * Hiding this fragment marks every child invisible, but showing it again marks only the
     * current tab visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            currentFragment?.userVisibleHint = true
            pendingVisible?.let {
                onVisibilityChanged(it)
            }
        } else {
            tabFragments.forEach {
                it.value.userVisibleHint = false
            }
        }
    }

    /**
     *
     *
     * 选择标签
     *
     */
    private fun selectTab(tabId: String) {
        // Re-selecting the active tab does nothing; for example, a second SET_WISH_TAB broadcast
        // with TAB_KEY_ME while "me" is shown commits no transactions.
        if (currentTabId == tabId) return

        // An id matching no key hides every child and leaves currentTabId and currentFragment
        // unchanged.
        tabFragments.forEach {
            if (it.key == tabId) {
                currentTabId = tabId
                currentFragment = it.value
                childFragmentManager.beginTransaction().show(it.value).commit()
            } else {
                childFragmentManager.beginTransaction().hide(it.value).commit()
            }

        }

    }


    private fun fetchArrangeSetting(){
        ArrangementModule.repository.getArrangeSetting(object : ApiCallback<ArrangeSetting>(){
            override fun onSuccess(data: ArrangeSetting?) {
                super.onSuccess(data)
                // A null result is stored and passed on as null to the children and in the
                // broadcast.
                arrangeSetting = data
                tabFragments.forEach {
                    (it.value as? ArrangeSettingCallback)?.onSettingChanged(data)
                }
                // The broadcast action and its extra key use the same string, so receivers read
                // the setting under the action name.
                LocalBroadcasts.sendIntent(Intent("WISH_SETTING_ON_CHANGE").apply {
                    putExtra("WISH_SETTING_ON_CHANGE", arrangeSetting)
                })
            }

            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                LocalBroadcasts.sendIntent(Intent("WISH_SETTING_ON_CHANGE_FAILED").apply {
                    putExtra("WISH_SETTING_ON_CHANGE_FAILED", status)
                })
            }
        })
    }


    override fun getReceiverActions() = arrayOf("SET_WISH_TAB",
            "Broadcast_WISH_DELETE",
            "Broadcast_WISH_REFRESH")

    override fun onReceiveBroadcast(action: String?, intent: Intent?) {
        when (action) {
            "SET_WISH_TAB" -> intent?.let {
                if (it.hasExtra("SET_WISH_TAB")) {
                    // The extra's value is used directly as a key into tabFragments, so it must be
                    // TAB_KEY_ME or TAB_KEY_RECOMMEND to show a tab.
                    selectTab(it.getStringExtra("SET_WISH_TAB")!!)
                }
            }
            "Broadcast_WISH_DELETE" -> {
                // Deletes and refreshes both re-fetch the setting so the children and listeners
                // get the new value.
                fetchArrangeSetting()
            }
            "Broadcast_WISH_REFRESH" -> {
                fetchArrangeSetting()
            }
            else -> super.onReceiveBroadcast(action, intent)
        }
    }


    fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).statusBarView(com.ch.base.R.id.immersion_status_bar_view).init()
    }

    override fun immersionBarEnabled(): Boolean {
        return true
    }

    /**
     * Only the tab currently shown receives the loaded user.
     */
    override fun onUserLoaded(user: BaseUserVO?) {
        (currentFragment as? ClubUserCallback)?.onUserLoaded(user)
    }

    /**
     * While loading, only the current tab gets true; for example, with "me" selected, the "me"
     * child gets true and the recommend child gets false. When loading ends, every child gets
     * false.
     */
    override fun onLoadingChanged(isLoading: Boolean) {
            if (isLoading) {
                tabFragments.forEach { (tabId, fragment) ->
                    if (tabId.equals(currentTabId)) {
                        (fragment as? ClubUserCallback)?.onLoadingChanged(true)
                    } else {
                        (fragment as? ClubUserCallback)?.onLoadingChanged(false)
                    }
                }
            } else {
                tabFragments.forEach { (tabId, fragment) ->

                    (fragment as? ClubUserCallback)?.onLoadingChanged(false)

                }
            }

    }

    /**
     * Visibility goes to every child, not just the shown one.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if (tabFragments.size > 0) {
            pendingVisible = null
            tabFragments.forEach {
                (it.value as? ClubUserCallback)?.onVisibilityChanged(visible)
            }
        } else {
            pendingVisible = visible
        }
    }


    override fun onReset() {
    }

    companion object {
        const val TAB_KEY_ME = "TAB_KEY_ME"
        const val TAB_KEY_RECOMMEND = "TAB_KEY_RECOMMEND"

        /**
         * Arguments are set to an empty bundle, so the fragment carries no input parameters.
         */
        fun createInstance() = WishControlFragment().apply {
            arguments = Bundle()
        }
    }
}
