/*
 * Shows the user's own hands-up wish list in a pull-to-refresh list with paged loading, an
 * empty-state view, a footer link and a title background that fades in as the list scrolls. A
 * refresh resets offset to zero, and loadWishes fetches a page through
 * ArrangementModule.manager.getMyFollows; the reply either replaces or extends the adapter data
 * and stores the next offset, and a negative offset ends load-more. onUserInfoUpdated, reached
 * from onResume, setUserVisibleHint and onVisibilityChanged, reloads the current user and then
 * recomputes one top offset. That offset sets the list's top margin, the title background height
 * and the adapter's cardWidth, which updateTitleAlpha also uses as its fade distance. initView
 * must run before bindListeners and initData, because both use the adapter and footer it creates.
 */
package club.brivoza.app.arrangement.ui.fragment.my

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.R
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.adapter.CountDownManager
import club.brivoza.app.arrangement.adapter.ExposureHelper
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.arrangement.model.request.GetHandsUpWishListParam
import club.brivoza.app.arrangement.model.result.SWishListVO
import club.brivoza.app.arrangement.ui.anonymous.WishListAdapter
import club.brivoza.app.arrangement.ui.listener.ArrangeSettingListener
import club.brivoza.app.club.ui.callback.ClubUserCallback
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.utils.ScreenUtils
import club.brivoza.app.utils.hide
import club.brivoza.app.utils.setVisible
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.chui.ui.fragment.BaseFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.math.min

class WishMyHandsUpFragment : BaseFragment(), View.OnClickListener, ArrangeSettingListener, ClubUserCallback, OnRefreshListener {
    private lateinit var wishListAdapter: WishListAdapter
    /**
     * Page cursor sent with each request: 0 asks for the first page, each accepted reply replaces
     * it with result.offset, and a negative value means there are no more pages.
     */
    private var offset: Long = 0

    private lateinit var footerView: View
    /**
     * Bound to the list and adapter in bindListeners, handed to the adapter as leftAnimHelper, and
     * cleared in onDestroy.
     */
    private val fireCountDownHelper = CountDownManager(R.id.tv_select_fire_count_down)
    private val selectionHelper = CountDownManager()
    private val reloadAction: () -> Unit = { onResume() }

    companion object {
        /**
         * Attaches an empty arguments Bundle, so the fragment carries no launch parameters.
         */
        fun newInstance() = WishMyHandsUpFragment().apply {
            arguments = Bundle()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_wish_my_hands_up
    }

    override fun initView(view: View?) {
        wishListAdapter = WishListAdapter()
        wishListAdapter.forMyHandsUpList = true
        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_wish_list_content).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_wish_list_content).adapter = wishListAdapter
        // The callback posts to the main dispatcher, so the empty view and footer are changed on
        // the UI thread whichever thread the adapter calls it from.
        wishListAdapter.onEmptyListener = {
            GlobalScope.launch(Dispatchers.Main) {
                showEmptyState()
                footerView.hide()
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.rv_refresh).setOnRefreshListener(this)
        // Paging is driven by the adapter's own load-more listener from bindListeners, not by the
        // refresh layout.
        requireView().findViewById<SmartRefreshLayout>(R.id.rv_refresh).setEnableLoadMore(false)

        // footer
        footerView = LayoutInflater.from(context).inflate(R.layout.item_my_hands_up_go_wish, null)
        // Stays hidden until loadWishes finds at least one item.
        footerView.hide()

        // header offset
        val verticalOffset = ScreenUtils.getStatusBarHeight(activity!!)
        wishListAdapter.addFooterView(footerView)
        val layoutParams = requireView().findViewById<SmartRefreshLayout>(R.id.rv_refresh)?.layoutParams as? FrameLayout.LayoutParams
        layoutParams?.topMargin = verticalOffset + AppUtils.dipToPx(108f)
        // Mutating first keeps alpha changes on this view's own drawable; the title background
        // starts fully transparent.
        requireView().findViewById<View>(R.id.iv_title_bg).background.mutate().alpha = 0

    }

    override fun bindListeners() {
        // Loads more only while offset is positive: at 0 the first page belongs to onRefresh, and
        // a negative offset means the end was reached.
        wishListAdapter.setOnLoadMoreListener({ if (offset > 0) loadWishes() }, requireView().findViewById(R.id.rv_wish_list_content))
        fireCountDownHelper.bind(requireView().findViewById<RecyclerView>(R.id.rv_wish_list_content), wishListAdapter)
        wishListAdapter.leftAnimHelper = fireCountDownHelper
        selectionHelper.bind(requireView().findViewById<RecyclerView>(R.id.rv_wish_list_content), wishListAdapter)
        wishListAdapter.rightAnimHelper = selectionHelper
        ExposureHelper.bind(activity!!, requireView().findViewById<RecyclerView>(R.id.rv_wish_list_content))
        // Passes the total vertical scroll distance to updateTitleAlpha on every scroll.
        requireView().findViewById<RecyclerView>(R.id.rv_wish_list_content).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val offSet = recyclerView.computeVerticalScrollOffset()
                updateTitleAlpha(offSet)
            }
        })

        // footer
        footerView.findViewById<View>(R.id.tv_go_wish_select).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.ll_my_handsup_wish).setOnClickListener(this)
    }

    private fun updateTitleAlpha(alpha: Int) {
        // The fade is complete after scrolling cardWidth pixels: with cardWidth 300, a scroll of
        // 150 gives 0.5 and alpha 127, and 300 or more clamps to 1 and alpha 255.
        val pro: Float = min(alpha.toFloat() / wishListAdapter.cardWidth, 1f)
        requireView().findViewById<View>(R.id.iv_title_bg).background.mutate().alpha = (pro * 255).toInt()
    }

    override fun initData(view: View?, bundle: Bundle?) {
        // The first page loads with the page, as the hands-for-me page's does.
        onRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.rv_refresh))
    }

    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        // Each time the page becomes visible it sends the show event and recomputes the header
        // layout.
        if (isVisibleToUser()) {
            GrowingTracker.newEventBuilder(EventNames.MY_HANDS_UP_SHOW).track2()
            onUserInfoUpdated()
        }
    }

    override fun onResume() {
        super.onResume()
        onUserInfoUpdated()
    }

    override fun onPageShown() {
        requireView().findViewById<RecyclerView>(R.id.rv_wish_list_content).scrollToPosition(0)
        // autoRefresh reaches onRefresh through the listener set in initView, so the list reloads
        // from its top.
        requireView().findViewById<SmartRefreshLayout>(R.id.rv_refresh).autoRefresh()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        offset = 0
        loadWishes()
    }


    private fun loadWishes() {
        footerView.setVisible(wishListAdapter.data.size > 0)
        // Captured so that a reply is dropped if offset changed while the request was in flight,
        // for example when a refresh reset it to 0 before an older page request returned.
        val requestOffset = offset
        val request = GetHandsUpWishListParam(offset)
        ArrangementModule.manager.getMyFollows(request, object : ApiCallback<SWishListVO>() {

            override fun onSuccess(result: SWishListVO?) {
                if (result == null || requestOffset != offset) {
                    return
                }
                val items = result.items ?: return
                // A first-page reply replaces the data. A later page first removes items equal to
                // ones already shown, which mutates result.items, and then appends the rest.
                if (offset == 0L) {
                    wishListAdapter.setNewData(items)
                } else {
                    val existed = wishListAdapter.data
                    items.removeAll(existed)
                    wishListAdapter.addData(items)
                }
                offset = result.offset
            }

            override fun onFinish() {
                // A negative offset tells the adapter that loading is finished for good; otherwise
                // it only ends the current load-more round.
                if (offset < 0) {
                    wishListAdapter.loadMoreEnd(true)
                } else {
                    wishListAdapter.loadMoreComplete()
                }
                onFragmentHide()
                // The view may already be gone when the reply arrives, and the steps below need
                // it.
                if (view == null) {
                    return
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.rv_refresh).finishRefresh()
                // The empty state follows the adapter data after each load, whether or not the
                // reply was used.
                if (wishListAdapter.data.size == 0) {
                    showEmptyState()
                } else {
                    hideEmptyState()
                }

                // footer
                footerView.setVisible(wishListAdapter.data.size > 0)
            }
        })
    }

    private fun showEmptyState() {
        requireView().findViewById<LinearLayout>(R.id.layout_wish_hands_up_empty).visibility = View.VISIBLE
    }

    private fun hideEmptyState() {
        requireView().findViewById<LinearLayout>(R.id.layout_wish_hands_up_empty).visibility = View.GONE
    }

    /**
     * Releases both helpers bound in bindListeners.
     */
    override fun onDestroy() {
        super.onDestroy()
        fireCountDownHelper.clear()
        selectionHelper.clear()
    }

    override fun onUserLoaded(user: BaseUserVO?) {}

    override fun onVisibilityChanged(isPublicChat: Boolean) {
        onUserInfoUpdated()
    }

    override fun onLoadingChanged(loading: Boolean) {}

    override fun onReset() {}

    override fun onUserInfoUpdated() {
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(user: BaseUserVO) {
                // The reply may arrive after the activity or this view is gone; touching views then would fail.
                if (activity == null || activity?.isDestroyed == true || view == null) {
                    return
                }

                val statusBarHeight =
                        if (activity != null) ScreenUtils.getStatusBarHeight(activity!!) else AppUtils.dipToPx(20f)

                // The extra 10dp + 26dp is added only while WishMyControlFragment.isTabSwitching() is
                // true.
                val publicChannelExtraHeight =
                        if (WishMyControlFragment.isTabSwitching()) AppUtils.dipToPx(10f) + AppUtils.dipToPx(26f) else 0

                val toolbarHeight = AppUtils.dipToPx(85f)
                // Example: a 24px status bar, 85dp = 170px at density 2, and 36dp = 72px while
                // tabs are switching give 266px, so the title finishes fading after 266px of
                // scrolling.
                val verticalOffset = statusBarHeight + toolbarHeight + publicChannelExtraHeight
                wishListAdapter.cardWidth = verticalOffset
                // Rebinds every row so the new cardWidth takes effect.
                wishListAdapter.notifyDataSetChanged()

                val layoutParams = requireView().findViewById<SmartRefreshLayout>(R.id.rv_refresh)?.layoutParams as? FrameLayout.LayoutParams
                layoutParams?.topMargin = verticalOffset
                // Reassigning the params makes the new top margin apply.
                requireView().findViewById<SmartRefreshLayout>(R.id.rv_refresh).layoutParams = layoutParams
                // title bg
                requireView().findViewById<View>(R.id.iv_title_bg).layoutParams.height = verticalOffset + AppUtils.dipToPx(10f)
            }
        })
    }

    override fun onArrangeSettingChanged(arrangeSetting: ArrangeSetting) {}

    override fun onSaveInstanceState(outState: Bundle) {}

    override fun onClick(v: View?) {
        // Each branch compares the clicked view with a fresh lookup, so the header row and the
        // footer button both open the wish page.
        when (v) {
            requireView().findViewById<LinearLayout>(R.id.ll_my_handsup_wish) -> ArrangementModule.navigator.openWishPage(activity)
            footerView.findViewById<View>(R.id.tv_go_wish_select) -> ArrangementModule.navigator.openWishPage(activity)
        }
    }
}
