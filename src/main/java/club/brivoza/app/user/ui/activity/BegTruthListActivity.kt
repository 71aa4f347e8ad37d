/*
 * Shows a paged list of users fetched with getBegApplyList, with pull-to-refresh and load-more at
 * the bottom. pageOffset is the shared cursor: initData and onRefresh start from 0, each
 * successful response replaces it with the server's offset, and the load-more listener asks for
 * another page only while that cursor is above 0. The first page replaces the adapter data and
 * later pages are appended. Each request ends by stopping the refresh spinner and, if nothing is
 * loaded, showing an empty view.
 */
package club.brivoza.app.user.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.SUserSimpleVO
import club.brivoza.app.user.model.result.BegApplyListResult
import club.brivoza.app.user.ui.adapter.BegTruthAdapter
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_beg_truth.*

/**
 * 已申请请求真相用户列表
 */

class BegTruthListActivity : AppBaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        fun start(activity: Activity) {
            val starter = Intent(activity, BegTruthListActivity::class.java)
            activity.startActivity(starter)
        }
    }

    // Offset sent with the next request; 0 means the first page, and -1 from the server marks the
    // last page.
    private var pageOffset: Int = 0
    private var adapter: BegTruthAdapter = BegTruthAdapter()
    var rv_manager = LinearLayoutManager(activity)

    override fun provideLayoutResId(): Int {
        return R.layout.activity_beg_truth
    }

    override fun initView(savedInstanceState: Bundle?) {
        rv_list.layoutManager = rv_manager
        rv_list.adapter = adapter
    }

    override fun initListener() {
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Only a positive cursor asks for more: after a response with offset 20 the next
                // call sends 20, while a cursor of 0 or -1 ends loading with no request.
                if (pageOffset > 0) {
                    requestData()
                } else {
                    //没有更多数据
                    adapter.loadMoreEnd()
                }
            }
        }, rv_list)
        rv_refresh.setOnRefreshListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar.setTitle("求真相用户")
        requestData()
    }

    fun requestData() {
        UserModule.sharedController().getBegApplyList(pageOffset, object : ApiCallback<BegApplyListResult>() {
            override fun onSuccess(result: BegApplyListResult?) {
                super.onSuccess(result)
                result?.let {
                    // A cursor of 0 means a fresh load or refresh, so the list is replaced rather
                    // than extended.
                    if (pageOffset == 0) {
                        adapter.setNewData(it.data)
                    } else {
                        //按 Collection 重载追加到已有数据之后
                        adapter.addData(it.data as Collection<SUserSimpleVO>)
                    }
                    // Stored before the check below so the next load-more or refresh starts from
                    // the server's cursor.
                    pageOffset = it.offset
                    if (pageOffset == -1) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                }
            }

            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                // A null status skips both the toast and loadMoreFail.
                status?.let {
                    ToastUtils.showShort(status.message)
                    adapter.loadMoreFail()
                }
            }

            override fun onFinish() {
                super.onFinish()
                rv_refresh.isRefreshing = false
                // The empty view is inflated and set only when the adapter holds no rows after
                // this request.
                if (adapter.getData().isEmpty()) {
                    val emptyView: View = LayoutInflater.from(activity).inflate(R.layout.layout_empty_view, null)
                    val emptyTips: TextView = emptyView.findViewById(R.id.empty_tips)
                    emptyTips.text = "空空如也..."
                    adapter.setEmptyView(emptyView)
                }
            }
        })
    }

    // Resetting the cursor first makes requestData replace the list instead of appending to it.
    override fun onRefresh() {
        pageOffset = 0
        requestData()
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true, statusBarAlpha)
                .keyboardEnable(false)
                .init()
    }
}
