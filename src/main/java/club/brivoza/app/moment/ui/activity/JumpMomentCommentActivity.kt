package club.brivoza.app.moment.ui.activity

import android.app.Activity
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

/**
 * Opens a moment's detail and then scrolls to the comment passed as JUMP_COMMENT_ID. If that
 * comment is not in the first page, its context is loaded after the last loaded comment, and a
 * fold item (type 236) stands for the comments between them.
 */
class JumpMomentCommentActivity : MomentDetailActivity() {

    /**
     * Reset to "" once the jump is done or has failed, so later first-page reloads do not try to
     * jump again.
     */
    lateinit var jumpCommentId: String
    /**
     * Set while a between-comments request is running, so a second tap on the fold item does not
     * start another one.
     */
    private var isLoadingBetween = false

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        val intent = intent
        intent?.let {
            jumpCommentId = it.getStringExtra("JUMP_COMMENT_ID")
        }
    }

    override fun initListener() {
        super.initListener()
        // The base listener is removed before it is replaced; otherwise both listeners would get
        // every touch.
        rv_list.removeOnItemTouchListener(momentItemClickListener)
        momentItemClickListener = FoldClickListener(this)
        rv_list.addOnItemTouchListener(momentItemClickListener)
    }

    override fun requestCommentsData() {
        MomentComponent.getMomentController().getMomentComments(momentId, offset, time, commentOrder, object : ApiCallback<SMomentCommentVO>() {

            override fun onSuccess(vo: SMomentCommentVO?) {
                super.onSuccess(vo)
                if (vo != null) {
                    if (offset == 0) {
                        // A first page with no moment shows the empty view and stops, leaving
                        // offset and time unchanged.
                        if (vo.moment == null) {
                            mAdapter.isUseEmpty(true)
                            mAdapter.notifyDataSetChanged()
                            hideProgress()
                            return
                        }
                        initMomentDetailData(vo.moment)
                    }

                    mMomentDetailComment = vo.comments
                    if (offset == 0) {
                        mMomentDetail.comments = mMomentDetailComment
                    } else {
                        mMomentDetail.comments.addAll(mMomentDetailComment)
                    }

                    mMomentDetail.commentCount = vo.count
                    for (item in vo.comments) {
                        // When the comment's user has no id, ownership comes from the user's self
                        // flag instead of comparing with the current user's id.
                        if (TextUtils.isEmpty(item.user.id)) {
                            item._isOwner = item.user.self
                        } else {
                            item._isOwner = item.user.id == myInfo.id.toString()
                        }
                    }

                    if (offset == 0) {
                        mData.clear()
                        mData.add(mMomentDetail)
                        mData.addAll(vo.comments)
                        mAdapter.setNewData(mData)
                        if (!TextUtils.isEmpty(jumpCommentId)) {
                            if (mAdapter.data.size > 1) {
                                var index = getJumpPosition(jumpCommentId)
                                if (index < 0) {
                                    // The target comment is not loaded yet: fetch its context after the last loaded comment
                                    for (i in mAdapter.data.indices.reversed()) {
                                        val entity = mAdapter.data[i]
                                        if (entity is MomentDetailComment) {
                                            minComment = entity
                                            // Returning here skips the offset and time update
                                            // below; getJumpData sets them from this page's
                                            // values.
                                            getJumpData(vo.nextPageOffset, vo.time, minComment.id)
                                            return
                                        }
                                    }
                                } else {
                                    reloadComments()
                                }
                            }
                        }
                    } else {
                        // Comments already in the list are removed before the page is appended, so
                        // the same comment is not listed twice.
                        mData.removeAll(vo.comments)
                        mData.addAll(vo.comments)
                        mAdapter.setNewData(mData)
                    }

                    offset = vo.nextPageOffset
                    time = vo.time
                    // A next offset of -1 means there are no more pages.
                    if (offset == -1) {
                        mAdapter.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreComplete()
                    }
                } else {
                    mAdapter.loadMoreFail()
                }
                hideProgress()
                rv_refresh.isRefreshing = false
            }

            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
                mAdapter.loadMoreFail()
                hideProgress()
                rv_refresh.isRefreshing = false
                // With nothing loaded, the empty view is shown instead of a blank list.
                if (mAdapter.data.isEmpty()) {
                    mAdapter.isUseEmpty(true)
                    mAdapter.notifyDataSetChanged()
                } else if (offset == 0) {
                    rv_list.c(0)
                }
            }
        })
    }

    lateinit var minComment: MomentDetailComment
    lateinit var maxComment: MomentDetailComment

    /**
     * Fetches the comments around jumpCommentId that come after minId. They are appended after the
     * loaded comments. If preMore is set, a fold item goes in front of them to stand for the
     * comments not yet loaded between the two groups.
     */
    fun getJumpData(nextOffset: Int, newTime: Long, minId: String) {
        offset = nextOffset
        time = newTime
        val body = GetMomentCommentContextParam(
            momentId,
            jumpCommentId,
            minId)

        MomentComponent.getMomentController().getCommentContext(body, object : ApiCallback<SCommentContextVO>() {
            override fun onFinish() {
                super.onFinish()
                hideProgress()
                rv_refresh.isRefreshing = false
            }

            override fun onSuccess(vo: SCommentContextVO?) {
                super.onSuccess(vo)
                if (vo != null) {
                    val comments = vo.comments
                    if (comments != null) {
                        // The last item is taken as the lower bound of the gap, and the first
                        // fetched comment becomes the upper bound.
                        minComment = mAdapter.data[mAdapter.data.size - 1] as MomentDetailComment
                        if (comments.size > 0) {
                            maxComment = comments[0]
                        }
                        // Any fold item already in the list is removed before a new one may be
                        // added, so at most one remains.
                        updateBottomBar()
                        val list = mAdapter.data
                        if (vo.preMore) {
                            val entity = BetweenCommentFoldEntity()
                            list.add(entity)
                        }
                        list.addAll(comments)
                        mAdapter.notifyDataSetChanged()
                        reloadComments()
                        jumpCommentId = ""
                    }

                    offset = vo.nextPageOffset
                    time = vo.time
                    if (offset == -1) {
                        mAdapter.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreComplete()
                    }
                } else {
                    mAdapter.loadMoreFail()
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

    private fun refreshMomentItem() {
        // Loads comments strictly between minComment and maxComment and puts them where the fold
        // item was.
        isLoadingBetween = true
        val body = GetMomentCommentBetweenParam(momentId,
            minComment.id,
            maxComment.id)

        MomentComponent.getMomentController().getCommentsBetween(body, object : ApiCallback<SMomentCommentVO>() {
            override fun onSuccess(vo: SMomentCommentVO?) {
                super.onSuccess(vo)
                vo?.let {
                    val comments = it.comments
                    if (comments != null) {
                        if (comments.size > 0) {
                            // The gap now ends at the first returned comment, so the next tap
                            // loads the part above it.
                            maxComment = comments[0]
                            // The fold position is read before updateBottomBar removes the fold
                            // item, so the new comments go in at the fold's old index.
                            val position = getFoldPosition()
                            updateBottomBar()
                            if (vo.nextPageOffset != -1) {
                                // If more comments remain in the gap, the fold item is put back at
                                // the head of the new block. It stays between minComment and the
                                // new comments.
                                comments.add(0, BetweenCommentFoldEntity())
                            }
                            mAdapter.addData(position, comments)

                            rv_list.c(position + comments.size + 1)
                            mAdapter.notifyItemRangeChanged(position + comments.size, 6)
                        } else {
                            // An empty result means the gap is closed: the fold item is removed
                            // and not put back.
                            updateBottomBar()
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                }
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
                rv_refresh.isRefreshing = false
                isLoadingBetween = false
            }
        })
    }

    /**
     * Removes every fold item (type 236). Removing through the iterator avoids a
     * ConcurrentModificationException while looping.
     */
    private fun updateBottomBar() {
        val iterator = mAdapter.data.iterator()
        while (iterator.hasNext()) {
            val entity = iterator.next()
            // 236: fold item between comments
            if (entity.itemType == 236) {
                iterator.remove()
            }
        }
    }

    /**
     * Returns the adapter index of the comment with this id, or -1 if it is not loaded. The type
     * is checked before the cast.
     */
    fun getJumpPosition(jumpCommentId: String): Int {
        for (index in 0 until mAdapter.data.size) {
            val entity = mAdapter.data[index]
            // 234: comment item
            if (entity.itemType == 234 &&
                (entity as MomentDetailComment).id == jumpCommentId) {
                return index
            }
        }

        return -1
    }

    /**
     * Scrolls to the target comment and marks it in the adapter, then clears the id so the jump
     * happens only once.
     */
    private fun reloadComments() {
        val index = getJumpPosition(jumpCommentId)
        if (index >= 0) {
            val entity = mAdapter.data[index] as MomentDetailComment
            Log.d("debugtag", "index:" + index)
            Log.d("debugtag", "mAdapter.data[index]:" + entity.comment)
            rv_list.c(index)
            mAdapter.jumpPosition = index
            jumpCommentId = ""
        }
    }

    /**
     * Index of the first fold item, or -1 if there is none.
     */
    fun getFoldPosition(): Int {
        for (index in 0 until mAdapter.data.size) {
            val entity = mAdapter.data[index]
            if (entity.itemType == 236) {
                return index
            }
        }

        return -1
    }

    companion object {
        fun launch(activity: Activity, momentId: String, showFromGroup: Boolean, jumpCommentId: String) {
            val intent = Intent(activity, JumpMomentCommentActivity::class.java)
            intent.putExtra("COMMENT_ENTITY", momentId)
            intent.putExtra("SHOW_FROM_GROUP", showFromGroup)
            intent.putExtra("JUMP_COMMENT_ID", jumpCommentId)
            activity.startActivity(intent)
        }
    }

    inner class FoldClickListener(private val activity: JumpMomentCommentActivity): MomentDetailActivity.MomentItemClickListener() {

        /**
         * A tap on the fold item shows its loading state and fetches the hidden comments. The tap
         * is ignored while a fetch is already running.
         */
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            super.d(adapter, view, position)
            when(activity.mAdapter.getItemViewType(position)) {
                236 -> {
                    if (!activity.isLoadingBetween) {
                        (activity.mAdapter.data[position] as BetweenCommentFoldEntity).setLoading(true)
                        activity.mAdapter.notifyItemChanged(position)
                        activity.refreshMomentItem()
                    }
                }
            }
        }
    }
}
