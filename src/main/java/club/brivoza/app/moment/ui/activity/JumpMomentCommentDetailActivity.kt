/*
 * Opens the reply list of a parent comment already scrolled to one target reply. The base class
 * loads the current user and then the first page of replies. If the target reply is not on that
 * page, getJumpData asks the server for the target's context after the last loaded comment. It
 * adds a fold entry for any gap and then appends those comments. Tapping a fold entry calls
 * createEmptyView, which fetches the replies between minComment and maxComment and puts them in
 * place of the fold. Once the target is in the adapter, refreshBottomBar scrolls to it and
 * highlights it, then clears jumpCommentId so the jump happens only once.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import club.brivoza.app.R
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.MomentDetailIDataInterface
import club.brivoza.app.moment.model.entity.BetweenCommentFoldEntity
import club.brivoza.app.moment.model.entity.MomentDetailComment
import club.brivoza.app.moment.model.menum.CommentOrderConstant
import club.brivoza.app.moment.model.request.GetMomentCommentBetweenParam
import club.brivoza.app.moment.model.request.GetMomentCommentContextParam
import club.brivoza.app.moment.model.request.GetMomentCommentsReplysParam
import club.brivoza.app.moment.model.result.SCommentContextVO
import club.brivoza.app.moment.model.result.SMomentCommentVO
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter

class JumpMomentCommentDetailActivity : MomentCommentDetailActivity() {
    /**
     * Id of the reply to scroll to and highlight. It is set to "" after the highlight or after a
     * failed context request, so later page loads no longer try to jump.
     */
    lateinit var jumpCommentId: String
    lateinit var momentId: String
    /**
     * minComment is the last comment above the gap and maxComment is the first comment below it;
     * the between request in createEmptyView is bounded by both ids, so getJumpData must assign
     * them before a fold entry is tapped.
     */
    lateinit var minComment: MomentDetailComment
    lateinit var maxComment: MomentDetailComment
    /**
     * Set while a between request is in flight, so repeated taps on a fold entry start only one
     * request.
     */
    private var betweenDataLoading = false
    companion object {
        const val MOMENT_ID = "MOMENT_ID"
        const val JUMP_COMMENT_ID = "JUMP_COMMENT_ID"

        /**
         * The parent comment id goes under the base class's COMMENT_ENTITY key so the base
         * initData reads it into commentMainId. No MOMENT_DATA extra is sent, so momentDetailItem
         * is filled from the first reply response instead.
         */
        fun start(activity: Activity, momentId: String, parentCommentId: String, jumpCommentId: String) {
            val intent = Intent(activity, JumpMomentCommentDetailActivity::class.java)
            intent.putExtra(MOMENT_ID, momentId)
            intent.putExtra("COMMENT_ENTITY", parentCommentId)
            intent.putExtra(JUMP_COMMENT_ID, jumpCommentId)
            activity.startActivity(intent)
        }
    }

    /**
     * The extras are read before super.initData, because the base class then loads the user and
     * calls requestCommentsData, which needs momentId and jumpCommentId.
     */
    override fun initData(savedInstanceState: Bundle?) {
        intent?.let {
            jumpCommentId = it.getStringExtra(JUMP_COMMENT_ID)
            momentId = it.getStringExtra(MOMENT_ID)
        }
        super.initData(savedInstanceState)
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The base handler covers reply rows (type 234); this override adds only the fold row.
        super.onItemClick(adapter, view, position)
        when (adapter.getItemViewType(position)) {
            // fold entry between loaded comments
            236 -> {
                if (!betweenDataLoading) {
                    // get between comment
                    var fold = adapter.data[position] as BetweenCommentFoldEntity
                    // Marks the fold row as loading and redraws only that row before the request
                    // goes out.
                    fold.isLoading = true
                    adapter.notifyItemChanged(position)
                    createEmptyView()
                }
            }
        }
    }

    override fun requestCommentsData() {
        // momentId from the intent is used here instead of momentDetailItem.id, because
        // momentDetailItem is only assigned from this response.
        var param = GetMomentCommentsReplysParam(momentId, commentMainId, offset, time, commentOrder)
        MomentComponent.getMomentController().getCommentReplies(param, object : ApiCallback<SMomentCommentVO>() {
            override fun onSuccess(result: SMomentCommentVO?) {
                super.onSuccess(result)
                if (result != null) {
                    // A reply counts as the viewer's when its user id matches the viewer's id, or,
                    // if the id is empty, when the server marks it as self.
                    for (comment in result.comments) {
                        if (!TextUtils.isEmpty(comment.user.id)) {
                            comment._isOwner = myUserInfo!!.id.toString() == comment.user.id
                        } else
                            comment._isOwner = comment.user.self
                    }
                    if (offset == 0) {
                        // Offset 0 means a first load or refresh: the moment and parent come from
                        // this response and the list is rebuilt as the header plus this page.
                        momentDetailItem = result.moment
                        mMomentDetailComment = result.parentComment
                        mMomentDetailComment?._commentOrder = CommentOrderConstant.getReplyCommentOrderText(commentOrder)
                        // parent comment header
                        mMomentDetailComment?.setItemtype(235)
                        mMomentDetailComment?.replys = result.comments
                        mMomentDetailComment?.replyCount = result.count

                        initTitleBar(result)

                        mData.clear()
                        mMomentDetailComment?.let { it1 -> mData.add(it1) }
                        mData.addAll(result.comments)
                        adapter.setNewData(mData)
                        if (!TextUtils.isEmpty(jumpCommentId)) {
                            // Only jumps when at least one reply follows the header row.
                            if (adapter.data.size > 1) {
                                if (getJumpPosition(jumpCommentId) < 0) {
                                    // jump comment not in the list yet, load its context after the last comment
                                    var i = adapter.data.size - 1
                                    // Walks back from the end to find the last comment, which
                                    // becomes the lower bound for the context request. The return
                                    // skips the cursor and progress updates below, because
                                    // getJumpData stores this page's cursor and its onFinish hides
                                    // the progress.
                                    while (i >= 0) {
                                        if (adapter.data[i] is MomentDetailComment) {
                                            minComment = adapter.data[i] as MomentDetailComment
                                            getJumpData(result.nextPageOffset, result.time, minComment.id)
                                            return
                                        }
                                        i --
                                    }
                                } else {
                                    // The target is already on the first page, so it is only
                                    // scrolled to and highlighted.
                                    refreshBottomBar()
                                }
                            }
                            // keep jumpCommentId
                        }
                    } else {
                        // Later pages are appended after whatever is already shown, including any
                        // fold and context items.
                        adapter.addData(result.comments as Collection<MomentDetailIDataInterface>)
                    }
                    offset = result.nextPageOffset
                    time = result.time
                    // A next offset of -1 means the server has no more pages, so load-more is
                    // closed.
                    if (offset == -1) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                } else {
                    adapter.loadMoreFail()
                }
                hideProgress()
                findViewById<SwipeRefreshLayout>(R.id.rv_refresh).isRefreshing = false
            }

            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
                adapter.loadMoreFail()
                hideProgress()
                findViewById<SwipeRefreshLayout>(R.id.rv_refresh).isRefreshing = false
                // When nothing loaded, the empty view is turned on and a fixed title replaces the
                // reply count.
                if (adapter.data.isEmpty()) {
                    adapter.isUseEmpty(true)
                    adapter.notifyDataSetChanged()
                    mSDKTitleBar?.setTitle("\u8bc4\u8bba\u8be6\u60c5")
                } else {
                    if (offset == 0) {
                        findViewById<RecyclerView>(R.id.rv_list).scrollToPosition(0)
                    }
                }
            }
        })
    }

    override fun onBackPressed() {
        // Back opens JumpMomentCommentActivity for the same moment and parent before this screen
        // finishes, with a slide animation.
        JumpMomentCommentActivity.launch(getActivity(), momentId, false, commentMainId)
        overridePendingTransition(R.anim.left_enter, R.anim.right_exit)
        super.onBackPressed()
    }

    override fun onLeftClicked() {
        JumpMomentCommentActivity.launch(getActivity(), momentId, false, commentMainId)
        overridePendingTransition(R.anim.left_enter, R.anim.right_exit)
        super.onLeftClicked()
    }

    /**
     * The first page's cursor is stored first, so load-more continues from there if the context
     * request fails. On success the context comments are appended after the current list, preceded
     * by a fold entry when result.preMore says comments lie between. The response's nextPageOffset
     * and time then replace the cursor.
     */
    fun getJumpData(offset: Int, time: Long, minCommentId: String) {
        this.offset = offset
        this.time = time
        var param = GetMomentCommentContextParam(momentDetailItem.id, jumpCommentId, minCommentId)
        MomentComponent.getMomentController().getCommentContext(param, object : ApiCallback<SCommentContextVO>() {
            override fun onSuccess(result: SCommentContextVO?) {
                super.onSuccess(result)
                if (result != null) {
                    val comments = result.comments
                    if (comments != null) {
                        // Read again from the adapter's last item, which is the same comment the
                        // request was bounded by.
                        minComment = adapter.data[adapter.data.size - 1] as MomentDetailComment
                        if (comments.size > 0) {
                            // The first context comment is the top of the gap; with an empty
                            // context, maxComment keeps its previous value.
                            maxComment = comments[0]
                        }
                        // Removes any earlier fold entries so at most one fold exists after this
                        // step.
                        updateHeaderItem()
                        var mList = adapter.data
                        if (result.preMore) {
                            mList.add(BetweenCommentFoldEntity())
                        }
                        mList.addAll(comments)
                        // The adapter's list was changed directly, so the whole list is redrawn.
                        adapter.notifyDataSetChanged()
                        refreshBottomBar()
                    }
                    this@JumpMomentCommentDetailActivity.offset = result.nextPageOffset
                    this@JumpMomentCommentDetailActivity.time = result.time
                    if (this@JumpMomentCommentDetailActivity.offset == -1) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                } else {
                    adapter.loadMoreFail()
                }
            }

            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                status?.let { it1 -> ToastUtils.showShort(it1.message) }
                // Clearing the id stops later refreshBottomBar calls from searching for a reply
                // that could not be loaded.
                jumpCommentId = ""
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
                findViewById<SwipeRefreshLayout>(R.id.rv_refresh).isRefreshing = false
            }
        })
    }

    /**
     * Returns the index of the first fold entry (type 236), or -1 when there is none.
     */
    fun getFoldPosition() : Int {
        for (pos in adapter.data.indices) {
            if (adapter.data[pos].itemType == 236) {
                return pos
            }
        }
        return -1
    }

    /**
     * Only reply rows are compared, so the header row never matches; returns -1 when the reply is
     * not loaded.
     */
    fun getJumpPosition(jumpCommentId: String) : Int {
        for (pos in adapter.data.indices) {
            // 234: comment item
            if (adapter.data[pos].itemType == 234) {
                val commentEntity = adapter.data[pos] as MomentDetailComment
                if (commentEntity.id == jumpCommentId) {
                    return pos
                }
            }
        }
        return -1
    }

    /**
     * Fetches the replies between minComment and maxComment. The first returned comment becomes
     * the new maxComment, so a later tap fetches only the part of the gap still missing. The old
     * fold is removed and the batch is inserted at its index. A new fold goes in front of the
     * batch when the server reports more.
     */
    private fun createEmptyView() {
        betweenDataLoading = true
        var param = GetMomentCommentBetweenParam(momentDetailItem.id, commentMainId, minComment.id, maxComment.id)
        MomentComponent.getMomentController().getCommentsBetween(param, object : ApiCallback<SMomentCommentVO>() {
            override fun onSuccess(result: SMomentCommentVO?) {
                super.onSuccess(result)
                if (result != null) {
                    val comments = result.comments as ArrayList<MomentDetailIDataInterface>?
                    if (comments != null) {
                        if (comments.size > 0) {
                            maxComment = comments[0] as MomentDetailComment
                            // The fold index is read before updateHeaderItem removes the fold, so
                            // the batch lands exactly where the fold was.
                            var startPos = getFoldPosition()
                            updateHeaderItem()
                            if (result.nextPageOffset != -1) {
                                comments.add(0, BetweenCommentFoldEntity())
                            }
                            adapter.addData(startPos, comments)
                            // Example: fold at 5 with 3 comments and a new fold gives 4 inserted
                            // items, so the list scrolls to 4 + 5 + 1 = 10 and rows 9 to 14 are
                            // redrawn.
                            findViewById<RecyclerView>(R.id.rv_list).scrollToPosition(comments.size + startPos + 1)
                            adapter.notifyItemRangeChanged(comments.size + startPos, 6)
                        } else {
                            // No comments between the bounds: the fold is dropped and the gap is
                            // treated as closed.
                            updateHeaderItem()
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }

            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                status?.let { it1 -> ToastUtils.showShort(it1.message) }
                // On failure the fold stays, and its loading state is reset so it can be tapped
                // again.
                val foldPos = getFoldPosition()
                if (foldPos >= 0) {
                    (adapter.data[foldPos] as BetweenCommentFoldEntity).isLoading = false
                    adapter.notifyItemChanged(foldPos)
                }
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
                findViewById<SwipeRefreshLayout>(R.id.rv_refresh).isRefreshing = false
                // Cleared in onFinish so the guard is released after success and failure alike.
                betweenDataLoading = false
            }
        })
    }

    /**
     * Removes every fold entry from the adapter's list without notifying; callers redraw
     * afterwards.
     */
    private fun updateHeaderItem() {
        val iterator: MutableIterator<MomentDetailIDataInterface> = adapter.data.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.itemType == 236) {
                iterator.remove()
            }
        }
    }

    /**
     * Does nothing until the target reply is in the adapter; once found it is scrolled to and
     * highlighted a single time.
     */
    private fun refreshBottomBar() {
        val position = getJumpPosition(jumpCommentId)
        if (position >= 0) {
            findViewById<RecyclerView>(R.id.rv_list).scrollToPosition(position)
            adapter.setHighLightPosition(position)
            jumpCommentId = ""
        }
    }
}
