/*
 * Shows the users who have viewed and burned one burn-after-read image, whose id comes from the
 * launching intent, and lets the owner give viewing chances back to one user or to everyone.
 * initData reads the id and starts the first load, and loadFiredUsers then pages through the list
 * with a shared cursor that onRefresh, the load-more listener and the fetch callback all read or
 * write. Both reset actions go through a confirm dialog and call the controller. On success they
 * call onRefresh, so the list is fetched again from the first page.
 */
package club.brivoza.app.usercenter.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.moment.model.entity.UserBrief
import club.brivoza.app.user.UserModule
import club.brivoza.app.usercenter.UserCenterProvider
import club.brivoza.app.usercenter.model.entity.EnterPathEnum
import club.brivoza.app.usercenter.model.entity.SImageFiredUsersVO
import club.brivoza.app.usercenter.ui.adapter.RemarkLabelManageAdapter

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.DialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_read_fire_image_list.*

/**
 * 已查看阅后即焚图列表
 */
class ReadFireImageListActivity : AppBaseActivity(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener {


    // Set only in initData from the IMAGE_ID extra, and every controller call uses it, so nothing
    // may fetch before initData has assigned it.
    private lateinit var imageId: String
    private val adapter = RemarkLabelManageAdapter()

    override fun provideLayoutResId() = R.layout.activity_read_fire_image_list

    override fun initView(savedInstanceState: Bundle?) {
        recycler_readFireImageList_content.layoutManager = LinearLayoutManager(activity)
        adapter.bindToRecyclerView(recycler_readFireImageList_content)
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Zero means the first page is still pending and -1 means the server sent no next
                // cursor, so only a positive cursor fetches more; for example, after a response
                // with time 1600 the next request uses cursor 1600.
                if (cursor > 0) {
                    loadFiredUsers()
                }
            }
        }, recycler_readFireImageList_content)
        srl_readFireImageList_content.setColorSchemeResources(
            R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4
        )
    }

    override fun initListener() {
        adapter.setOnItemClickListener(this)
        adapter.setOnItemChildClickListener(this)
        btn_readFireImageList_restore_all.setOnClickListener(this)
        srl_readFireImageList_content.setOnRefreshListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        intent?.apply {
            // When the extra is missing, a toast is shown and the activity finishes, and the
            // return leaves initData so no fetch runs with an unset imageId.
            if (this.hasExtra(IMAGE_ID)) {
                imageId = getStringExtra(IMAGE_ID)
            } else {
                ToastUtils.showShort("参数错误，请重试")
                finish()
                return
            }
        } ?: ToastUtils.showShort("参数错误，请重试").also {
            finish()
            return
        }
        mSDKTitleBar?.setTitle("已查看焚毁此照片的用户")
        val emptyView = LayoutInflater.from(activity)
            .inflate(R.layout.layout_empty_view, recycler_readFireImageList_content, false)
        emptyView.findViewById<TextView>(R.id.empty_tips).text = "暂时没有用户查看过这张照片"
        adapter.setEmptyView(emptyView)
        // The empty view stays hidden until a response arrives, so a pending first load does not
        // flash the no-users message; onFinish enables it only when the list is empty.
        adapter.isUseEmpty(false)
        showProgress()
        loadFiredUsers()
    }

    // Paging position shared by every load: 0 requests the first page and replaces the list, a
    // positive value appends the next page, and -1 marks the end.
    private var cursor: Long = 0
    override fun onRefresh() {
        // Resetting to 0 makes the next successful load call setNewData instead of appending to
        // stale rows.
        cursor = 0L
        loadFiredUsers()
    }

    override fun onClick(view: View?) {
        when (view) {
            // 重设次数
            btn_readFireImageList_restore_all -> {
                DialogUtils.showConfirmDialog(
                    activity,
                    "所有人将重新获得1次查看这张照片的机会，确定吗？", "取消",
                    "确定",
                    Consumer<EnumConfirmDialogButton> { enumConfirmDialogButton ->
                        when (enumConfirmDialogButton) {
                            // Only the right-hand button confirms, and any other choice leaves
                            // everything unchanged.
                            EnumConfirmDialogButton.RIGHT -> {
                                showProgress()
                                val controller = UserCenterProvider.obtainController()
                                controller.deleteAllFireUsers(imageId, object :
                                    ApiCallback<CommonResult>() {
                                    override fun onSuccess(result: CommonResult?) {
                                        super.onSuccess(result)
                                        // Calling onRefresh directly does not animate the refresh
                                        // layout, so the spinner is turned on here; the reload's
                                        // onFinish turns it off and also hides the progress shown
                                        // before the delete.
                                        srl_readFireImageList_content.isRefreshing = true
                                        onRefresh()
                                    }

                                    override fun onFailed(status: APIStatus?) {
                                        super.onFailed(status)
                                        status?.apply { ToastUtils.showShort(this.message) }
                                        hideProgress()
                                    }
                                })
                            }
                            else -> {
                            }
                        }
                    }
                )

            }
            else -> {
            }
        }
    }

    /**
     * 已查看某个阅后即焚图的用户
     */
    private fun loadFiredUsers() {
        UserCenterProvider.obtainController()
            .fetchFireUsers(imageId, cursor, object : ApiCallback<SImageFiredUsersVO>() {
                override fun onSuccess(vo: SImageFiredUsersVO?) {
                    super.onSuccess(vo)
                    // A null body marks the load as failed and leaves cursor unchanged, so the
                    // same page can be requested again.
                    vo?.let {
                        // Cursor 0 means this response is the first page, so it replaces the
                        // adapter's rows; any later page is appended.
                        if (cursor == 0L) {
                            adapter.setNewData(vo.firedUsers)
                        } else {
                            vo.firedUsers?.apply { adapter.addData(this as Collection<UserBrief>) }
                        }
                        // A null time becomes -1, which ends paging; otherwise the value becomes
                        // the cursor for the next request.
                        cursor = vo.time?.toLong() ?: -1
                        adapter.loadMoreComplete()
                    } ?: adapter.loadMoreFail()
                }

                override fun onFailed(status: APIStatus?) {
                    super.onFailed(status)
                    status?.apply {
                        ToastUtils.showShort(this.message)
                    }
                    adapter.loadMoreFail()
                }

                override fun onFinish() {
                    super.onFinish()
                    hideProgress()
                    srl_readFireImageList_content.isRefreshing = false
                    // Cursor stays -1 once set, so each later finish keeps load-more ended until
                    // onRefresh resets it to 0.
                    if (cursor == -1L) {
                        adapter.loadMoreEnd()
                    }
                    // With no rows there is nothing to reset, so the restore-all button is hidden
                    // and the empty view is shown instead.
                    if (adapter.data.size == 0) {
                        adapter.isUseEmpty(true)
                        btn_readFireImageList_restore_all.visibility = View.GONE
                    } else {
                        adapter.isUseEmpty(false)
                        btn_readFireImageList_restore_all.visibility = View.VISIBLE
                    }
                    adapter.notifyDataSetChanged()
                }
            })
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Rows come from loadFiredUsers, which fills the adapter with UserBrief items.
        val item = adapter.data[position] as UserBrief
        when (view.id) {
            R.id.iv_remark_label_manage_item_del -> {
                // The prompt picks the pronoun from isFemale; on confirm only this user's record
                // for the image is deleted, sending the id as a string, and the list then reloads
                // from the first page as restore-all does.
                DialogUtils.showConfirmDialog(
                    activity,
                    "${if (item.isFemale) {"她"} else {"他"}}将重新获得1次查看这张照片的机会，确定吗？", "取消",
                    "确定",
                    Consumer<EnumConfirmDialogButton> { enumConfirmDialogButton ->
                        when (enumConfirmDialogButton) {
                            EnumConfirmDialogButton.RIGHT -> {
                                showProgress()
                                val controller = UserCenterProvider.obtainController()
                                controller.deleteFireUser(imageId,
                                    item.id.toString(), object :
                                    ApiCallback<CommonResult>() {
                                    override fun onSuccess(result: CommonResult?) {
                                        super.onSuccess(result)
                                        srl_readFireImageList_content.isRefreshing = true
                                        onRefresh()
                                    }

                                    override fun onFailed(status: APIStatus?) {
                                        super.onFailed(status)
                                        status?.apply { ToastUtils.showShort(this.message) }
                                        hideProgress()
                                    }
                                })
                            }
                            else -> {
                            }
                        }
                    }
                )
            }
            else -> {
            }
        }
    }

    /**
     * 点击查看用户主页
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.data[position] as UserBrief
        // 匿名马甲不能查看
        if (!item.isAlias) {
            UserModule.sharedFlow().openUserDetail(activity, item.id, EnterPathEnum.other)
        } else {
            ToastUtils.showShort("这是一个匿名马甲")
        }
    }

    companion object {
        const val IMAGE_ID: String = "IMAGE_ID"

        /**
         * @param activity [Activity]
         * @param imageId 图片id
         */
        fun start(activity: Activity, imageId: String) {
            // Launching through start guarantees the IMAGE_ID extra that initData requires, so the
            // activity does not finish straight away.
            val intent = Intent(activity, ReadFireImageListActivity::class.java)
            intent.putExtra(IMAGE_ID, imageId)
            activity.startActivity(intent)
        }
    }
}
