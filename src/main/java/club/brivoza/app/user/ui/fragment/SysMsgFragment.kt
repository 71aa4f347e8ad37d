/*
 * Shows one group of system messages as a paged list, with pull-to-refresh and load-more, and
 * turns taps on rows into navigation, chat sessions, comment input or comment likes. initListeners
 * reads the group, and each loadMessages call fetches the page at the current offset. Its callback
 * either replaces or appends the rows, then stores the offset the server returns, where -1 means
 * no more pages. A generation counter lets refresh drop the results of requests it has overtaken.
 * New-message and clear broadcasts refresh at once when the page is visible; otherwise they set a
 * flag that setUserVisibleHint consumes later.
 */
package club.brivoza.app.user.ui.fragment

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import club.brivoza.app.R
import club.brivoza.app.common.Constants
import club.brivoza.app.config.ConfigCallback
import club.brivoza.app.config.ConfigCenter
import club.brivoza.app.config.model.entity.SConfigVO
import club.brivoza.app.moment.MomentController
import club.brivoza.app.moment.MomentModuleHolder
import club.brivoza.app.moment.model.entity.EnumCommentLevel
import club.brivoza.app.moment.model.entity.MomentCommentActivityParam
import club.brivoza.app.moment.model.entity.MomentDetailComment
import club.brivoza.app.moment.model.entity.MomentDetailItem
import club.brivoza.app.moment.model.request.PutMomentCommentsPraiseParam
import club.brivoza.app.moment.ui.activity.JumpMomentCommentDetailActivity
import club.brivoza.app.moment.ui.activity.JumpMomentDetailActivity
import club.brivoza.app.moment.ui.activity.MomentDetailActivity
import club.brivoza.app.nim.NimComponent
import club.brivoza.app.user.UserApi
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.UserNavigator
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.model.entity.SMessageItemVO
import club.brivoza.app.user.model.request.MsgListParam
import club.brivoza.app.user.model.result.MessageListResult
import club.brivoza.app.user.ui.adapter.SysMessageAdapter
import club.brivoza.app.usercenter.MySweetLauncher
import club.brivoza.app.usercenter.UserCenterModule
import com.ch.base.net.ApiCallback
import com.ch.base.net.ApiResponse
import com.ch.base.utils.ToastUtils
import com.ch.chui.ui.fragment.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obvatra.nim.session.SessionHelper

/**
 * Acts as the refresh listener, the adapter's row-click listener and its child-view click
 * listener, so every user interaction on the list comes back to this fragment.
 */
open class SysMsgFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    SysMessageAdapter.MessageClickListener, BaseQuickAdapter.OnItemChildClickListener {
    private var recyclerView: RecyclerView? = null
    private var adapter: SysMessageAdapter? = null
    private var messageGroup: String? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    /**
     * Start position for the next page request: 0 means the next result replaces the list, and -1,
     * set from the server, means the last page has been reached.
     */
    private var offset = 0
    /**
     * Set by a new-message or clear broadcast that arrived while the page was hidden, so the
     * reload runs once the page becomes visible.
     */
    private var pendingRefresh = false
    /**
     * Incremented by each refresh; callbacks compare it with the value they captured to recognise
     * results from older requests.
     */
    private var loadGeneration = 0
    /**
     * Filled in asynchronously from the user info request and stays false until that returns; it
     * picks which support client the "kefu" redirect opens.
     */
    private var isFemale = false
    protected final override fun hasTitleBar(): Boolean {
        return false
    }

    protected final override fun getLayoutId(): Int {
        return R.layout.fragment_system_msg
    }

    protected final override fun initViews(contentView: View) {
        refreshLayout = rootView.findViewById<View>(R.id.swiperefreshlayout) as SwipeRefreshLayout
        refreshLayout!!.setColorSchemeResources(
            R.color.refresh_color_2,
            R.color.refresh_color_3,
            R.color.refresh_color_4
        )
        refreshLayout!!.setOnRefreshListener(this)
        adapter = SysMessageAdapter(this)
        recyclerView = rootView.findViewById<View>(R.id.recyclerview) as RecyclerView
        recyclerView!!.setLayoutManager(LinearLayoutManager(getActivity()))
        recyclerView!!.setAdapter(adapter)
        adapter!!.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // After the last page the offset is -1, so load-more sends no further request.
                if (offset >= 0) {
                    loadMessages()
                }
            }
        }, recyclerView)
    }

    protected final override fun initData() {
        adapter!!.setOnItemChildClickListener(this)
    }

    protected final override fun initListeners() {
        val args = arguments
        // The group key must be passed in the arguments; the fragment throws if it was created
        // without arguments.
        messageGroup = args!!.getString("key")
        // Runs alongside the first message load; a "kefu" tap before this answers is treated as a
        // male user.
        UserModule.getUserController().getUserInfo(object : ApiCallback<BaseUserVO?>() {
            override fun onSuccess(baseUserVO: BaseUserVO?) {
                if (baseUserVO != null) isFemale = baseUserVO.isFemale
            }
        })
        loadMessages()
    }

    protected final override fun getActions(): Array<String?> {
        return arrayOf<String?>(
            Constants.BroadcastActions.NEW_MSG,
            Constants.BroadcastActions.CLEAN_SYS,
            Constants.BroadcastActions.UPDATE_MEMO_LIST
        )
    }

    protected final override fun onBroadcast(action: String?, intent: Intent?) {
        // Action names are compared ignoring case.
        if (Constants.BroadcastActions.NEW_MSG.equals(action, true)
            || Constants.BroadcastActions.CLEAN_SYS.equals(action, true)
        ) {
            pendingRefresh = true
            // A hidden page only marks the refresh as pending, which avoids loading for a tab the
            // user is not looking at.
            if (getUserVisibleHint()) {
                onRefresh()
            }
        } else if (Constants.BroadcastActions.UPDATE_MEMO_LIST.equals(action, true)) {
            // Redraws the existing rows without fetching anything.
            adapter!!.notifyDataSetChanged()
        } else {
            super.onBroadcast(action, intent)
        }
    }

    private fun loadMessages() {
        UserModule.getUserController()
        // Captures the generation at request time. Example: a load-more is in flight with
        // generation 0 and the user pulls to refresh, raising it to 1; the older page then
        // arrives, fails the check and is not appended after the fresh first page.
        val generation = loadGeneration
        val callback = object : ApiCallback<MessageListResult?>() {
            override fun onSuccess(messageListResult: MessageListResult?) {
                // The base callback still runs for a discarded result, but the list, offset and
                // footer are left untouched.
                if (generation != loadGeneration) {
                    super.onSuccess(messageListResult)
                    return
                }
                if (messageListResult != null) {
                    // Offset 0 is the first page of a refresh or the initial load, so existing
                    // rows are replaced rather than extended.
                    if (offset == 0) {
                        adapter!!.setNewData(messageListResult.list)
                    } else {
                        adapter!!.addData(messageListResult.list)
                    }
                    // The server's offset becomes the next request's offset; -1 ends paging and
                    // shows the end footer, and any other value re-arms load-more.
                    offset = messageListResult.offset
                    if (offset == -1) adapter!!.loadMoreEnd() else adapter!!.loadMoreComplete()
                } else {
                    // A null body is treated as a failed page, so the load-more footer shows the
                    // failure state.
                    adapter!!.loadMoreFail()
                }
                super.onSuccess(messageListResult)
            }

            override fun onError(apiResponse: ApiResponse) {
                adapter!!.loadMoreFail()
                super.onError(apiResponse)
            }

            override fun onFinish() {
                // A stale request must not stop the spinner of the newer refresh that replaced it.
                if (generation != loadGeneration) return
                refreshLayout!!.setRefreshing(false)
                // The empty layout is set only when no rows are left after the load.
                if (adapter!!.getData().isEmpty()) adapter!!.setEmptyView(R.layout.layout_empty_view)
            }
        }
        val param = MsgListParam()
        param.offset = offset
        param.messageGroup = messageGroup
        UserModule.getUserApi().getMessages(param, callback)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Consumes a refresh that was deferred while the page was hidden.
        if (isVisibleToUser && pendingRefresh) onRefresh()
    }

    /**
     * The flag, offset and generation are reset before loading, so the request asks for the first
     * page and any request still in flight is ignored when it returns.
     */
    override fun onRefresh() {
        pendingRefresh = false
        offset = 0
        loadGeneration++
        loadMessages()
        refreshLayout!!.setRefreshing(true)
    }

    final override fun onItemClick(o: SMessageItemVO) {
        // Rows without a redirect type do nothing when tapped.
        if (o.redirect == null || o.redirect.type == null) return
        when (o.redirect.type) {
            "kefu" -> {
                val fCid: String = o.redirect.userId.toString()
                showLoading()
                ConfigCenter.getController().getConfig(object : ConfigCallback<SConfigVO?> {
                    override fun onSuccess(config: SConfigVO?) {
                        hideLoading()
                        var fCname: String? = "糖果客服"
                        var clientId: String? = fCid
                        // An empty or "0" user id means no specific agent, so the client and
                        // display name come from the config for the user's gender; the default
                        // name is replaced in that case.
                        if (TextUtils.isEmpty(fCid) || ("0" == fCid)) {
                            if (isFemale) {
                                clientId = config!!.femaleClient
                                fCname = config.femaleClientName
                            } else {
                                clientId = config!!.maleClient
                                fCname = config.maleClientName
                            }
                        }
                        // A chat is opened only when some client id was resolved, either from the
                        // message or from the config.
                        if (!TextUtils.isEmpty(clientId)) {
                            openP2PSession(clientId, fCname)
                        }
                    }

                    override fun onEmpty() {
                        hideLoading()
                    }
                })
            }

            "male_detail", "female_detail" -> {
                UserModule.getUserFlow()
                UserNavigator.openNewUserDetail(
                    getActivity(),
                    o.redirect.userId
                )
            }

            "certification" -> {
                UserModule.getUserFlow()
                UserNavigator.openCertCenter(getActivity())
            }
            "my_myb" -> {
                UserModule.getUserFlow()
                UserNavigator.openAccount(getActivity())
            }
            "moment_detail" -> if (!TextUtils.isEmpty(o.redirect.momentId) && !TextUtils.isEmpty(
                    o.redirect.commentId
                )
            ) {
                // With both a moment id and a comment id, the jump activity opens the moment
                // scrolled to that comment; with only a moment id, the plain detail page opens;
                // with neither, nothing happens.
                MomentModuleHolder.getFlow()
                val activity = getActivity()!!
                val momentId = o.redirect.momentId
                val commentId = o.redirect.commentId
                val intent = Intent(activity, JumpMomentDetailActivity::class.java)
                intent.putExtra("COMMENT_ENTITY", momentId)
                intent.putExtra("SHOW_FROM_GROUP", true)
                intent.putExtra("JUMP_COMMENT_ID", commentId)
                activity.startActivity(intent)
            } else if (!TextUtils.isEmpty(o.redirect.momentId)) {
                MomentModuleHolder.getFlow()
                MomentDetailActivity.start(getActivity(), o.redirect.momentId, true, false)
            }
            "comment_detail" -> if (o.redirect.momentId != null && o.redirect.parentCommentId !=null
                && o.redirect.commentId!=null
            ) {
                // All three ids are needed to open the comment thread at the reply; if any is
                // missing, the tap is ignored.
                MomentModuleHolder.getFlow()
                val activity = getActivity()!!
                val momentId = o.redirect.momentId
                val parentCommentId = o.redirect.parentCommentId
                val commentId = o.redirect.commentId
                val intent = Intent(activity, JumpMomentCommentDetailActivity::class.java)
                intent.putExtra("MOMENT_ID", momentId)
                intent.putExtra("COMMENT_ENTITY", parentCommentId)
                intent.putExtra("JUMP_COMMENT_ID", commentId)
                activity.startActivity(intent)
            }
            "privacy_detail" -> {
                UserModule.getUserFlow()
                UserNavigator.openStealthSetting(getActivity())
            }
            "my_sweet" -> {
                UserCenterModule.requireFlow()
                MySweetLauncher.openMySweet(getActivity())
            }
            else -> {}
        }
    }

    /**
     * The position indexes the adapter's data, and every row is expected to be an SMessageItemVO
     * with both a moment and a comment.
     */
    final override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val rawData = adapter.getData()
        val momentDetailItem: MomentDetailItem = (rawData.get(position) as SMessageItemVO).moment
        val commentData: MomentDetailComment = (rawData.get(position) as SMessageItemVO).comment
        when (view.getId()) {
            R.id.iv_moment_list_comments -> {
                var commentActivityParam: MomentCommentActivityParam? = null

                // Replies and sub-replies answer within the parent thread, so the parentId becomes
                // the thread id; a top-level "comment" uses its own id for both places. Any other
                // reply type opens no input.
                if (commentData.replyType.equals("reply") || commentData.replyType.equals("subReply")) {
                    commentActivityParam = MomentCommentActivityParam(
                        EnumCommentLevel.REPLY_COMMENT_COMMENT, momentDetailItem.id, commentData.parentId,
                        commentData.id, momentDetailItem.owner, commentData.user, momentDetailItem.commentStatus,
                        (momentDetailItem.myAlias != null && !TextUtils.isEmpty(momentDetailItem.myAlias.name))
                    )
                }
                if (commentData.replyType.equals("comment")) {
                    commentActivityParam = MomentCommentActivityParam(
                        EnumCommentLevel.COMMENT_COMMENT, momentDetailItem.id, commentData.id,
                        commentData.id, momentDetailItem.owner, commentData.user, momentDetailItem.commentStatus,
                        momentDetailItem.myAlias != null
                    )
                }
                if (commentActivityParam == null) {
                    return
                }
                MomentModuleHolder.getFlow().showCommentDetailInput(getActivity(), commentActivityParam)
            }

            R.id.tv_moment_comment_like -> {
                MomentModuleHolder.getController()
                // The request asks for the opposite of the current praised state, which is the
                // value the optimistic toggle below writes locally.
                MomentController.praiseComment(
                    PutMomentCommentsPraiseParam(
                        commentData.id,
                        !commentData.praised
                    ), object : ApiCallback<MomentDetailComment?>() {
                        override fun onSuccess(momentDetailComment: MomentDetailComment?) {
                            super.onSuccess(momentDetailComment)
                            // On success, the server's praised value overwrites the optimistic
                            // one.
                            commentData.praised = momentDetailComment!!.praised
                            this@SysMsgFragment.adapter!!.notifyItemChanged(position)
                        }

                        override fun onError(error: ApiResponse) {
                            super.onError(error)
                            ToastUtils.showShort(error.getMessage())
                            // On error, the optimistic toggle is undone. Example: praised false →
                            // request true, row shows true → error flips it back to false and
                            // redraws.
                            commentData.praised = !commentData.praised
                            this@SysMsgFragment.adapter!!.notifyItemChanged(position)
                        }
                    })
                // Toggles the row right after the request is issued, so the like shows before the
                // server answers.
                commentData.praised = !commentData.praised
                adapter.notifyItemChanged(position)
            }
        }
    }

    /**
     * Opens a one-to-one chat with the given account, labelled with the given display name.
     */
    private fun openP2PSession(account: String?, name: String?) {
        NimComponent.obtainFlow()
        SessionHelper.startP2PSession(getActivity(), account, name)
    }
}
