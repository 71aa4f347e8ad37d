/*
 * Shows a pull-to-refresh list of the user's raised-hand wishes, paged by the offset field. reload
 * resets that cursor to 0 and fetches. Load-more fetches again only while the last response left a
 * positive offset. Each response either replaces the list (first page) or appends to it, then
 * stores the server's next offset. onFinish closes the load-more state, stops both spinners and
 * shows or hides the empty layout. initListener reads the lateinit adapter, so initView must run
 * before it.
 */
package club.brivoza.app.arrangement.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.adapter.CountDownManager
import club.brivoza.app.arrangement.adapter.ExposureHelper
import club.brivoza.app.arrangement.model.entity.SWishItemVO
import club.brivoza.app.arrangement.model.request.GetHandsUpWishListParam
import club.brivoza.app.arrangement.model.result.SWishListVO
import club.brivoza.app.arrangement.ui.anonymous.WishListAdapter

import com.ch.base.net.ApiCallback
import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.activity_wish_handsup.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WishHandsupActivity: AppBaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    companion object {

        fun start(activity: Activity) {
            val intent = Intent(activity, WishHandsupActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Paging cursor sent with the next request. It is 0 for the first page and is then overwritten
     * by each successful response. A value of 0 or less means no further pages.
     */
    private var offset: Long = 0
    private lateinit var wishListAdapter: WishListAdapter
    private val exposureTracker = CountDownManager()

    override fun provideLayoutResId(): Int {
        return R.layout.activity_wish_handsup
    }

    override fun initView(savedInstanceState: Bundle?) {
        wishListAdapter = WishListAdapter()

        val layoutManager = LinearLayoutManager(this)
        rv_wish_list_content.layoutManager = layoutManager
        rv_wish_list_content.adapter = wishListAdapter

        // The listener's calling thread is not shown, so the view change is posted to the main
        // dispatcher.
        wishListAdapter.onEmptyListener = {
            GlobalScope.launch(Dispatchers.Main) {
                showEmptyView()
            }
        }

        // 下拉刷新配置
        rv_refresh.setColorSchemeResources(R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4)
        rv_refresh.setOnRefreshListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        exposureTracker.clear()
    }

    override fun onRefresh() {
        reload()
    }

    private fun reload() {
        offset = 0
        loadWishes()
    }

    private fun loadWishes() {
        // Captures the offset this request was sent with, so replace-versus-append follows the
        // request rather than the field, which a later reload can reset.
        val requestOffset = offset
        ArrangementModule.manager.getMyFollows(GetHandsUpWishListParam(offset), object : ApiCallback<SWishListVO>() {
            override fun onSuccess(wishListVO: SWishListVO?) {
                wishListVO?.run {
                    items?.run {
                        // A request sent with offset 0, such as a pull-to-refresh, replaces
                        // everything shown. For example, a request sent with 20 appends instead.
                        if (requestOffset == 0L) {
                            wishListAdapter.setNewData(this)
                        } else {
                            // drop entries that are already shown
                            removeAll(wishListAdapter.data)
                            wishListAdapter.addData(this as Collection<SWishItemVO>)
                        }
                        // Runs only when both the response and its items are non-null; otherwise
                        // offset keeps its old value.
                        this@WishHandsupActivity.offset = wishListVO.offset
                    }
                }
            }

            override fun onFinish() {
                // A zero or negative offset from the last response takes the l() branch. Any other value
                // takes m().
                if (offset <= 0) {
                    // For example, a stored offset of 0 or -1 ends paging, while 20 keeps
                    // load-more armed.
                    wishListAdapter.loadMoreEnd()
                } else {
                    wishListAdapter.loadMoreComplete()
                }
                hideProgress()
                rv_refresh.isRefreshing = false

                // Checked after every request, including failed ones, so an empty adapter always
                // shows the fallback layout.
                if (wishListAdapter.data.size == 0) {
                    // 展示兜底页
                    showEmptyView()
                } else {
                    layout_wish_hands_up_empty.visibility = View.GONE
                }
            }
        })
    }

    fun showEmptyView() {
        layout_wish_hands_up_empty.visibility = View.VISIBLE
    }

    override fun initListener() {
        wishListAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Ignores scroll-triggered requests once the cursor says there is nothing more, which
            // avoids refetching page one.
            if (offset > 0) {
                loadWishes()
            }
        }, rv_wish_list_content)

        exposureTracker.bind(rv_wish_list_content, wishListAdapter)
        ExposureHelper.bind(this, rv_wish_list_content)
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar.setTitle("我举手的愿望")
        showProgress()
        // The progress indicator shown here is hidden in onFinish, which runs for the first
        // request as well.
        reload()
    }
}
