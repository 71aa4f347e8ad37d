/*
 * Shows the user's interest list from listNoChatInterests as a single page with pull-to-refresh,
 * and lets the user change interest for one row or clear it for the whole list. Every loaded row
 * is first marked SINGLE, and the adapter is told no more pages exist. Row taps open the user's
 * detail page. The delete icon changes the row's status at once, then calls toggleInterest with an
 * InterestStatusCallback that writes the server's status or restores the old one. The bulk button
 * sends the ids of all loaded rows in one batch request and, on success, marks every row NO.
 */
package club.brivoza.app.user.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.EnumInterestStatus
import club.brivoza.app.user.model.entity.SInterestItemChatVO
import club.brivoza.app.user.model.result.SInterestLessVO
import club.brivoza.app.user.ui.adapter.ForgottenPersonAdapter
import club.brivoza.app.usercenter.model.entity.EnterPathEnum
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.activity_forgotten_person.*

/**
 * 最久没通的感兴趣列表
 */

class ForgottenPersonActivity : AppBaseActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private val adapter: ForgottenPersonAdapter = ForgottenPersonAdapter()

    companion object {
        fun start(activity: Activity) {
            val starter = Intent(activity, ForgottenPersonActivity::class.java)
            activity.startActivity(starter)
        }
    }

    override fun provideLayoutResId(): Int {
        return R.layout.activity_forgotten_person
    }

    override fun initView(savedInstanceState: Bundle?) {
        recycler_forgottenPerson_content.layoutManager = LinearLayoutManager(activity)
        adapter.bindToRecyclerView(recycler_forgottenPerson_content)
        srl_forgottenPerson_content.setColorSchemeResources(R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4)
        // The list has one page only, so load-more is wired to a listener that does nothing and
        // loadForgottenPersons ends it with loadMoreEnd.
        adapter.setOnLoadMoreListener(NoOpLoadMoreListener, recycler_forgottenPerson_content)
    }

    override fun initListener() {
        adapter.setOnItemClickListener(this)
        adapter.setOnItemChildClickListener(this)
        btn_forgottenPerson_all.setOnClickListener(this)
        srl_forgottenPerson_content.setOnRefreshListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar?.setTitle("最久没联系的感兴趣对象")
        // The first load goes through the same path as a pull-to-refresh.
        onRefresh()
    }

    override fun onRefresh() {
        loadForgottenPersons()
    }

    override fun onClick(v: View) {
        when (v) {
            btn_forgottenPerson_all -> {
                // Rows with a null id are skipped, so the request may name fewer users than are
                // shown.
                val ids = ArrayList<String>()
                for (vo in adapter.getData()) {
                    vo.id?.let {
                        ids.add(it)
                    }
                }
                UserModule.sharedController().batchUpdateInterest(ids, object : ApiCallback<CommonResult>() {
                    override fun onSuccess(result: CommonResult?) {
                        super.onSuccess(result)
                        ToastUtils.showShort("已取消对这些用户感兴趣")
                        // The server reply is not read; every loaded row is set to NO locally and
                        // the whole list is redrawn.
                        for (vo in adapter.getData()) {
                            vo.interestStatus = EnumInterestStatus.NO.value
                        }
                        adapter.notifyDataSetChanged()
                    }

                    override fun onFailed(status: APIStatus?) {
                        super.onFailed(status)
                        status?.let {
                            ToastUtils.showShort(it.message)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        hideProgress()
                    }
                })
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        val vo = adapter.getData()[position] as SInterestItemChatVO
        vo.id?.let {
            //跳转主页详情
            UserModule.sharedFlow().openUserDetail(activity, it, EnterPathEnum.other)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val vo = adapter.getData()[position] as SInterestItemChatVO
        when (view.id) {
            R.id.iv_forgotenPersonItem_del -> {
                // A row without an id ends the handler with no local change and no request.
                val id = vo.id ?: return
                // The status before the tap is kept, both to send to toggleInterest and to restore
                // if the request fails.
                val rawStatus = vo.interestStatus
                // Only NO and BE_SINGLE rows are switched to SINGLE on screen right away; rows in
                // any other state wait for the server's reply to change.
                if (EnumInterestStatus.getEnum(rawStatus) == EnumInterestStatus.NO || EnumInterestStatus.getEnum(rawStatus) == EnumInterestStatus.BE_SINGLE) {
                    //当前没有感兴趣
                    vo.interestStatus = EnumInterestStatus.SINGLE.value
                    adapter.notifyItemChanged(position)
                }
                //提交感兴趣状态变更，失败时恢复原状态
                UserModule.sharedController().toggleInterest(rawStatus, id, InterestStatusCallback(vo, adapter, position, rawStatus))
            }
            R.id.iv_authenticate -> {
                MomentHelper.showCertToast()
            }
        }
    }

    private fun loadForgottenPersons() {
        UserModule.sharedController().listNoChatInterests(object : ApiCallback<SInterestLessVO>() {
            override fun onSuccess(result: SInterestLessVO?) {
                super.onSuccess(result)
                if (result != null) {
                    val lst = result.userClubItems
                    // A null result or a null list leaves the current rows in place.
                    if (lst != null) {
                        for (vo in lst) {
                            // Every row is shown as SINGLE whatever status the server sent.
                            vo.interestStatus = EnumInterestStatus.SINGLE.value
                        }
                        adapter.setNewData(lst)
                        adapter.loadMoreEnd()
                    }
                }
            }

            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                status?.let {
                    ToastUtils.showShort(status.message)
                    adapter.loadMoreFail()
                }
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
                srl_forgottenPerson_content.isRefreshing = false
                // An empty list shows the adapter's empty view and hides the bulk button, since it
                // would send no ids.
                if (adapter.getData().size == 0) {
                    adapter.isUseEmpty(true)
                    btn_forgottenPerson_all.setVisibility(View.GONE)
                } else {
                    adapter.isUseEmpty(false)
                    btn_forgottenPerson_all.setVisibility(View.VISIBLE)
                }
                adapter.notifyDataSetChanged()
            }
        })
    }
}
