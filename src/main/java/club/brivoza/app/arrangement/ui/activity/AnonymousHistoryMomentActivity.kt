/*
 * Lets the current user browse their own anonymous moments page by page and toggle whether each
 * one appears on their alias profile, returning RESULT_OK to the caller after any successful
 * toggle. Initialization runs in three stages: initView sets up the list and audio listeners,
 * initListener wires the refresh and empty-state button, and initData loads the current user
 * before building the adapter and requesting the first page. Paging is driven by timeCursor, which
 * loadMoments sends and then replaces with the server's returned time. Playback events from the
 * shared audio player are forwarded to MomentHelper so playing items are redrawn.
 */
package club.brivoza.app.arrangement.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import club.brivoza.app.AppApplicationLike
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.model.entity.SMomentBriefListVO
import club.brivoza.app.arrangement.model.entity.SMomentBriefVO
import club.brivoza.app.arrangement.model.request.GetAnonymousMomentListParam
import club.brivoza.app.arrangement.model.request.PutAnonymousAddToAliasParam
import club.brivoza.app.arrangement.ui.anonymous.AnonymousMomentAdapter
import club.brivoza.app.club.ClubHost
import club.brivoza.app.moment.model.entity.SAliasVO
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.utils.audio.AudioPlayer
import club.brivoza.app.utils.audio.EnumPlayStatus
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obvatra.nim.DemoCache
import kotlinx.android.synthetic.main.activity_anonymous_moment.*

class AnonymousHistoryMomentActivity : AppBaseActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener {

    // Paging cursor: 0 requests the first page and replaces the list, a positive value requests
    // the next page, and -1 marks that the server reported no further pages.
    private var timeCursor: Long = 0
    private lateinit var adapter: AnonymousMomentAdapter
    private lateinit var btn_start: View
    private lateinit var emptyView: View
    private var onRefresh: Boolean = false
    // Set only after loadCurrentUser succeeds; its gender decides the flag passed to MomentHelper
    // on item clicks.
    private var currentUser: BaseUserVO? = null
    // Both audio listeners read the lateinit adapter, so they rely on it being created before
    // playback reports events.
    private val loadingListener = object : AudioPlayer.PlayerLoadingListener {
        override fun showLoading() {
            MomentHelper.updateLastPlayingPosition(adapter)
        }

        override fun hideLoading() {
            MomentHelper.refreshPlayingAudioItem(adapter)
        }
    }

    private val playStatusListener = object : AudioPlayer.PlayStatusListener {
        override fun onPlayStatusChange(playStatus: EnumPlayStatus) {
            MomentHelper.onPlayStatusChanged(adapter, playStatus)
        }
    }

    companion object {
        /**
         * Started for a result so the caller can tell from RESULT_OK that alias membership
         * changed.
         */
        fun start(activity: Activity, requestId: Int) {
            activity.startActivityForResult(Intent(activity, AnonymousHistoryMomentActivity::class.java), requestId)
        }
    }


    override fun provideLayoutResId(): Int {
        return R.layout.activity_anonymous_moment
    }

    override fun initView(savedInstanceState: Bundle?) {
        AppApplicationLike.playAudioUtil.addLoadingListener(loadingListener)
        AppApplicationLike.playAudioUtil.addStatusListener(playStatusListener)
        (rv_anonymous_moment_content.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        rv_anonymous_moment_content.layoutManager = LinearLayoutManager(DemoCache.getContext())
        // Inflated here so btn_start exists before initListener attaches the click handler; the
        // adapter adopts it later as its empty view.
        emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_anonymous_moment, null, false)
        btn_start = emptyView.findViewById<View>(R.id.btn_start)
    }

    override fun initListener() {
        srl_refresh.setColorSchemeResources(R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4)
        srl_refresh.setOnRefreshListener(this)
        btn_start.setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar.setTitle("显摆设置")
        // The adapter is built only once the user is known, because AnonymousMomentAdapter takes
        // that user in its constructor.
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(t: BaseUserVO?) {
                handleUser(t)
            }

            private fun handleUser(t: BaseUserVO?) {
                super.onSuccess(t)
                currentUser = t
                currentUser?.let { user ->
                    adapter = AnonymousMomentAdapter(user)

                    val header = TextView(activity)
                    header.text = "你可选择你愿意让其他用户查看的显摆历史，对方将只看到显摆内容，看不到发布者（你）的身份和发布时间、点赞、评论"
                    header.setPadding(AppUtils.dipToPx(15f), AppUtils.dipToPx(15f), AppUtils.dipToPx(15f), AppUtils.dipToPx(5f))
                    header.setTextColor(Color.parseColor("#FF7A7A99"))
                    header.textSize = 12f
                    header.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                    // The wrapping container gets WRAP_CONTENT height so the empty state sits
                    // below the header instead of filling the list.
                    adapter.setEmptyView(emptyView)
                    val emptyContainer = adapter.emptyView
                    emptyContainer.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // The empty view stays hidden until the first response, so it does not flash
                    // while loading; setHeaderFooterEmpty below keeps the header visible alongside
                    // it.
                    adapter.isUseEmpty(false)
                    adapter.addHeaderView(header)
                    adapter.setHeaderFooterEmpty(true, false)
                    rv_anonymous_moment_content.adapter = adapter
                    adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                        override fun onLoadMoreRequested() {
                            // A cursor of 0 or -1 means the first page is still loading or paging
                            // is finished, so no extra request is sent.
                            if (timeCursor > 0) loadMoments()
                        }
                    }, rv_anonymous_moment_content)
                    adapter.setOnItemChildClickListener(this@AnonymousHistoryMomentActivity)

                    loadMoments()
                }
            }

            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                status?.let {
                    ToastUtils.showShort(it.message)
                }
            }
        })
    }

    // Stops any playing audio so it does not continue after the screen closes.
    override fun onDestroy() {
        AppApplicationLike.removeShowLoadingInterface(loadingListener)
        AppApplicationLike.removePlayStatusListener(playStatusListener)
        if (AppApplicationLike.isAudioPlaying()) {
            AppApplicationLike.stopAudio()
        }
        super.onDestroy()
    }

    override fun onClick(v: View) {
        when (v) {
            btn_start -> {
                ClubHost.currentFlow().openMomentUpload(activity)
                // The screen finishes one second after starting the upload flow, rather than
                // immediately.
                btn_start.postDelayed(object : Runnable {
                    override fun run() {
                        finish()
                    }
                }, 1000)
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val vo = adapter.data[position] as SMomentBriefVO
        // Anonymous moments without an alias get one built from the author's icon and alias and
        // the chat flag, before MomentHelper handles the click.
        if (vo.anonymous && vo.myAlias == null) {
            val alias = SAliasVO()
            alias.canChat = vo.canChatMaster
            alias.icon = vo.user.icon
            alias.name = vo.user.alias
            vo.myAlias = alias
        }
        // Every child click goes through MomentHelper first; the add button then gets extra
        // handling below.
        MomentHelper.handleMomentClick(activity, false, currentUser != null && currentUser!!.isFemale, vo, view, false, false)
        when (view.id) {
            R.id.ll_anonymous_moment_add -> {
                if (vo.type == "certVote") {
                    showToast("此显摆不能展示在马甲卡中")
                } else {
                    showProgress()
                    // Requests the opposite of the current state: a moment with inAlias true sends
                    // false, meaning removal.
                    ArrangementModule.repository.addAnonymousToAlias(PutAnonymousAddToAliasParam(vo.id, !vo.inAlias), object : ApiCallback<CommonResult>() {
                        override fun onSuccess(t: CommonResult?) {
                            handleResult(t)
                        }

                        private fun handleResult(t: CommonResult?) {
                            super.onSuccess(t)
                            setResult(Activity.RESULT_OK)
                            // The local flag is flipped only after the server succeeds, so a
                            // failed request leaves the row unchanged; only removals show a toast.
                            vo.inAlias = !vo.inAlias
                            if (!vo.inAlias) {
                                showToast("已移出你的马甲资料页")
                            }
                            this@AnonymousHistoryMomentActivity.adapter.notifyDataSetChanged()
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
    }

    // A pull before the user has loaded has no adapter to fill, so the spinner is simply
    // dismissed.
    override fun onRefresh() {
        if (!::adapter.isInitialized) {
            srl_refresh.isRefreshing = false
            return
        }
        // Resetting to 0 makes loadMoments replace the list instead of appending.
        timeCursor = 0
        if (AppApplicationLike.isAudioPlaying()) {
            AppApplicationLike.stopAudio()
        }
        loadMoments()
    }

    private fun loadMoments() {
        // The spinner is shown only for first-page loads; load-more uses the adapter's footer
        // instead.
        if (srl_refresh != null && timeCursor == 0L) {
            srl_refresh.isRefreshing = true
        }
        ArrangementModule.repository.getAnonymousMomentList(GetAnonymousMomentListParam(timeCursor), object : ApiCallback<SMomentBriefListVO>() {
            override fun onSuccess(t: SMomentBriefListVO?) {
                handleMoments(t)
            }

            private fun handleMoments(t: SMomentBriefListVO?) {
                super.onSuccess(t)
                if (t != null) {
                    if (timeCursor == 0L) {
                        adapter.setNewData(t.items)
                    } else {
                        t.items?.let {
                            // Collection overload appends to the existing data
                            adapter.addData(it as Collection<SMomentBriefVO>)
                        }
                    }

                    // A response without a time ends paging: for example, a page returning time
                    // 5000 sets the cursor to 5000 and the next scroll requests from 5000, while a
                    // missing time sets -1 and calls loadMoreEnd.
                    timeCursor = t.time?.toLong() ?: -1L
                    if (timeCursor == -1L) adapter.loadMoreEnd() else adapter.loadMoreComplete()
                } else {
                    // A successful call with no body is treated like a failed page, so the footer
                    // offers a retry.
                    adapter.loadMoreFail()
                }
                // The empty view is shown only when no moments have been loaded after this
                // response.
                adapter.isUseEmpty(adapter.data.isEmpty())
                srl_refresh.isRefreshing = false
                onRefresh = false
            }

            // Failure resets the same spinner and empty-state flags as success, so the screen
            // never stays stuck refreshing.
            override fun onFailed(status: APIStatus) {
                adapter.isUseEmpty(adapter.data.isEmpty())
                srl_refresh.isRefreshing = false
                onRefresh = false

                adapter.loadMoreFail()
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }
}
