/*
 * Manages who may comment on one moment: the activity fetches the moment's muted users and
 * previously muted users into two lists, and lets the owner toggle each user. The moment comes
 * from the EXTRA_DATA extra and is set only when that extra exists. Each toggle sends
 * setCommentShutup, broadcasts the parameters, and reloads both lists through loadShutUpList. A
 * progress indicator is shown before each request and hidden by its callbacks.
 */
package club.brivoza.app.moment.ui.activity

import android.content.Context
import club.brivoza.app.user.UserModule
import club.brivoza.app.moment.MomentNavigator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.SCommentShutupListVO
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.model.entity.UserBrief
import club.brivoza.app.moment.model.request.PutMomentCommentShutup2Param
import club.brivoza.app.moment.ui.adapter.RemarkLabelManageAdapter
import com.ch.base.LocalBroadcasts
import com.ch.base.net.ApiCallback
import com.ch.base.net.APIStatus
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 禁言用户/取消禁言
 */
class ShutUpActivity : AppBaseActivity(), BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Adapter for users currently muted; its row button lifts the mute.
     */
    lateinit var newUserAdapter: RemarkLabelManageAdapter
    /**
     * Adapter for users muted before; its row button mutes them again.
     */
    lateinit var historyAdapter: RemarkLabelManageAdapter
    lateinit var momentItem: SMomentItemVO

    override fun provideLayoutResId(): Int {
        return R.layout.activity_shut_up
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The labels read "lift mute" and "mute again"; the second argument sets the adapter's
        // mode read back at the toggle.
        newUserAdapter = RemarkLabelManageAdapter("取消禁言", 0)
        historyAdapter = RemarkLabelManageAdapter("重新禁言", 1)
        val recyclerContent = findViewById<RecyclerView>(R.id.recycler_shut_up_content)
        recyclerContent.layoutManager = LinearLayoutManager(activity)
        newUserAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler_shut_up_content))
        val recyclerHistory = findViewById<RecyclerView>(R.id.recycler_shut_up_history)
        recyclerHistory.layoutManager = LinearLayoutManager(activity)
        historyAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler_shut_up_history))
    }

    override fun initListener() {
        newUserAdapter.setOnItemClickListener(this)
        historyAdapter.setOnItemClickListener(this)

        newUserAdapter.setOnItemChildClickListener(this)
        historyAdapter.setOnItemChildClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar?.setTitle("禁言用户")
        // Without the moment there is nothing to load, so the screen closes at once.
        if (!intent.hasExtra("EXTRA_DATA")) {
            ToastUtils.showShort("参数错误，请重试")
            finish()
        } else {
            momentItem = intent.getSerializableExtra("EXTRA_DATA") as SMomentItemVO
            // Hidden again by either callback of loadShutUpList.
            showProgress()
            loadShutUpList()
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Both lists hold UserBrief items. A tap opens the user's profile.
        val item = adapter.data[position] as UserBrief
        MomentNavigator.openUserProfile(activity, item, UserModule.sharedController().user)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.iv_remark_label_manage_item_del -> {
                // The check is needed because limit is only on RemarkLabelManageAdapter, which
                // both lists use.
                if (adapter is RemarkLabelManageAdapter) {
                    val item = adapter.data[position] as UserBrief

                    showProgress()
                    val param = PutMomentCommentShutup2Param(momentItem.id)
                    // Alias users are sent by alias and real users by numeric id as a string; only
                    // one of the two fields is filled.
                    if (item.isAlias) {
                        param.alias = item.alias
                    } else {
                        param.userId = item.id.toString()
                    }
                    // limit picks the direction: 0 clears the mute (shutup = false), any other
                    // value mutes (shutup = true).
                    param.shutup = adapter.limit != 0
                    MomentComponent.getMomentController().setCommentShutup(param, object : ApiCallback<CommonResult>() {
                        override fun onSuccess(result: CommonResult?) {
                            super.onSuccess(result)
                            // Sends the whole parameter object so that other screens can apply the
                            // change; the action string must match what receivers register for,
                            // exactly as spelled.
                            LocalBroadcasts.sendIntent(Intent("Broadcast_UPDTAE_SHUT_UP").putExtra("Broadcast_UPDTAE_SHUT_UP", param))
                            if (param.shutup) {
                                showToast("已禁止${item.getGenderHe()}在这条显摆下评论")
                            } else {
                                showToast("已取消${item.getGenderHe()}的评论限制")
                            }

                            // The progress from the tap stays visible until this reload hides it,
                            // and the reload moves the user between the two lists.
                            loadShutUpList()
                        }

                        // On failure the lists stay as they were.
                        override fun onFailed(status: APIStatus?) {
                            super.onFailed(status)
                            status?.let { ToastUtils.showShort(it.getMessage()) }
                            hideProgress()
                        }
                    })
                }
            }
        }
    }

    private fun loadShutUpList() {
        val momentController = MomentComponent.getMomentController()
        momentController.getCommentShutupList(momentItem.id, object : ApiCallback<SCommentShutupListVO>() {
            override fun onSuccess(vo: SCommentShutupListVO?) {
                super.onSuccess(vo)
                if (vo != null) {
                    // Null lists are passed straight to the adapters.
                    newUserAdapter.setNewData(vo.shutupUsers)
                    historyAdapter.setNewData(vo.historyShutupUsers)

                    val history = vo.historyShutupUsers
                    val tvTitle = findViewById<TextView>(R.id.tv_shup_up_item_title)
                    // The history heading shows only when the history list has at least one user.
                    if (history == null || history.isEmpty()) {
                        tvTitle.visibility = View.GONE
                    } else {
                        tvTitle.visibility = View.VISIBLE
                    }
                    //如果没数据，则显示无数据布局
                    if (vo.shutupUsers?.isEmpty() != false && vo.historyShutupUsers?.isEmpty() != false) {
                        findViewById<LinearLayout>(R.id.ll_shut_up_empty).visibility = View.VISIBLE
                        findViewById<NestedScrollView>(R.id.nsv_shut_up_content).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_shut_up_empty).visibility = View.GONE
                        findViewById<NestedScrollView>(R.id.nsv_shut_up_content).visibility = View.VISIBLE
                    }
                } else {
                    // A null response is treated like two empty lists.
                    findViewById<LinearLayout>(R.id.ll_shut_up_empty).visibility = View.VISIBLE
                    findViewById<NestedScrollView>(R.id.nsv_shut_up_content).visibility = View.GONE
                }
                hideProgress()
            }

            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                status?.let { ToastUtils.showShort(it.getMessage()) }
                hideProgress()
                // Any load failure closes the screen, including the reload after a successful
                // toggle.
                finish()
            }
        })
    }

    companion object {
        /**
         * Starts the screen for the given moment; the moment must be Serializable, since it
         * travels in the intent.
         */
        fun start(context: Context, momentItem: SMomentItemVO) {
            val intent = Intent(context, ShutUpActivity::class.java)
            intent.putExtra("EXTRA_DATA", momentItem)
            context.startActivity(intent)
        }
    }
}
