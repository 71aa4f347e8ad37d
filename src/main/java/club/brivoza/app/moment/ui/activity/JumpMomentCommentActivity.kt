/*
 * Extends the moment detail screen so it opens scrolled to one comment, whose ID comes from the
 * JUMP_COMMENT_ID extra, even when that comment lies beyond the first page. The first page comes
 * through loadComments. If the target is not in it, getJumpData fetches the target's context after
 * the last loaded comment and appends it, with a fold item before it when the response sets
 * preMore. Tapping the fold runs loadBetweenComments, which replaces the fold with comments
 * fetched between minComment and maxComment and adds a new fold while more remain. These callbacks
 * share minComment, maxComment, jumpCommentId and isLoadingBetween.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import com.chad.library.adapter.base.listener.SimpleClickListener
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.BetweenCommentFoldEntity
import club.brivoza.app.moment.model.entity.MomentDetailComment
import club.brivoza.app.moment.model.request.GetMomentCommentBetweenParam
import club.brivoza.app.moment.model.request.GetMomentCommentContextParam
import club.brivoza.app.moment.model.result.SCommentContextVO
import club.brivoza.app.moment.model.result.SMomentCommentVO

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter

class JumpMomentCommentActivity : MomentDetailActivity() {

    /**
     * ID of the comment to jump to. It is set to the empty string after a successful scroll or
     * context request, or a failed context request, which turns off the jump branch in
     * loadComments on later first-page reloads.
     */
    lateinit var jumpCommentId: String
    /**
     * True while a between-comments request is in flight; fold taps are ignored until onFinish
     * resets it.
     */
    private var isLoadingBetween = false

    /**
     * Runs the base setup first, then reads the target ID under the same key that launch writes.
     */
    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        val intent = intent
        intent?.let {
            jumpCommentId = it.getStringExtra("JUMP_COMMENT_ID")
        }
    }

    override fun initListener() {
        super.initListener()
        // The fold item's taps are heard by a touch listener beside the base's item clicks.
        recyclerView.addOnItemTouchListener(FoldClickListener(this))
    }

    /**
     * On the first page (pageOffset 0) it rebuilds dataList as the moment at index 0 followed by
     * its comments, then either scrolls to the target or hands off to getJumpData; later pages are
     * merged into dataList.
     */
    override fun loadComments() {
        MomentComponent.getMomentController().getMomentComments(momentId, pageOffset, pageTime, commentOrder, object : ApiCallback<SMomentCommentVO>() {

            override fun onSuccess(vo: SMomentCommentVO?) {
                super.onSuccess(vo)
                if (vo != null) {
                    if (pageOffset == 0) {
                        // A first page with no moment shows the empty view and stops, leaving
                        // pageOffset and pageTime unchanged.
                        if (vo.moment == null) {
                            adapter.isUseEmpty(true)
                            adapter.notifyDataSetChanged()
                            hideProgress()
                            swipeRefresh.isRefreshing = false
                            return
                        }
                        applyMomentResult(vo)
                    }

                    // A first page replaces the moment's comment list; later pages append to it.
                    comments = vo.comments
                    if (pageOffset == 0) {
                        moment!!.comments = comments
                    } else {
                        moment!!.comments.addAll(comments!!)
                    }

                    moment!!.commentCount = vo.count
                    // Marks each comment as the current user's own, by the server's self flag when
                    // the user ID is empty, otherwise by comparing IDs as strings.
                    for (item in vo.comments) {
                        if (TextUtils.isEmpty(item.user.id)) {
                            item._isOwner = item.user.self
                        } else {
                            item._isOwner = item.user.id == currentUser.id.toString()
                        }
                    }

                    if (pageOffset == 0) {
                        dataList.clear()
                        dataList.add(moment!!)
                        dataList.addAll(vo.comments)
                        adapter.setNewData(dataList)
                        if (!TextUtils.isEmpty(jumpCommentId)) {
                            // More than one item means at least one comment follows the moment
                            // entry.
                            if (adapter.data.size > 1) {
                                var index = getJumpPosition(jumpCommentId)
                                if (index < 0) {
                                    // The target comment is not loaded yet: fetch its context after the last loaded comment
                                    for (i in adapter.data.indices.reversed()) {
                                        val entity = adapter.data[i]
                                        if (entity is MomentDetailComment) {
                                            minComment = entity
                                            // Returning here skips the pageOffset and pageTime update
                                            // below; getJumpData sets them from this page's
                                            // values.
                                            getJumpData(vo.nextPageOffset, vo.time, minComment.id)
                                            return
                                        }
                                    }
                                } else {
                                    scrollToJumpComment()
                                }
                            }
                        }
                    } else {
                        // removeAll before addAll keeps a comment already in dataList (by equals)
                        // from appearing twice; the incoming copy moves to the end.
                        dataList.removeAll(vo.comments)
                        dataList.addAll(vo.comments)
                        adapter.setNewData(dataList)
                    }

                    // The response's offset and time become the cursor for the next load-more
                    // call.
                    pageOffset = vo.nextPageOffset
                    pageTime = vo.time
                    // A next pageOffset of -1 means there are no more pages.
                    if (pageOffset == -1) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                } else {
                    adapter.loadMoreFail()
                }
                hideProgress()
                swipeRefresh.isRefreshing = false
            }

            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
                adapter.loadMoreFail()
                hideProgress()
                swipeRefresh.isRefreshing = false
                // With nothing shown the empty view appears; otherwise a failed first-page reload
                // returns to the top.
                if (adapter.data.isEmpty()) {
                    adapter.isUseEmpty(true)
                    adapter.notifyDataSetChanged()
                } else if (pageOffset == 0) {
                    recyclerView.scrollToPosition(0)
                }
            }
        })
    }

    /**
     * The loaded comment just before the gap, and the first comment after it; loadBetweenComments
     * sends both IDs.
     */
    lateinit var minComment: MomentDetailComment
    lateinit var maxComment: MomentDetailComment

    /**
     * Sets the paging cursor from the first page before the request, so load-more still continues
     * from that page if the context request fails; success overwrites it with the context's
     * cursor.
     */
    fun getJumpData(nextOffset: Int, newTime: Long, minId: String) {
        pageOffset = nextOffset
        pageTime = newTime
        val body = GetMomentCommentContextParam(
            momentId!!,
            jumpCommentId,
            minId)

        MomentComponent.getMomentController().getCommentContext(body, object : ApiCallback<SCommentContextVO>() {
            // Runs after success or failure, so the progress indicators always stop.
            override fun onFinish() {
                super.onFinish()
                hideProgress()
                swipeRefresh.isRefreshing = false
            }

            override fun onSuccess(vo: SCommentContextVO?) {
                super.onSuccess(vo)
                if (vo != null) {
                    val comments = vo.comments
                    if (comments != null) {
                        // The last item of the list, cast to a comment, becomes the gap's lower
                        // end, matching the ID the context was fetched after.
                        minComment = adapter.data[adapter.data.size - 1] as MomentDetailComment
                        if (comments.size > 0) {
                            // With an empty context list maxComment is left as it was.
                            maxComment = comments[0]
                        }
                        // Clears any old fold item before a new one may be added, so each call
                        // leaves at most one.
                        updateBottomBar()
                        val list = adapter.data
                        if (vo.preMore) {
                            val entity = BetweenCommentFoldEntity()
                            list.add(entity)
                        }
                        list.addAll(comments)
                        // list is adapter.data changed in place, so a full refresh is needed.
                        adapter.notifyDataSetChanged()
                        scrollToJumpComment()
                        // Cleared even when the target was not found, so the jump is tried once.
                        jumpCommentId = ""
                    }

                    pageOffset = vo.nextPageOffset
                    pageTime = vo.time
                    if (pageOffset == -1) {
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
                status?.let {
                    ToastUtils.showShort(it.message)
                }
                jumpCommentId = ""
            }
        })
    }

    /**
     * The request covers the gap between minComment and maxComment; the response's first comment
     * becomes the new maxComment.
     */
    private fun loadBetweenComments() {
        isLoadingBetween = true
        val body = GetMomentCommentBetweenParam(momentId!!,
            minComment.id,
            maxComment.id)

        MomentComponent.getMomentController().getCommentsBetween(body, object : ApiCallback<SMomentCommentVO>() {
            override fun onSuccess(vo: SMomentCommentVO?) {
                super.onSuccess(vo)
                vo?.let {
                    val comments = it.comments
                    if (comments != null) {
                        if (comments.size > 0) {
                            maxComment = comments[0]
                            // Taken before updateBottomBar removes the fold, so position is the
                            // fold's former index, where the new batch goes. For example, with the
                            // fold at 5, the fold is removed and the batch is inserted at 5.
                            val position = getFoldPosition()
                            updateBottomBar()
                            // adapter.data indices are offset by headerLayoutCount to get
                            // RecyclerView positions.
                            adapter.notifyItemRemoved(position + adapter.headerLayoutCount)
                            if (vo.nextPageOffset != -1) {
                                // The new fold goes before the batch, between minComment and the
                                // new maxComment, while more pages remain.
                                comments.add(0, BetweenCommentFoldEntity())
                            }
                            adapter.addData(position, comments)

                            // Scrolls one past the first item after the inserted block: fold at 5
                            // with 10 inserted items gives 5 + 10 + 1 = 16.
                            recyclerView.scrollToPosition(position + comments.size + 1)
                            adapter.notifyItemRangeChanged(position + comments.size, 6)
                        } else {
                            // An empty batch leaves no fold in the list, and the whole list is
                            // refreshed.
                            updateBottomBar()
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }

            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                status?.let {
                    ToastUtils.showShort(it.message)
                }
                // The fold stays in place; clearing isLoading lets it be tapped again.
                val position = getFoldPosition()
                if (position >= 0) {
                    (adapter.data[position] as BetweenCommentFoldEntity).isLoading = false
                    adapter.notifyItemChanged(position + adapter.headerLayoutCount)
                }
            }

            // Resets the guard after success or failure.
            override fun onFinish() {
                super.onFinish()
                hideProgress()
                swipeRefresh.isRefreshing = false
                isLoadingBetween = false
            }
        })
    }

    /**
     * Removes every fold item from adapter.data through the iterator, so removing during the walk
     * is allowed. It notifies nothing, so callers refresh the adapter themselves.
     */
    private fun updateBottomBar() {
        val iterator = adapter.data.iterator()
        while (iterator.hasNext()) {
            val entity = iterator.next()
            // 236: fold item between comments
            if (entity.itemType == 236) {
                iterator.remove()
            }
        }
    }

    /**
     * Returns the adapter.data index (headers not counted) of the first comment item with this ID,
     * or -1.
     */
    fun getJumpPosition(jumpCommentId: String): Int {
        for (index in 0 until adapter.data.size) {
            val entity = adapter.data[index]
            // 234: comment item
            if (entity.itemType == 234 &&
                (entity as MomentDetailComment).id == jumpCommentId) {
                return index
            }
        }

        return -1
    }

    /**
     * Acts only when the target is loaded; it scrolls, passes the index to the adapter and clears
     * the ID so the jump runs once.
     */
    private fun scrollToJumpComment() {
        val index = getJumpPosition(jumpCommentId)
        if (index >= 0) {
            val entity = adapter.data[index] as MomentDetailComment
            Log.d("debugtag", "index:" + index)
            Log.d("debugtag", "adapter.data[index]:" + entity.comment)
            recyclerView.scrollToPosition(index)
            adapter.setJumpPosition(index)
            jumpCommentId = ""
        }
    }

    /**
     * Index in adapter.data of the first fold item, or -1 when there is none.
     */
    fun getFoldPosition(): Int {
        for (index in 0 until adapter.data.size) {
            val entity = adapter.data[index]
            if (entity.itemType == 236) {
                return index
            }
        }

        return -1
    }

    companion object {
        /**
         * The moment ID goes under COMMENT_ENTITY and the target under JUMP_COMMENT_ID, the key
         * initData reads.
         */
        fun launch(activity: Activity, momentId: String, showFromGroup: Boolean, jumpCommentId: String) {
            val intent = Intent(activity, JumpMomentCommentActivity::class.java)
            intent.putExtra("COMMENT_ENTITY", momentId)
            intent.putExtra("SHOW_FROM_GROUP", showFromGroup)
            intent.putExtra("JUMP_COMMENT_ID", jumpCommentId)
            activity.startActivity(intent)
        }
    }

    /**
     * Only plain item clicks do anything; long clicks and child clicks are left empty.
     */
    inner class FoldClickListener(private val activity: JumpMomentCommentActivity): SimpleClickListener() {

        override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        }

        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        }

        override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        }

        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // The click position is used directly both for the view type and as the index into
            // adapter.data.
            when(activity.adapter.getItemViewType(position)) {
                236 -> {
                    // The guard stops a second tap from starting a parallel request; the fold
                    // shows its loading state until the request ends.
                    if (!activity.isLoadingBetween) {
                        (activity.adapter.data[position] as BetweenCommentFoldEntity).isLoading = true
                        activity.adapter.notifyItemChanged(position)
                        activity.loadBetweenComments()
                    }
                }
            }
        }
    }
}
