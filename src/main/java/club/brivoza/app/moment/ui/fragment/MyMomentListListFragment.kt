/*
 * Lists the signed-in user's own moment posts for one area ("all", "open" or "alias"), which
 * newInstance stores in the arguments and onCreate reads back before any load. Pages come from
 * getSelfMomentList, keyed by the inherited nextPageTime cursor and the current order;
 * handleResult and onFailed then update the adapter, the empty view and the refresh header.
 * Moments posted elsewhere arrive as local broadcasts and are put first in the list when their
 * alias state fits the area. Audio play changes update the list rows and send the item that is
 * playing to the detail page by broadcast.
 */
package club.brivoza.app.moment.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import club.brivoza.app.AppApplicationLike
import club.brivoza.app.R
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.MomentListDataInterface
import club.brivoza.app.moment.model.entity.MomentListFragmentParam
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.model.request.SelfMomentListParam
import club.brivoza.app.moment.model.result.MomentListResult
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.utils.audio.AudioPlayer
import club.brivoza.app.utils.audio.EnumPlayStatus

import com.ch.base.LocalBroadcasts
import com.ch.base.net.ApiCallback
import com.ch.base.net.APIStatus
import com.netease.nim.uikit.common.util.sys.NetworkUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.io.Serializable

// 我的秀场帖子列表
class MyMomentListListFragment : MomentListFragment() {

    // "all"、"open"、"alias"
    private lateinit var momentAreaSelector: String

    // 排序方式参数
    private var order = "time_desc"

    companion object {
        /**
         * @param momentAreaSelector
         * "all"      自己的所有的帖子
         * "open"     自己公开的帖子（无论是否带马甲）
         * "alias"    自己使用马甲的帖子
         */
        fun newInstance(momentAreaSelector: String): MyMomentListListFragment {
            // The selector is kept under "MOMENT_AREA" so that onCreate can read it back when the
            // fragment is created.
            val fragment = MyMomentListListFragment()
            val argument = Bundle()
            argument.putSerializable("MOMENT_AREA", momentAreaSelector)
            fragment.arguments = argument
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the selector is "", which fits no area test in onReceiveBroadcast, so
        // no broadcast post is ever added, and buildEmptyView keeps the layout's default text.
        momentAreaSelector = arguments?.getString("MOMENT_AREA") ?: ""
        param = MomentListFragmentParam()
        param?.fromGroup = false
        listType = 1
        // my own list has no user filter to arm the first refresh with: it is armed here
        needsRefresh = true
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Registered here and removed in onDestroy, so status changes reach this list only while
        // the fragment exists.
        AppApplicationLike.playAudioUtil.addStatusListener(playStatusListener2)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Passes true whatever the hint is, so this list counts as visible on every call.
        setVisibleToUser(true)
    }

    override fun onReceiveBroadcast(action: String?, intent: Intent) {
        when (action) {
            "Broadcast_MOMENT_POST" -> {
                if (intent.hasExtra("Broadcast_MOMENT_POST")) {
                    // The area test decides placement: a post with myAlias null goes to "all" and
                    // "open", and a post with myAlias set goes only to "alias"; an alias post
                    // received by the "all" list is dropped.
                    val item = intent.getSerializableExtra("Broadcast_MOMENT_POST") as SMomentItemVO
                    // 我的秀场，如果发布的是马甲帖，只添加到“马甲”区域
                    if ((item.myAlias == null && (momentAreaSelector == "all" || momentAreaSelector == "open")) ||
                        (item.myAlias != null && momentAreaSelector == "alias")) {
                        adapter?.let {
                            // A non-empty list gets the post at index 0 and scrolls to it; an
                            // empty list just appends, which puts it at index 0 as well.
                            if (it.data.isNotEmpty()) {
                                it.addData(0, item)
                                view?.findViewById<RecyclerView>(R.id.rv_list)?.scrollToPosition(0)
                            } else {
                                it.addData(item)
                            }
                        }
                    }
                }
            }
            else -> {
                super.onReceiveBroadcast(action, intent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppApplicationLike.removePlayStatusListener(playStatusListener2)
    }

    // 播放器播放状态变化
    private val playStatusListener2 = object : AudioPlayer.PlayStatusListener {
        override fun onPlayStatusChange(playStatus: EnumPlayStatus) {
            MomentHelper.onPlayStatusChanged(adapter, playStatus)
            // 将正在播放的条目同步给详情页
            adapter?.let {
                // Stays -1 unless the scan finds a row whose id is the source the player currently
                // has.
                var position = -1
                // 找到播放的条目的index值
                val list = it.data
                for (i in list.indices) {
                    // Only rows of view type 0 are cast to SMomentItemVO, so rows of other types
                    // are never read as moments.
                    if (it.getItemViewType(i) == 0) {
                        val item = it.data[i] as SMomentItemVO
                        if (AppApplicationLike.playAudioUtil.isUrlSource(item.id)) {
                            position = i
                            break
                        }
                    }
                }
                // 向秀场详情页发广播同步数据
                if (position >= 0 && position < it.data.size) {
                    val intent = Intent("Broadcast_MOMENT_UPDATE_FROM_DETAIL")
                    intent.putExtra("Broadcast_MOMENT_UPDATE_FROM_DETAIL", it.data[position] as Serializable?)
                    LocalBroadcasts.sendIntent(intent)
                }
            }
        }
    }

    override fun reload() {
        loadMoments(false)
    }

    override fun requestMoments(isLoadMore: Boolean) {
        loadMoments(isLoadMore)
    }

    // 设置排序方式并滚到顶
    fun setOrder(order: String) {
        // Labels other than these three leave order unchanged and trigger no refresh.
        when (order) {
            "最新发布" -> {
                this.order = "time_desc"
                scrollToTopAndRefresh()
            }
            "最早发布" -> {
                this.order = "time_asc"
                scrollToTopAndRefresh()
            }
            "点赞最多" -> {
                this.order = "like_most"
                scrollToTopAndRefresh()
            }
        }
    }

    // 当前排序方式对应的显示文字
    fun loadMomentConfig(): String {
        // Maps the order key back to its label; for example "like_most" gives "点赞最多".
        when(order) {
            "like_most" -> {
                return "点赞最多"
            }
            "time_desc" -> {
                return "最新发布"
            }
            "time_asc" -> {
                return "最早发布"
            }
        }
        // Any other order value shows the earliest-first label.
        return "最早发布"
    }

    private fun loadMoments(isLoadMore: Boolean) {
        // The refresh header is only driven for a fresh first page (nextPageTime 0, not load-more).
        if (view?.findViewById<SmartRefreshLayout>(R.id.rv_refresh) != null && nextPageTime == 0L && !isLoadMore) {
            // Shows the pull header while the first page loads; load-more and later pages leave it
            // alone.
            view?.findViewById<SmartRefreshLayout>(R.id.rv_refresh)?.autoRefresh()
        }
        val param = SelfMomentListParam()
            .apply {
                // The nextPageTime is the paging key: 0 requests the first page.
                time = nextPageTime
                order = this@MyMomentListListFragment.order
                momentAliasSelector = momentAreaSelector
            }
        // Both callbacks clear refreshing and finish the header, so a new refresh can start after
        // either outcome.
        MomentComponent.getMomentManager().getSelfMomentList(param, object : ApiCallback<MomentListResult>() {
            override fun onSuccess(data: MomentListResult?) {
                handleResult(data)
            }

            fun handleResult(data: MomentListResult?) {
                data?.let {
                    // Set only when the server answered with data.
                    adapter?.showMomentTips = true
                    // A zero nextPageTime means a first page, which replaces the list; a copy is handed
                    // over so the adapter holds its own list.
                    if (nextPageTime == 0L) {
                        // With nextPageTime 0 this replaces whatever rows were there, such as the
                        // rows from before an order change.
                        adapter?.setNewData(ArrayList<MomentListDataInterface>(it.moments))
                    } else {
                        adapter?.addData(ArrayList<MomentListDataInterface>(it.moments))
                    }
                    // The server's time becomes the next nextPageTime; -1 means there are no more pages.
                    nextPageTime = it.time
                    // Example: a reply with time -1 ends paging; any other value lets the next
                    // load-more ask for the page after that time.
                    if (nextPageTime == -1L) {
                        adapter?.loadMoreEnd()
                    } else {
                        adapter?.loadMoreComplete()
                    }
                } ?: run {
                    // Null data leaves nextPageTime unchanged, so the next try asks for the same
                    // page again.
                    adapter?.loadMoreFail()
                }

                adapter?.data?.let {
                    if (it.isEmpty()) {
                        // Checked after both paths, so an empty first page or a failed load on an
                        // empty list shows the empty view.
                        adapter?.setEmptyView(buildEmptyView())
                    }
                }

                view?.findViewById<SmartRefreshLayout>(R.id.rv_refresh)?.finishRefresh()
                refreshing = false
            }

            // Leaves the loaded rows and nextPageTime as they are; only the empty view, the header
            // and the load-more state change.
            override fun onFailed(status: APIStatus) {
                adapter?.data?.let {
                    if (it.isEmpty()) {
                        adapter?.setEmptyView(buildEmptyView())
                    }
                }
                view?.findViewById<SmartRefreshLayout>(R.id.rv_refresh)?.finishRefresh()
                refreshing = false
                adapter?.loadMoreFail()
            }
        })
    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    override fun buildEmptyView(): View {
        val emptyView: View
        // The layout depends on connectivity at the moment the view is built: the empty-list
        // layout when online, the no-network layout when offline.
        if (NetworkUtil.isNetAvailable(activity)) {
            // 空列表
            emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_moment_index, view?.findViewById<RecyclerView>(R.id.rv_list), false)
            val tvMessage = emptyView.findViewById<TextView>(R.id.tv_emtpy_moment_list_tips)
            val imageView = emptyView.findViewById<ImageView>(R.id.iv_emtpy_moment_list)

            // Only the "alias" area changes the text and image; "all" and "open" keep what the
            // layout defines.
            when (momentAreaSelector) {
                "alias" -> {
                    tvMessage.text = "耿直的你还没发过马甲显摆"
                    imageView.setImageResource(R.drawable.img_anonymityshowoffempty)
                }
            }


            emptyView.findViewById<View>(R.id.btn_start).setOnClickListener {
                // The start button opens the post-permission check with no topic and an empty
                // list.
                MomentComponent.getMomentFlow().checkPostPermission(activity, null, ArrayList(), false)
            }
        } else {
            // 无网
            emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_no_network, view?.findViewById<RecyclerView>(R.id.rv_list), false)
            // 没网界面“重试”
            emptyView.findViewById<View>(R.id.tv_no_network_retry).setOnClickListener {
                // Retry calls reload, which asks for the page at the current nextPageTime and
                // drives the header only when that value is 0.
                reload()
            }
        }
        return emptyView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
