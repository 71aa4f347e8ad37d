/*
 * Shows a moment's detail list and, when the intent carries a target comment id, brings that
 * comment into view and marks it. loadComments fills the adapter with the moment at index 0,
 * followed by the comments. If the target is not on the first page, a context request appends the
 * comments around it, placed behind a fold entry (item type 236) when preMore is set. Clicking the
 * fold requests the comments between minComment and maxComment and inserts them where the fold
 * stood, keeping a fold while more remain. isFoldLoading and the fold entity's isLoading flag
 * block overlapping fold requests until onFinish resets them.
 */
package club.brivoza.app.moment.ui.activity

import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.MomentDetailIDataInterface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import club.brivoza.app.moment.model.entity.BetweenCommentFoldEntity
import club.brivoza.app.moment.model.entity.MomentDetailComment
import club.brivoza.app.moment.model.request.GetMomentCommentBetweenParam
import club.brivoza.app.moment.model.request.GetMomentCommentContextParam
import club.brivoza.app.moment.model.result.SCommentContextVO
import club.brivoza.app.moment.model.result.SMomentCommentVO
import com.ch.base.net.ApiCallback
import com.ch.base.net.ApiResponse
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Uses the inherited adapter, dataList, paging fields (pageOffset, pageTime), moment and views;
 * only comment loading and the fold click are overridden here.
 */
class JumpMomentDetailActivity : MomentDetailActivity() {

    /**
     * Target comment id; set to an empty string once the comment has been scrolled to or the
     * context request fails, so later first-page loads do not jump again.
     */
    lateinit var jumpCommentId: String
    /**
     * Comment just above the gap: the last comment in the list before the context comments are
     * appended. It is lateinit, so it must be set before any fold click reads it.
     */
    lateinit var minComment: MomentDetailComment
    /**
     * Comment just below the gap: the first comment of the latest context or between result. Each
     * fold load moves it up to the first comment of the newly inserted batch.
     */
    lateinit var maxComment: MomentDetailComment
    /**
     * True from a fold click until its request finishes; further fold clicks are ignored
     * meanwhile.
     */
    private var isFoldLoading = false

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        intent?.run {
            // The key must match the extra put by whoever starts this screen.
            jumpCommentId = getStringExtra("JUMP_COMMENT_ID")
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // Item type 236 is the fold entry; the parent's click handling still runs first for every
        // item.
        if (adapter.getItemViewType(position) == 236) {
            if (isFoldLoading) {
                return
            }
            (adapter.data[position] as BetweenCommentFoldEntity).apply {
                isLoading = true
                adapter.notifyItemChanged(position)
            }
            isFoldLoading = true
            // Asks for the comments between the ids of minComment and maxComment; momentId is
            // asserted non-null here.
            val req = GetMomentCommentBetweenParam(momentId!!, minComment.id, maxComment.id)
            MomentComponent.getMomentController().getCommentsBetween(req, object : ApiCallback<SMomentCommentVO>() {
                override fun onSuccess(vo: SMomentCommentVO?) {
                    super.onSuccess(vo)
                    vo?.comments?.run {
                        // An empty result means the gap is closed, so in the else branch only the
                        // fold is removed.
                        if (size > 0) {
                            // 记录最大评论
                            maxComment = get(0)
                            // 找到折叠项的索引
                            var foldIndex = -1
                            // The fold's index is taken before it is removed, because the new
                            // batch goes at that spot, directly above the old maxComment. Example:
                            // data [moment, c1, fold, c9] gives foldIndex 2. A result [c7, c8]
                            // with more pending becomes [fold, c7, c8], so the list ends as
                            // [moment, c1, fold, c7, c8, c9] and maxComment is c7.
                            for (index in 0 until this@JumpMomentDetailActivity.adapter.data.size) {
                                if (this@JumpMomentDetailActivity.adapter.data[index].getItemType() == 236) {
                                    foldIndex = index
                                    break
                                }
                            }
                            // 先删掉折叠项
                            removeFoldEntries(this@JumpMomentDetailActivity)
                            // 如果还有更多评论，那么加入折叠项
                            if (vo.nextPageOffset != -1) {
                                // Putting the fold at the head of the batch keeps it between
                                // minComment and the new maxComment.
                                add(0, BetweenCommentFoldEntity())
                            }
                            // Inserts the batch, with its optional fold, at the old fold position.
                            // The cast lets comments and the fold entity share one list.
                            this@JumpMomentDetailActivity.adapter.addData(foldIndex, this as Collection<MomentDetailIDataInterface>)
                        } else {
                            // removeFoldEntries sends no notification, hence the full refresh.
                            removeFoldEntries(this@JumpMomentDetailActivity)
                            this@JumpMomentDetailActivity.adapter.notifyDataSetChanged()
                        }
                    }
                }

                override fun onError(status: ApiResponse?) {
                    super.onError(status)
                    status?.run {
                        ToastUtils.showShort(message)
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // Clears progress, the refresh spinner and the loading flags set at click
                    // time, so the fold can be clicked again.
                    hideProgress()
                    swipeRefresh.isRefreshing = false
                    // 重置折叠项加载状态
                    resetFoldLoading(this@JumpMomentDetailActivity)
                }
            })
        }
    }

    /**
     * Loads one page at pageOffset and pageTime. Offset 0 rebuilds the list and handles the jump,
     * while later offsets append. A nextPageOffset of -1 in a response means there are no more
     * pages.
     */
    override fun loadComments() {
        MomentComponent.getMomentController().getMomentComments(momentId, pageOffset, pageTime, commentOrder, object : ApiCallback<SMomentCommentVO>() {
            override fun onSuccess(vo: SMomentCommentVO?) {
                super.onSuccess(vo)
                vo?.apply {
                    if (pageOffset == 0) {
                        // 第一页还需要判断动态是否存在
                        if (moment == null) {
                            // 动态不存在，进入空页面
                            this@JumpMomentDetailActivity.adapter.isUseEmpty(true)
                            this@JumpMomentDetailActivity.adapter.notifyDataSetChanged()
                            hideProgress()
                            swipeRefresh.isRefreshing = false
                            return
                        }
                        applyMomentResult(this)
                    }
                    // Both the activity and the moment hold this page's comments, and the moment
                    // gets the total count.
                    this@JumpMomentDetailActivity.comments = this.comments
                    this@JumpMomentDetailActivity.moment!!.comments = this@JumpMomentDetailActivity.comments
                    this@JumpMomentDetailActivity.moment!!.commentCount = count
                    // 标记当前用户发表的评论
                    this.comments.forEach {
                        // Only comments written by the current user are touched. If the moment's
                        // owner flag is set, _isOwner becomes true only when the moment's user
                        // wrote the comment. Otherwise it becomes false when the moment's user id
                        // matches and true in every other case.
                        if (currentUser.id == it.user.id) {
                            when {
                                // 当前用户是动态主
                                this@JumpMomentDetailActivity.moment!!.owner -> {
                                    // 如果评论的用户就是动态主，那么需要把评论标记为动态主
                                    if (this@JumpMomentDetailActivity.moment!!.user.id == it.user.id) {
                                        it._isOwner = true
                                    }
                                }
                                // 当前用户不是动态主
                                this@JumpMomentDetailActivity.moment!!.user.id == it.user.id -> {
                                    it._isOwner = false
                                }
                                else -> {
                                    it._isOwner = true
                                }
                            }
                        }
                    }
                    if (pageOffset == 0) {
                        // The first page replaces everything: the moment at index 0, then the
                        // comments. This is why indexes from indexOfComment count the moment.
                        dataList.apply {
                            clear()
                            // 直接加上动态数据
                            add(this@JumpMomentDetailActivity.moment!!)
                            addAll(vo!!.comments)
                        }
                        this@JumpMomentDetailActivity.adapter.setNewData(dataList)
                        // 处理跳转评论
                        if (!TextUtils.isEmpty(jumpCommentId)
                                && this@JumpMomentDetailActivity.adapter.data.size > 1) {
                            // 检查是否在第一页，如果在，就直接滚动到目标位置
                            if (indexOfComment(jumpCommentId) >= 0) {
                                // The target is already loaded, so it is scrolled to and marked,
                                // and paging continues normally below.
                                scrollToJumpComment(this@JumpMomentDetailActivity)
                            } else {
                                // 如果不在，找到加载的第一页数据中的最后一条评论，尝试跳转
                                for (i in this@JumpMomentDetailActivity.adapter.data.size - 1 downTo 0) {
                                    if (this@JumpMomentDetailActivity.adapter.data[i] is MomentDetailComment) {
                                        // 记录当前最小评论
                                        minComment = this@JumpMomentDetailActivity.adapter.data[i] as MomentDetailComment
                                        // Paging values are stored now because the return skips
                                        // the normal update at the end of onSuccess.
                                        val nextPageOffset = vo.nextPageOffset
                                        val time = vo.time
                                        val minCommentId = minComment.id
                                        pageOffset = nextPageOffset
                                        pageTime = time
                                        // Requests the target's context relative to minCommentId.
                                        // Progress and the spinner are then hidden by this
                                        // request's onFinish instead of the outer callback.
                                        MomentComponent.getMomentController().getCommentContext(
                                                GetMomentCommentContextParam(momentId!!, jumpCommentId, minCommentId),
                                                object : ApiCallback<SCommentContextVO>() {
                                                    override fun onSuccess(vo: SCommentContextVO?) {
                                                        super.onSuccess(vo)
                                                        if (vo != null) {
                                                            vo.comments?.run {
                                                                // 记录当前列表中的最后一条评论为最小评论
                                                                minComment = this@JumpMomentDetailActivity.adapter.data[this@JumpMomentDetailActivity.adapter.data.size - 1] as MomentDetailComment
                                                                if (size > 0) {
                                                                    maxComment = get(0)
                                                                }
                                                                // 清除旧数据
                                                                removeFoldEntries(this@JumpMomentDetailActivity)
                                                                // 添加新数据
                                                                this@JumpMomentDetailActivity.adapter.data.apply {
                                                                    // preMore means unloaded comments lie before the
                                                                    // returned ones, so a fold separates the first page
                                                                    // from them. Example: the first page ends at c20 and
                                                                    // the context returns [c50, c51, c52] with preMore
                                                                    // true. The data then ends [..., c20, fold, c50,
                                                                    // c51, c52], with minComment c20 and maxComment c50.
                                                                    if (vo.preMore) {
                                                                        // 添加上折叠条目
                                                                        add(BetweenCommentFoldEntity())
                                                                    }
                                                                    // Adds to the adapter's data list directly, which is
                                                                    // why notifyDataSetChanged follows.
                                                                    addAll(this@run)
                                                                }
                                                                this@JumpMomentDetailActivity.adapter.notifyDataSetChanged()
                                                                // The scroll comes after the refresh, so the index
                                                                // it looks up matches the redrawn list.
                                                                scrollToJumpComment(this@JumpMomentDetailActivity)
                                                                // 清空跳转评论 id
                                                                jumpCommentId = ""
                                                            }

                                                            // Paging values from the context response replace
                                                            // the ones stored before the request.
                                                            pageOffset = vo.nextPageOffset
                                                            pageTime = vo.time
                                                            if (pageOffset == -1) {
                                                                this@JumpMomentDetailActivity.adapter.loadMoreEnd()
                                                            } else {
                                                                this@JumpMomentDetailActivity.adapter.loadMoreComplete()
                                                            }
                                                        } else {
                                                            this@JumpMomentDetailActivity.adapter.loadMoreFail()
                                                        }
                                                    }

                                                    override fun onError(status: ApiResponse?) {
                                                        super.onError(status)
                                                        status?.run {
                                                            ToastUtils.showShort(message)
                                                        }
                                                        // Cleared on failure so later first-page loads do
                                                        // not retry the jump.
                                                        jumpCommentId = ""
                                                    }

                                                    override fun onFinish() {
                                                        super.onFinish()
                                                        hideProgress()
                                                        swipeRefresh.isRefreshing = false
                                                    }
                                                })
                                        // Leaves onSuccess at once, skipping the trailing paging
                                        // update, hideProgress and spinner reset.
                                        return
                                    }
                                }
                            }
                        }
                    } else {
                        // removeAll followed by addAll drops comments already present (compared by
                        // equals) and re-adds them at the end, so a shifted page adds no duplicate
                        // rows.
                        dataList.removeAll(vo.comments)
                        dataList.addAll(vo.comments)
                        this@JumpMomentDetailActivity.adapter.setNewData(dataList)
                    }

                    pageOffset = vo.nextPageOffset
                    pageTime = vo.time
                    // -1 marks the last page and ends load-more; any other value lets the adapter
                    // request the next page.
                    if (pageOffset == -1) {
                        this@JumpMomentDetailActivity.adapter.loadMoreEnd()
                    } else {
                        this@JumpMomentDetailActivity.adapter.loadMoreComplete()
                    }
                } ?: this@JumpMomentDetailActivity.adapter.loadMoreFail()
                hideProgress()
                swipeRefresh.isRefreshing = false
            }

            override fun onError(status: ApiResponse) {
                super.onError(status)
                this@JumpMomentDetailActivity.adapter.loadMoreFail()
                hideProgress()
                swipeRefresh.isRefreshing = false
                // The empty view is shown only when nothing is listed. Otherwise, a failed
                // first-page reload scrolls back to the top.
                if (this@JumpMomentDetailActivity.adapter.data.isEmpty()) {
                    this@JumpMomentDetailActivity.adapter.isUseEmpty(true)
                    this@JumpMomentDetailActivity.adapter.notifyDataSetChanged()
                } else if (pageOffset == 0) {
                    recyclerView.scrollToPosition(0)
                }
            }
        })
    }

    // 搜索出含有指定 comment id 的评论，如果搜索不到就返回 -1，这里包含了动态内容的 index
    fun indexOfComment(jumpCommentId: String): Int {
        // Matches only items of type 234, which are cast to comments, and returns the first match.
        // The index counts the moment at 0, so it can be used on the adapter directly.
        this@JumpMomentDetailActivity.adapter.data.forEachIndexed { index, data ->
            if (data.getItemType() == 234
                    && (data as MomentDetailComment).id == jumpCommentId) {
                return index
            }
        }
        return -1
    }

    companion object {

        private fun removeFoldEntries(activity: JumpMomentDetailActivity) {
            // Removes every type 236 entry through the iterator, so items can be dropped while
            // walking the list. It sends no notification, so callers must refresh the adapter
            // themselves.
            activity.adapter.data.iterator().run {
                while (hasNext()) {
                    if (next().getItemType() == 236) {
                        remove()
                    }
                }
            }
        }

        // 重置折叠项状态
        private fun resetFoldLoading(activity: JumpMomentDetailActivity) {
            // Clears the click guard first, then redraws only the fold entries still flagged as
            // loading.
            activity.isFoldLoading = false
            activity.adapter.data.forEachIndexed { index, data ->
                if (data is BetweenCommentFoldEntity && data.isLoading) {
                    data.isLoading = false
                    activity.adapter.notifyItemChanged(index)
                }
            }
        }

        // 滚动到跳转的评论并标记该位置
        private fun scrollToJumpComment(activity: JumpMomentDetailActivity) {
            // If the target is not in the list, nothing happens and jumpCommentId keeps its value.
            val index = activity.indexOfComment(activity.jumpCommentId)
            if (index >= 0) {
                (activity.adapter.data[index] as MomentDetailComment).also {
                    Log.d("JumpMoment", "index:$index")
                    Log.d("JumpMoment", "this@JumpMomentDetailActivity.adapter.data[index]:${it.comment}")
                }
                activity.recyclerView.scrollToPosition(index)
                activity.adapter.apply {
                    // Passes the target's index to the adapter so that row can be marked.
                    setJumpPosition(index)
                }
                // Clearing the id stops a later first-page load from jumping to the same comment
                // again.
                activity.jumpCommentId = ""
            }
        }
    }
}
