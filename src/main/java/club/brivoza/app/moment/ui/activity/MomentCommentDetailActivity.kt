/*
 * Shows one parent comment as a header row (type 235) followed by its paged replies (type 234),
 * plus a bottom bar to like, reply to or delete the parent. initData loads the current user, then
 * requestCommentsData fetches pages by an offset and time cursor: offset 0 rebuilds the list with
 * the parent first, later pages append, and -1 ends paging. Clicks on rows and the bottom bar
 * route to handlers that call the moment controller and then write the result into the cached
 * comments and the adapter. Local broadcasts keep counts, new replies and blacklist flags in step
 * with other screens.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import club.brivoza.app.AppApplicationLike
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.common.AnalyticsEvents
import club.brivoza.app.common.ui.LoadMoreEndView
import club.brivoza.app.config.model.entity.EnumMomentCommentStatus
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.MomentNavigator
import club.brivoza.app.moment.MomentDetailIDataInterface
import club.brivoza.app.moment.model.entity.EnumCommentLevel
import club.brivoza.app.moment.model.entity.MomentCommentActivityParam
import club.brivoza.app.moment.model.entity.MomentDetailComment
import club.brivoza.app.moment.model.entity.MomentDetailItem
import club.brivoza.app.moment.model.entity.SAliasVO
import club.brivoza.app.moment.model.entity.SMomentCommentItemVO
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.model.entity.UserBrief
import club.brivoza.app.moment.model.menum.CommentOrderConstant
import club.brivoza.app.moment.model.menum.EnumCommentType
import club.brivoza.app.moment.model.request.GetMomentCommentsReplysParam
import club.brivoza.app.moment.model.request.PutMomentCommentShutup2Param
import club.brivoza.app.moment.model.request.PutMomentCommentsPraiseParam
import club.brivoza.app.moment.model.result.DeleteMomentComments2200Result
import club.brivoza.app.moment.model.result.SMomentCommentVO
import club.brivoza.app.moment.ui.adapter.CommentDetailAdapter
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.utils.DialogUtils
import club.brivoza.app.utils.SelectPopup
import club.brivoza.app.utils.audio.AudioPlayer
import club.brivoza.app.utils.audio.EnumPlayStatus
import club.brivoza.app.utils.isNotEmpty

import com.ch.base.LocalBroadcasts
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.ConfirmDialog
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.SimpleClickListener

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_moment_detail.*

import java.io.Serializable
import java.util.ArrayList
import java.util.Objects

open class MomentCommentDetailActivity : AppBaseActivity(),
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        CommentDetailAdapter.CommentClickListener,
        AudioPlayer.PlayStatusListener,
        AudioPlayer.PlayerLoadingListener,
        BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemChildLongClickListener,
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemLongClickListener {


    // 评论列表，上一级的评论进入回复列表页面。
    var offset = 0
    /**
     * offset is the server's next page offset: 0 asks for the first page and -1 means every page
     * is loaded. time is the cursor value returned with each page and sent back with the next
     * request.
     */
    var time = 0L

    /**
     * Id of the reply last clicked; the reply and delete actions read it.
     */
    private var replyCommentId: String? = null
    /**
     * Filled once the current user loads; several handlers use it with !!, so they assume that
     * load has finished.
     */
    var myUserInfo: BaseUserVO? = null

    /**
     * The parent comment shown as the header row; its replys list is the first page, which
     * shutupComment updates.
     */
    var mMomentDetailComment: MomentDetailComment? = null
    /**
     * Backing list for the first page: the header followed by the replies, handed to the adapter
     * with setNewData.
     */
    val mData = ArrayList<MomentDetailIDataInterface>()

    /**
     * Id of the parent comment, taken from the COMMENT_ENTITY extra.
     */
    lateinit var commentMainId: String
    lateinit var momentDetailItem: MomentDetailItem
    lateinit var adapter: CommentDetailAdapter
    /**
     * Raw coordinates of the latest touch on the list, used to place the long-press popup at the
     * finger.
     */
    private var touchX: Int = 0
    private var touchY: Int = 0

    //评论排序方式
    var commentOrder = "old_first"


    companion object {
        const val COMMENT_ENTITY = "COMMENT_ENTITY"
        const val MOMENT_DATA = "MOMENT_DATA"

        /**
         * Passes the whole moment as a Serializable extra along with the parent comment id.
         */
        fun start(activity: Activity, momentDetailItem: MomentDetailItem, commentId: String) {
            val intent = Intent(activity, MomentCommentDetailActivity::class.java).apply {
                putExtra(MOMENT_DATA, momentDetailItem as Serializable)
                putExtra(COMMENT_ENTITY, commentId)
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Empty view for a parent that cannot be loaded; it is shown only after isUseEmpty(true) is
     * set.
     */
    private fun createEmptyView(): View {
        val empty = LayoutInflater.from(activity).inflate(R.layout.empty_moment_detail, rv_list, false)
        val tv_tips = empty.findViewById<View>(R.id.emtpy_tips) as TextView
        tv_tips.text = "该评论不存在"
        return empty
    }

    override fun provideLayoutResId(): Int {
        return R.layout.activity_moment_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        v_moment_detail_share_line.visibility = View.GONE
        btn_moment_detail_share.visibility = View.GONE
        ll_moment_detail_comment.isSelected = true

        adapter = CommentDetailAdapter(this)
        rv_refresh.setColorSchemeResources(R.color.refresh_color_2,
                R.color.refresh_color_3, R.color.refresh_color_4)
        rv_refresh.setOnRefreshListener(this)
        (rv_list.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        rv_list.layoutManager = LinearLayoutManager(activity)
        rv_list.adapter = adapter
        adapter.setLoadMoreView(LoadMoreEndView())
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Load-more requests the next page only while the cursor is not -1.
            if (offset >= 0) {
                requestCommentsData()
            } else {
                adapter.loadMoreEnd()
            }
        }, rv_list)
        adapter.setEmptyView(createEmptyView())
        // The empty view is attached but kept hidden, so no empty state shows before the first
        // response.
        adapter.isUseEmpty(false)
        adapter.notifyDataSetChanged()
        v_moment_detail_alias_line.visibility = View.GONE
        ll_moment_detail_fake_id.visibility = View.GONE
        tv_moment_detail_comment.text = "回复"
    }

    override fun initListener() {
        adapter.setOnItemClickListener(this)
        adapter.setOnItemLongClickListener(this)
        adapter.setOnItemChildClickListener(this)
        ll_moment_detail_like.setOnClickListener(this)
        ll_moment_detail_comment.setOnClickListener(this)
        ll_moment_detail_fake_id.setOnClickListener(this)
        ll_moment_detail_comment_del.setOnClickListener(this)
        // All click callbacks are empty; this listener only records where each touch starts, for
        // the popup position.
        rv_list.addOnItemTouchListener(object : SimpleClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            }

            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            }

            override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            }

            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            }

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                touchX = e.rawX.toInt()
                touchY = e.rawY.toInt()
                return super.onInterceptTouchEvent(rv, e)
            }
        })
        // Registers for audio loading and play state so voice rows can be redrawn; onDestroy
        // unregisters this activity.
        AppApplicationLike.playAudioUtil.addLoadingListener(this)
        AppApplicationLike.playAudioUtil.addStatusListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Extras are read before any request. Replies are requested only after the current user
        // loads, because the ownership checks need myUserInfo; if the user fails to load, the
        // screen closes.
        if (intent.hasExtra(COMMENT_ENTITY)) {
            commentMainId = intent.getStringExtra(COMMENT_ENTITY)
        }
        if (intent.hasExtra(MOMENT_DATA)) {
            momentDetailItem = intent.getSerializableExtra(MOMENT_DATA) as MomentDetailItem
        }
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(result: BaseUserVO) {
                super.onSuccess(result)
                myUserInfo = result
                adapter.myUserInfo = result
                showProgress()
                requestCommentsData()
            }

            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
                ToastUtils.showShort(status.message)
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        AppApplicationLike.removeShowLoadingInterface(this)
        AppApplicationLike.removePlayStatusListener(this)
    }

    override fun provideBroadcastActions(): Array<String> {
        return arrayOf("Broadcast_UPDATE_MOMENT_DETAIL_COMMENT",//更新评论详情评论
                "Broadcast_UPDATE_MOMENT_COMMENT_DETAIL",//更新评论列表某个评论
                "Broadcast_ADD_ALIAS_BLACK"
        )
    }

    override fun onReceiveBroadcast(action: String, intent: Intent) {
        when {
            "Broadcast_UPDATE_MOMENT_COMMENT_DETAIL".equals(action, ignoreCase = true) -> {
                if (intent.hasExtra("Broadcast_UPDATE_MOMENT_COMMENT_DETAIL")) {
                    // Copies the updated parent's like and reply counts into the cached header and
                    // the title. The first header row in the adapter is then updated and redrawn.
                    val entity = intent.getSerializableExtra("Broadcast_UPDATE_MOMENT_COMMENT_DETAIL") as MomentDetailComment
                    entity.setItemtype(235)
                    mMomentDetailComment?.praiseCount = entity.praiseCount
                    mMomentDetailComment?.replyCount = entity.replyCount
                    mSDKTitleBar?.setTitle(String.format("%s条回复", entity.replyCount))
                    val list = adapter.data as ArrayList<MomentDetailIDataInterface>
                    for (i in 0 until list.size) {
                        val item = list[i]
                        if (item.getItemType() == 235) {
                            (list[i] as MomentDetailComment).praiseCount = mMomentDetailComment?.praiseCount ?: 0
                            (list[i] as MomentDetailComment).replyCount = mMomentDetailComment?.replyCount ?: 0
                            adapter.notifyItemChanged(i)
                            break
                        }
                    }
                }
            }
            "Broadcast_UPDATE_MOMENT_DETAIL_COMMENT".equals(action, ignoreCase = true) -> {
                if (intent.hasExtra("Broadcast_UPDATE_MOMENT_DETAIL_COMMENT")) {
                    // When every page is already loaded, the new reply is appended locally.
                    // Otherwise requestCommentsData runs with the current cursor instead of
                    // appending.
                    when (offset) {
                        -1 -> {
                            val entity = intent.getSerializableExtra("Broadcast_UPDATE_MOMENT_DETAIL_COMMENT") as MomentDetailComment
                            entity.setItemtype(234)
                            adapter.addData(entity)
                            adapter.notifyDataSetChanged()

                        }
                        else -> {
                            requestCommentsData()
                        }
                    }
                }
            }
            "Broadcast_ADD_ALIAS_BLACK".equals(action, ignoreCase = true) -> {
                if (intent.hasExtra("Broadcast_ADD_ALIAS_BLACK_NAME")) {
                    var name = intent.getStringExtra("Broadcast_ADD_ALIAS_BLACK_NAME")
                    var black = intent.getBooleanExtra("Broadcast_ADD_ALIAS_BLACK", false)
                    // If the moment author's alias is blacklisted, this screen closes; otherwise
                    // every reply with that alias gets the new flag.
                    if (name == momentDetailItem.user.alias) {
                        momentDetailItem.user.black = black
                        if (black) {
                            finish()
                            return
                        }
                    }
                    // Every reply with that alias gets the new black flag and is redrawn.
                    for (index in 0 until adapter.data.size) {
                        if (adapter.getItemViewType(index) == 234) {
                            var comment = adapter.data[index] as MomentDetailComment
                            if (comment.user.isAlias() && comment.user.alias == name) {
                                comment.user.black = black
                                adapter.notifyItemChanged(index)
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

    override fun onRightClicked() {
        super.onRightClicked()
        // The menu opens only for the moment owner looking at someone else's parent comment, the
        // same rule initTitleBar uses to show the more icon.
        val comment = mMomentDetailComment
        val id: String? = comment?.user?.id
        val myId = myUserInfo?.id
        //判断父评论是不是自己的
        val isMyComment = if (id.isNotEmpty()) {
            // The viewer's id is turned into a string to compare with the user id; when the id is
            // empty, the server's self flag decides.
            id == java.lang.String.valueOf(myId)
        } else mMomentDetailComment?.user?.self ?: false
        if (!isMyComment) {
            //动态主人对父评论显示操作
            if (momentDetailItem.owner) {
                mMomentDetailComment?.let { showCommentMenu(it) }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_moment_detail_like -> {
                // The like is applied locally first: the selected state flips and the count moves
                // by one. Unliking with a count of 3 gives 2, while 1 or less gives 0. The bar is
                // redrawn, and a successful response then overwrites praised and praiseCount.
                ll_moment_detail_like.isSelected = !ll_moment_detail_like.isSelected
                mMomentDetailComment?.let {
                    it.praised = ll_moment_detail_like.isSelected
                }
                if (ll_moment_detail_like.isSelected) {
                    mMomentDetailComment?.let {
                        it.praiseCount = mMomentDetailComment?.praiseCount.run {
                            this?.plus(1) ?: 0
                        }
                    }
                } else {
                    if ((mMomentDetailComment?.praiseCount ?: 0) > 1) {
                        mMomentDetailComment?.let {
                            it.praiseCount = mMomentDetailComment?.praiseCount.run {
                                this?.minus(1) ?: 0
                            }
                        }
                    } else {
                        mMomentDetailComment?.let {
                            it.praiseCount = 0
                        }
                    }
                }
                //点赞
                refreshBottomBar()
                MomentComponent.getMomentController().praiseComment(
                        PutMomentCommentsPraiseParam(
                                mMomentDetailComment?.momentId,
                                mMomentDetailComment?.id,
                                mMomentDetailComment?.praised ?: false), object : ApiCallback<MomentDetailComment>() {
                    override fun onSuccess(result: MomentDetailComment?) {
                        super.onSuccess(result)
                        if (result != null) {
                            mMomentDetailComment?.let {
                                it.praised = result.praised
                            }
                            mMomentDetailComment?.let {
                                it.praiseCount = result.praiseCount
                            }
                            refreshBottomBar()
                        }
                    }

                    override fun onFailed(status: APIStatus) {
                        super.onFailed(status)
                        ToastUtils.showShort(status.message)
                    }
                })
            }
            R.id.ll_moment_detail_comment -> {
                // A reply to the parent uses the parent id as both source and target.
                mMomentDetailComment?.let {
                    openCommentActivity(
                            EnumCommentLevel.COMMENT_COMMENT,
                            it.momentId,
                            it.id,
                            it.id,
                            it.user.self,
                            it.user,
                            momentDetailItem.getCommentStatus(),
                            momentDetailItem.myAlias
                    )
                }
            }
            R.id.ll_moment_detail_comment_del -> {
                ConfirmDialog.showWithButton(getActivity(), "确定要删除评论吗？", "确定", Consumer<EnumConfirmDialogButton> {
                    when (it) {
                        EnumConfirmDialogButton.MIDDLE -> {
                            mMomentDetailComment?.let {
                                it.id?.let {
                                    // Deleting the parent uses the COMMENT_MOMENT level, so
                                    // requestDeleteComment closes this screen on success.
                                    requestDeleteComment(EnumCommentLevel.COMMENT_MOMENT, it)
                                }
                            }
                        }
                        else -> {
                        }
                    }
                })
            }
            else -> {
            }
        }
    }

    override fun onRefresh() {
        // Pull-to-refresh reloads from the first page.
        offset = 0
        time = 0L
        refreshComments()
    }

    override fun onPlayStatusChange(playStatus: EnumPlayStatus) {
        //处理语音。其他条目是处于正常语音不播放状态
        if (AppApplicationLike.playAudioUtil.hasFilePath()) {
            // When a file path source is set, the whole list is redrawn if any row is the one
            // playing. The header is matched as a file path source and replies as cache sources.
            var playingIndex = -1
            for (i in 0 until adapter.data.size) {
                var item = adapter.data[i]
                if (item.getItemType() == 235 && AppApplicationLike.playAudioUtil.isFilePathSource((item as SMomentCommentItemVO).id)) {
                    playingIndex = i
                    break
                } else if (item.getItemType() == 234 && AppApplicationLike.playAudioUtil.isCacheSource((item as SMomentCommentItemVO).id)) {
                    playingIndex = i
                    break
                }
            }
            if (playingIndex >= 0) {
                adapter.notifyDataSetChanged()
            }
            return
        }
        when (playStatus) {
            EnumPlayStatus.STOP -> {
                if (AppApplicationLike.playAudioUtil.isUrlSource(commentMainId)) {

                }
            }
            EnumPlayStatus.PLAYING -> {
                if (AppApplicationLike.isAudioPlaying() && AppApplicationLike.playAudioUtil.isUrlSource(commentMainId)) {

                }
            }
            else -> {
            }
        }
    }


    override fun showLoading() {
        // Loading start and end both redraw the list so voice rows show their current state.
        adapter.notifyDataSetChanged()
    }

    override fun hideLoading() {
        adapter.notifyDataSetChanged()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only reply rows react. Ownership is recomputed before replyToComment, which opens the
        // reply screen only for other users' replies.
        when (adapter.getItemViewType(position)) {
            234 -> {
                var entity = adapter.data[position] as MomentDetailComment
                replyCommentId = entity.id
                entity._isOwner = if (!TextUtils.isEmpty(entity.user.id)) {
                    myUserInfo!!.id.toString() == entity.user.id
                } else {
                    entity.user.self
                }
                replyToComment(entity, replyCommentId!!)
            }
        }
    }

    /**
     * A long press on a reply opens the action menu; returning true consumes the event.
     */
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        when (adapter.getItemViewType(position)) {
            234 -> {
                var entity = adapter.data[position] as MomentDetailComment
                replyCommentId = entity.id
                entity._isOwner = if (!TextUtils.isEmpty(entity.user.id)) {
                    myUserInfo!!.id.toString() == entity.user.id
                } else {
                    entity.user.self
                }
                showCommentActionMenu(entity, view)
            }
        }
        return true
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Child clicks are routed by row type: replies to handleReplyChildClick and the header to
        // handleHeaderChildClick.
        when (adapter.getItemViewType(position)) {
            234 -> {
                val commentAdapter = adapter as CommentDetailAdapter
                handleReplyChildClick(commentAdapter, view, position)
            }
            235 -> {
                val commentAdapter = adapter as CommentDetailAdapter
                handleHeaderChildClick(commentAdapter, view, position)
            }
        }
    }

    override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int): Boolean {
        return false
    }


    override fun onClickText(item: MomentDetailComment?) {
        replyToComment(item!!, item.id)
    }

    override fun onLongClickText(clickView: View?, item: MomentDetailComment?, momentId: Int, itemPosition: Int) {
        MomentHelper.showCopyPopup(clickView!!, item!!.comment, momentId, itemPosition)
    }

    /**
     * Puts the current mMomentDetailComment object into the first header row and redraws it, so
     * header changes such as the order label appear.
     */
    private fun updateHeaderItem() {
        val list = adapter.data
        for (i in 0 until list.size) {
            if (adapter.getItemViewType(i) == 235) {
                //这里其实是更新list到适配器
                list[i] = mMomentDetailComment
                adapter.notifyItemChanged(i)
                break
            }
        }
    }


    private fun handleHeaderChildClick(commentAdapter: CommentDetailAdapter, view: View, position: Int) {
        // Taps on the header's user fields log an analytics event chosen by the viewer's gender
        // and open the author's profile. The voice area toggles playback, and the order control
        // opens a sort dialog.
        var entity = commentAdapter.data[position] as MomentDetailComment
        when (view.id) {
            R.id.iv_moment_comment_avatar, R.id.tv_moment_comment_user_name
                , R.id.iv_moment_comment_alias, R.id.iv_moment_comment_authenticate
                , R.id.iv_moment_comment_user_gender, R.id.tv_moment_comment_user_info -> {
                if (myUserInfo!!.isFemale) {
                    AnalyticsEvents.trackEvent(getActivity(), AnalyticsEvents.FEMALE_VIEW_COMMENT_USER)
                } else {
                    AnalyticsEvents.trackEvent(getActivity(), AnalyticsEvents.MALE_VIEW_COMMENT_USER)
                }
                MomentNavigator.openUserProfile(getActivity() as Activity, entity.user, myUserInfo)
            }
            R.id.ll_moment_post_audio_audio -> {
                //处理语音
                if (AppApplicationLike.isAudioPlaying() && AppApplicationLike.playAudioUtil.isFilePathSource(entity.id)) {
                    // A tap on the header's own playing audio stops it only when no cache key is
                    // set; otherwise playback restarts from the url.
                    if (!AppApplicationLike.playAudioUtil.hasCacheKey()) {
                        AppApplicationLike.stopAudio()
                        return
                    }
                }
                AppApplicationLike.playAudioUtil.setUrlSource(momentDetailItem.id, entity.id)
                AppApplicationLike.playAudioUtil.play(entity.voiceComment.url)
            }
            R.id.tv_moment_detail_comment_order -> {
                //事件需要回调处理
                DialogUtils.showSimpleList(getActivity(),
                        arrayListOf("先看旧回复",
                                "先看新回复",
                                "按点赞数排序", "取消"
                        ), Consumer<String> {
                    // The first when maps the chosen label to an order key. The second reloads
                    // only for the three sort labels, so the cancel entry changes nothing.
                    when (it) {
                        "先看新回复" -> commentOrder = "new_first"
                        "先看旧回复" -> commentOrder = "old_first"
                        "按点赞数排序" -> commentOrder = "praise_first"
                    }
                    when (it) {
                        "先看新回复", "先看旧回复", "按点赞数排序" -> {
                            mMomentDetailComment?.let {
                                it._commentOrder = CommentOrderConstant.getReplyCommentOrderText(commentOrder)
                            }
                            updateHeaderItem()
                            refreshComments()
                        }
                    }
                })
            }
        }
    }

    private fun handleReplyChildClick(commentAdapter: CommentDetailAdapter, view: View, position: Int) {
        // Ownership is recomputed through user.isSelf before the tapped view decides between
        // profile, reply, like, audio or the fallback menu.
        val entity = commentAdapter.data[position] as MomentDetailComment
        replyCommentId = entity.id
        entity._isOwner = entity.user.isSelf(myUserInfo!!.id.toString())
        when (view.id) {
            R.id.civ_moment_comment_avatar, R.id.tv_moment_comment_user_name
                , R.id.iv_moment_comment_alias, R.id.iv_moment_comment_authenticate
            -> {
                MomentNavigator.openUserProfile(getActivity() as Activity, entity.user, myUserInfo)
            }
            R.id.tv_moment_comment_content -> {
                replyToComment(entity, replyCommentId!!)
            }
            R.id.tv_moment_comment_like -> {
                // Sends the opposite of the current praised state. The row changes only after the
                // server answers, using the returned values.
                MomentComponent.getMomentController().praiseComment(PutMomentCommentsPraiseParam(
                        entity.momentId,
                        replyCommentId,
                        !entity.praised),
                        object : ApiCallback<MomentDetailComment>() {
                            override fun onSuccess(result: MomentDetailComment?) {
                                super.onSuccess(result)
                                if (result != null) {
                                    entity.praised = result.praised
                                    entity.praiseCount = result.praiseCount
                                    commentAdapter.notifyItemChanged(position)
                                }
                            }

                            override fun onFailed(status: APIStatus) {
                                super.onFailed(status)
                                ToastUtils.showShort(status.message)
                            }
                        })
            }
            R.id.cl_recorder_length -> {
                // A tap on the playing reply stops it. Otherwise the cache source is keyed by
                // moment, parent and reply id before playback starts.
                if (AppApplicationLike.isAudioPlaying() && AppApplicationLike.playAudioUtil.isCacheSource(entity.id)) {
                    AppApplicationLike.stopAudio()
                    return
                }
                AppApplicationLike.playAudioUtil.setCacheSource(entity.momentId, entity.parentId, entity.id)
                AppApplicationLike.playAudioUtil.play(entity.voiceComment.url)
            }
            else -> {
                // Other taps give the owner a delete list and open the reply screen for everyone
                // else.
                if (entity._isOwner) {
                    DialogUtils.showSimpleList(getActivity(),
                            arrayListOf("删除评论",
                                    "取消"
                            ), Consumer<String> {
                        when (it) {
                            "删除评论" -> {
                                replyCommentId?.let {
                                    confirmDeleteComment(entity._isOwner, EnumCommentLevel.COMMENT_COMMENT, it)
                                }
                            }
                        }
                    })
                } else {
                    openCommentActivity(
                            EnumCommentLevel.REPLY_COMMENT_COMMENT,
                            momentDetailItem.id,
                            entity.parentId,
                            entity.id,
                            momentDetailItem.owner,
                            entity.user,
                            momentDetailItem.getCommentStatus(),
                            momentDetailItem.myAlias
                    )
                }
            }
        }
    }


    /**
     * 底部按钮选中状态
     */
    private fun refreshBottomBar() {
        // Nothing is drawn until the parent has loaded.
        val comment = mMomentDetailComment ?: return
        ll_moemnt_detail_bottom.visibility = View.VISIBLE
        // A liked parent always shows its count. An unliked one shows its count only when above 0,
        // otherwise a fixed label.
        if (comment.praised) {
            //已赞
            ll_moment_detail_like.isSelected = true
            //点赞数字
            tv_moment_detail_like.text = comment.praised.run { comment.praiseCount.toString() }
        } else {
            ll_moment_detail_like.isSelected = false
            //点赞数字
            if (comment.praiseCount > 0) {
                tv_moment_detail_like.text = comment.praised.run { comment.praiseCount.toString() }
            } else {
                tv_moment_detail_like.text = "赞"
            }
        }
        // The author of the parent sees delete instead of reply; others see a closed label when
        // the moment's comments are closed.
        if (comment.user.self || myUserInfo!!.id.toString() == comment.user.id) {
            //自己的评论
            ll_moment_detail_comment.visibility = View.GONE
            ll_moment_detail_comment_del.visibility = View.VISIBLE
        } else {
            if (momentDetailItem.commentClosed) {
                //主人已封禁
                tv_moment_detail_close.text = "回复已关闭"
                ll_moment_detail_comment.visibility = View.GONE
                ll_moment_detail_comment_close.visibility = View.VISIBLE
            } else {
                //还可以评论
                ll_moment_detail_comment.visibility = View.VISIBLE
                ll_moment_detail_comment_close.visibility = View.GONE
            }
        }
        //默认进来是文字评论
        ll_moment_detail_comment.isSelected = true
    }


    open fun refreshComments() {
        // Resets the cursor so requestCommentsData rebuilds the list from the first page.
        offset = 0
        time = 0L
        requestCommentsData()
    }

    open fun requestCommentsData() {
        // On offset 0 the parent becomes the header with the order label and this page as its
        // replys, the title and bar are refreshed, and the adapter is rebuilt. Other offsets
        // append. The response's cursor is then stored, and -1 closes load-more.
        MomentComponent.getMomentController().getCommentReplies(GetMomentCommentsReplysParam(
                momentDetailItem.id, commentMainId, offset, time, commentOrder
        ), object : ApiCallback<SMomentCommentVO>() {
            override fun onSuccess(result: SMomentCommentVO?) {
                super.onSuccess(result)
                if (result != null) {
                    for (item in result.comments!!) {
                        if (!TextUtils.isEmpty(item.user.id)) {
                            item._isOwner = myUserInfo!!.id.toString() == item.user.id
                        } else {
                            item._isOwner = item.user.self
                        }
                    }
                    if (offset == 0) {
                        mMomentDetailComment = result.parentComment
                        mMomentDetailComment?.let {
                            it._commentOrder = CommentOrderConstant.getReplyCommentOrderText(commentOrder)
                        }
                        mMomentDetailComment?.let {
                            it.setItemtype(235)
                        }
                        mMomentDetailComment?.let {
                            it.replys = result.comments
                        }
                        mMomentDetailComment?.let {
                            it.replyCount = result.count
                        }
                        initTitleBar(result)
                        mData.clear()
                        mMomentDetailComment?.let {
                            mData.add(it)
                        }
                        mData.addAll(result.comments!!)
                        // The viewer's alias for this moment is handed to the adapter before the
                        // rows are bound.
                        adapter.alias = momentDetailItem.myAlias
                        adapter.setNewData(mData)
                    } else {
                        adapter.addData(result.comments!! as Collection<MomentDetailIDataInterface>)
                    }
                    offset = result.nextPageOffset
                    time = result.time
                    if (offset == -1) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                } else {
                    adapter.loadMoreFail()
                }
            }

            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
                adapter.loadMoreFail()
            }

            override fun onFinish() {
                hideProgress()
                rv_refresh.isRefreshing = false
                // onFinish runs after onSuccess has already replaced offset with nextPageOffset,
                // so this check reads the updated value.
                if (!adapter.data.isEmpty() && offset == 0) {
                    rv_list.scrollToPosition(0)
                }
            }
        })
    }

    private fun confirmDeleteComment(isMine: Boolean, commentLevel: EnumCommentLevel, commentId: String) {
        // Goes straight to the request; no dialog is shown at this step.
        requestDeleteComment(commentLevel, commentId)
    }

    private fun requestDeleteComment(level: EnumCommentLevel, commentId: String) {
        showProgress()
        // On success the deleted id, and the parent when the server returns one, go out as a local
        // broadcast. Deleting a reply then reloads the list, while any other level closes the
        // screen.
        MomentComponent.getMomentController().deleteMomentComments(commentId, object : ApiCallback<DeleteMomentComments2200Result>() {
            override fun onSuccess(result: DeleteMomentComments2200Result?) {
                super.onSuccess(result)
                ToastUtils.showShort("已删除")
                //评论
                val intent = Intent("Broadcast_DEL_COMMENT")
                result?.parentComment?.let {
                    intent.putExtra("Broadcast_DEL_COMMENT_PARINT", it as Serializable)
                }
                intent.putExtra("Broadcast_DEL_COMMENT", commentId)
                LocalBroadcasts.sendIntent(intent)
                if (level == EnumCommentLevel.COMMENT_COMMENT) {
                    refreshComments()
                } else {
                    //关闭列表
                    finish()
                }
            }

            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
                ToastUtils.showShort(status.message)
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }

    //动态主人对父评论的操作菜单
    private fun showCommentMenu(entity: MomentDetailComment) {
        // The loop body runs once; the breaks only decide whether the shutup and report entries
        // are added. Delete is always offered, and the shutup and report entries only for a parent
        // the viewer did not write.
        if (momentDetailItem.owner) {
            var actionMenu = ArrayList<String>()
            actions@ do {
                actionMenu.add("删除评论")
                if (!entity._isOwner) {
                    actionMenu.add(if (entity.shutup) String.format("取消%s的评论限制", if (entity.user.isFemale) "她" else "他") else
                        String.format("禁止%s评论", if (entity.user.isFemale) "她" else "他"))
                    //动态主人对别人的评论
                    actionMenu.add("举报")
                    break@actions
                }
                break@actions
            } while (true)
            actionMenu.add("取消")
            DialogUtils.showSimpleList(getActivity(),
                    actionMenu, Consumer<String> {
                // Choices are matched by label text, so the labels built above and the cases here
                // must produce identical strings.
                when (it) {
                    "删除评论" -> {//动态发起人 或 评论者删除评论
                        mMomentDetailComment?.let {
                            confirmDeleteComment(it._isOwner, EnumCommentLevel.COMMENT_MOMENT, it.id)
                        }
                    }
                    // Both shutup labels are rebuilt with the same pronoun rule, so either form
                    // matches.
                    String.format("取消%s的评论限制", if (entity.user.isFemale) "她" else "他"), String.format("禁止%s评论", if (entity.user.isFemale) "她" else "他") -> {//禁言
                        showProgress()
                        shutupComment(momentDetailItem, entity)
                    }
                    "举报" -> {
                        ConfirmDialog.show(getActivity(),
                                "将举报这条评论，你确定吗？", Consumer<EnumConfirmDialogButton> {
                            when (it) {
                                EnumConfirmDialogButton.MIDDLE -> {
                                    showProgress()
                                    // The report goes out under the comment_illegal reason with
                                    // the author's id and the comment id.
                                    UserModule.sharedController().submitComplaint(null, "comment_illegal", "",
                                            entity.user.id, "", entity.id, "", object : ApiCallback<CommonResult>() {
                                        override fun onSuccess(result: CommonResult?) {
                                            super.onSuccess(result)
                                            ToastUtils.showShort("感谢你的举报，我们会认真核实情况，维护MAPLE的社交环境。")
                                        }

                                        override fun onFailed(status: APIStatus) {
                                            super.onFailed(status)
                                            ToastUtils.showShort(status.message)
                                        }

                                        override fun onFinish() {
                                            super.onFinish()
                                            hideProgress()
                                        }
                                    })
                                }
                                else -> {
                                }
                            }
                        })
                    }
                }
            })
        }
    }


    private fun replyToComment(clickCommentItem: MomentDetailComment, commentId: String) {
        // Replies to one's own comment are ignored. Others open the reply screen with the parent
        // as source and the clicked reply as target.
        if (!clickCommentItem._isOwner) {
            mMomentDetailComment?.let {
                openCommentActivity(
                        EnumCommentLevel.REPLY_COMMENT_COMMENT,
                        it.momentId,
                        it.id,
                        commentId,
                        momentDetailItem.owner,
                        clickCommentItem.user,
                        momentDetailItem.getCommentStatus(),
                        momentDetailItem.myAlias
                )
            }
        }
    }

    /**
     * 长按显示弹框，复制/删除/举报
     */
    private fun showCommentActionMenu(entity: MomentDetailComment, anchor: View) {
        //这个 > 封号受限当评论
        if (entity.unfriendly) {
            // Comments flagged unfriendly get no menu.
            return
        }

        // The menu is built from the viewer's relation to the moment, the parent and this reply.
        // Delete goes to the moment owner, the parent's author or the reply's author. Copy appears
        // only for text replies. Shutup appears only when the viewer owns the moment or the
        // parent.
        var actionMenu = ArrayList<String>()
        if (!entity._isOwner) {
            actionMenu.add("回复评论")
        }
        //动态主人的评论
        if (momentDetailItem.owner) {
            actionMenu.add("删除评论")
        } else if ((mMomentDetailComment?._isOwner
                        ?: false) || entity._isOwner) {
            //评论者删除评论
            actionMenu.add("删除评论")
        }
        //非语音类型的  都可以复制
        if (entity.getCommentType() == EnumCommentType.WORDS) {
            actionMenu.add("复制")
        }
        if (!entity._isOwner) {
            if (momentDetailItem.owner || (mMomentDetailComment?._isOwner ?: false)) {
                //动态主人对别人的评论
                actionMenu.add(if (entity.shutup) String.format("取消%s的评论限制", if (entity.user.isFemale) "她" else "他") else
                    String.format("禁止%s评论", if (entity.user.isFemale) "她" else "他"))
            }
            //动态主人对别人的评论
            actionMenu.add("举报")
        }
        // The popup is placed at the raw touch point recorded by the list's touch listener.
        SelectPopup(getActivity() as Activity,
                actionMenu) {
            when (it) {
                "回复评论" -> {
                    mMomentDetailComment?.let {
                        openCommentActivity(
                                EnumCommentLevel.REPLY_COMMENT_COMMENT,
                                it.momentId,
                                it.id,
                                entity.id,
                                momentDetailItem.owner,
                                entity.user,
                                momentDetailItem.getCommentStatus(),
                                momentDetailItem.myAlias
                        )
                    }
                }
                "删除评论" -> {//动态发起人 或 评论者删除评论
                    // Deleting a reply uses the COMMENT_COMMENT level, so the list reloads
                    // afterwards.
                    confirmDeleteComment(entity._isOwner, EnumCommentLevel.COMMENT_COMMENT, entity.id)
                }
                (if (entity.shutup) String.format("取消%s的评论限制", if (entity.user.isFemale) "她" else "他") else
                    String.format("禁止%s评论", if (entity.user.isFemale) "她" else "他")) -> {//禁言
                    showProgress()
                    shutupComment(momentDetailItem, entity)
                }
                "复制" -> {
                    MomentHelper.copyToClipboard(Objects.requireNonNull(getActivity()), entity.comment)
                }
                "举报" -> {
                    ConfirmDialog.show(getActivity(),
                            "将举报这条评论，你确定吗？", Consumer<EnumConfirmDialogButton> {
                        when (it) {
                            EnumConfirmDialogButton.MIDDLE -> {
                                showProgress()
                                UserModule.sharedController().submitComplaint(null, "comment_illegal", "",
                                        entity.user.id, "", entity.id, "", object : ApiCallback<CommonResult>() {
                                    override fun onSuccess(result: CommonResult?) {
                                        super.onSuccess(result)
                                        ToastUtils.showShort("感谢你的举报，我们会认真核实情况，维护MAPLE的社交环境。")
                                    }

                                    override fun onFailed(status: APIStatus) {
                                        super.onFailed(status)
                                        ToastUtils.showShort(status.message)
                                    }

                                    override fun onFinish() {
                                        super.onFinish()
                                        hideProgress()
                                    }
                                })
                            }
                            else -> {
                            }
                        }
                    })
                }
            }
        }.showAt(anchor, touchX, touchY)
    }

    private fun openCommentActivity(level: EnumCommentLevel, momentId: String, srcId: String, dstId: String, isMoment: Boolean, aliasVO: UserBrief, status: EnumMomentCommentStatus,
                                    myAlias: SAliasVO?) {
        // The moment owner flag is copied into the param only when it is true; otherwise the param
        // keeps its own default.
        var commentParam = MomentCommentActivityParam(5, null, level, momentId, srcId, dstId, isMoment, aliasVO, status,
                myAlias)
        if (momentDetailItem.owner) {
            commentParam.isMomentOwner = momentDetailItem.owner
        }
        MomentComponent.getMomentFlow().openCommentScreen(getActivity() as Activity, commentParam)
    }


    fun initTitleBar(item: SMomentCommentVO) {
        //标题
        mSDKTitleBar?.setTitle(String.format("%s条回复", item.count))
        val comment = mMomentDetailComment
        var id: String? = comment?.user?.id
        var myId = myUserInfo?.id
        //判断父评论是不是自己的
        var isMyComment = if (id.isNotEmpty()) {
            id == java.lang.String.valueOf(myId)
        } else mMomentDetailComment?.user?.self ?: false
        if (!isMyComment) {
            //动态主人对父评论显示操作
            if (momentDetailItem.owner) {
                mSDKTitleBar?.setRightLabel("", ContextCompat.getDrawable(getActivity(), R.mipmap.ic_more), 1)
            }
        }
        refreshBottomBar()
    }


    ////////////////////////////多处调用公用函数///////////////////////////////////

    private fun shutupComment(momentDetailItem: SMomentItemVO, commentItem: SMomentCommentItemVO) {
        // Targets the author by alias when the account is an alias, otherwise by user id, and asks
        // for the opposite of the current shutup flag. On success the new flag is written into the
        // cached parent and into every reply in its replys list from the same alias or user.
        val param = PutMomentCommentShutup2Param(momentDetailItem.id)
        if (commentItem.user.isAlias()) {
            param.alias = commentItem.user.alias
        } else {
            param.userId = commentItem.user.id.toString() + ""
        }
        param.shutup = !commentItem.shutup
        MomentComponent.getMomentController().setCommentShutup(param, object : ApiCallback<CommonResult>() {
            override fun onSuccess(result: CommonResult?) {
                super.onSuccess(result)
                // The toast reads commentItem.shutup before any local flag is changed, so it
                // describes the new state.
                ToastUtils.showShort(if (!commentItem.shutup)
                    String.format("已禁止%s在这条显摆下评论", if (commentItem.user.isFemale) "她" else "他") else
                    String.format("已取消%s的评论限制", if (commentItem.user.isFemale) "她" else "他"))
                //修改本地缓存
                if (commentItem.user.id == mMomentDetailComment?.user?.id || commentItem.user.alias == mMomentDetailComment?.user?.alias) {
                    // The parent gets the flag when its author matches by id or alias.
                    if (mMomentDetailComment != null) {
                        mMomentDetailComment?.shutup = param.shutup
                    }
                }
                if (mMomentDetailComment != null && mMomentDetailComment?.replys != null)
                    for (item in mMomentDetailComment?.replys!!) {
                        if (commentItem.user.isAlias()) {
                            if (item.user.alias == commentItem.user.alias) {
                                item.shutup = param.shutup
                            }
                        } else {
                            if (item.user.id == commentItem.user.id) {
                                item.shutup = param.shutup
                            }
                        }
                    }
            }

            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
                ToastUtils.showShort(status.message)
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }

    class PraiseUpdateCallback(private val comment: MomentDetailComment, private val adapter: CommentDetailAdapter, private val position: Int) : ApiCallback<MomentDetailComment>() {
        /**
         * Writes the server's praised state and count into the given comment, stores it back at
         * position and redraws that row.
         */
        override fun onSuccess(result: MomentDetailComment?) {
            super.onSuccess(result)
            if (result != null) {
                comment.praised = result.praised
                comment.praiseCount = result.praiseCount
                adapter.data[position] = comment
                adapter.notifyItemChanged(position)
            }
        }

        override fun onFailed(status: APIStatus) {
            super.onFailed(status)
            ToastUtils.showShort(status.message)
        }
    }
}
