/*
 * Shows one moment with its paged comments in a single list, with a bottom bar for praising,
 * commenting and wearing or removing an alias. Rows whose view type is 0 are cast to
 * MomentDetailItem and rows of type 234 to MomentDetailComment, and dataList keeps the moment
 * first. initData loads the current user first, then reloadComments resets paging and loadComments
 * fetches a page. On the first page, applyMomentResult stores the moment and redraws the header,
 * and later pages are appended. Broadcasts, menu callbacks and audio status changes patch the
 * shared moment, currentUser and adapter rows in place and then redraw them. currentUser must be
 * set before any comment request, because loadComments reads it.
 */
package club.brivoza.app.moment.ui.activity

import club.brivoza.app.moment.MomentComponent
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import club.brivoza.app.AppApplicationLike
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.common.AnalyticsEvents
import club.brivoza.app.common.Constants
import club.brivoza.app.common.deletedialog.DeleteDialog
import club.brivoza.app.common.ui.LoadMoreEndView
import club.brivoza.app.config.model.entity.EnumMomentCommentStatus
import club.brivoza.app.moment.MomentApi
import club.brivoza.app.moment.MomentController
import club.brivoza.app.moment.MomentDetailIDataInterface
import club.brivoza.app.moment.MomentNavigator
import club.brivoza.app.moment.model.entity.BCMomentPhotoFire
import club.brivoza.app.moment.model.entity.EnumCommentLevel
import club.brivoza.app.moment.model.entity.MomentCommentActivityParam
import club.brivoza.app.moment.model.entity.MomentDetailComment
import club.brivoza.app.moment.model.entity.MomentDetailItem
import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.moment.model.entity.SMomentCommentItemVO
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.model.entity.UserBrief
import club.brivoza.app.moment.model.menum.CommentOrderConstant
import club.brivoza.app.moment.model.request.GetMomentAliasGetParam
import club.brivoza.app.moment.model.request.CMomentAliasChatVO
import club.brivoza.app.moment.model.request.PutMomentCommentShutup2Param
import club.brivoza.app.moment.model.request.PutMomentCommentsPraiseParam
import club.brivoza.app.moment.model.result.DeleteMomentComments2200Result
import club.brivoza.app.moment.model.result.SMomentCommentVO
import club.brivoza.app.moment.sweetgate.SweetGateDialogs
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.moment.ui.adapter.MomentDetailAdapter
import club.brivoza.app.nim.NimComponents
import club.brivoza.app.user.UserController
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.ui.activity.ComplaintsActivity
import club.brivoza.app.user.UserNavigator
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.model.entity.SMySweetVO
import club.brivoza.app.user.ui.identity.IdentityDialogs
import club.brivoza.app.utils.ConfirmDialogs
import com.ch.chui.dialog.EnumConfirmDialogButton
import club.brivoza.app.utils.SelectListDialog
import club.brivoza.app.utils.SpUtil
import club.brivoza.app.utils.audio.AudioPlayer
import club.brivoza.app.utils.audio.EnumPlayStatus

import com.ch.base.LocalBroadcastHelper
import com.ch.base.net.ApiCallback
import com.ch.base.net.ApiResponse
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.functions.Consumer

import java.io.Serializable
import java.util.ArrayList

/**
 * The activity acts as its own pull-to-refresh, click, adapter item, adapter child, detail-row and
 * audio-status listener, so every callback reads and writes the same moment, currentUser and
 * adapter state.
 */
open class MomentDetailActivity : AppBaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener, MomentDetailAdapter.MomentDetailListener, AudioPlayer.PlayStatusListener,
    BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Holds the stored "SP_NOTIP_FAKE" preference, which is read again on each alias-button click.
     * When it is true, the alias confirmation dialog is skipped and wearAlias runs at once.
     * onActivityResult stores true when the dialog comes back with IS_CHECKED set.
     */
    internal var noTipFake: Boolean = false

    /**
     * Intent extra keys and request codes. onActivityResult handles the two request codes and
     * passes any other code to super.
     */
    companion object {
        private const val COMMENT_ENTITY = "COMMENT_ENTITY"
        private const val SHOW_FROM_GROUP = "SHOW_FROM_GROUP"
        private const val SHOW_LOCATION = "SHOW_LOCATION"
        private const val SHOW_ALIAS_REQUEST_CODE = 7779
        private const val SHOW_ALIAS_TAKE_OFF_REQUEST_CODE = 7780

        @JvmStatic
        fun start(activity: Activity, id: String?, showFromGroup: Boolean, showLocation: Boolean) {
            val intent = Intent(activity, MomentDetailActivity::class.java)
            intent.putExtra(COMMENT_ENTITY, id)
            intent.putExtra(SHOW_FROM_GROUP, showFromGroup)
            intent.putExtra(SHOW_LOCATION, showLocation)
            activity.startActivity(intent)
        }
    }

    lateinit var adapter: MomentDetailAdapter
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    /**
     * Offset of the next comment page to request. It is 0 for the first page and otherwise the
     * value of vo.nextPageOffset from the last response; -1 means no more pages.
     * onLoadMoreRequested only requests when it is 0 or more.
     */
    var pageOffset: Int = 0
    /**
     * Server time returned with the last page and sent back with the next request. It is reset to
     * 0 together with pageOffset whenever the list reloads from the start.
     */
    var pageTime: Long = 0
    var momentId: String? = null
    lateinit var currentUser: BaseUserVO
    /**
     * Null until the first page returns a moment. onClick and onRightClicked return early while it
     * is null, and refreshHeader hides the bar buttons.
     */
    var moment: MomentDetailItem? = null
    /**
     * Holds only the most recently loaded page of comments, not all of them.
     */
    var comments: ArrayList<MomentDetailComment>? = null
    /**
     * Backing list handed to adapter.setNewData. The moment sits at index 0, followed by the
     * comments in load order.
     */
    var dataList: java.util.ArrayList<MomentDetailIDataInterface> = java.util.ArrayList()
    internal lateinit var audioStatusListener: AudioPlayer.PlayStatusListener
    internal lateinit var audioPlayListener: AudioPlayer.PlayStatusListener
    internal lateinit var audioProgressListener: AudioPlayer.PlayStatusListener
    var praiseLayout: LinearLayout? = null
    var commentLayout: LinearLayout? = null
    var aliasLayout: LinearLayout? = null
    var praiseCountText: TextView? = null
    var commentStatusText: TextView? = null
    lateinit var fakeIdText: TextView
    lateinit var closedCommentLayout: LinearLayout
    lateinit var bottomBar: LinearLayout
    /**
     * One of "old_first", "new_first" or "praise_first", set from the order dialog. It is sent
     * with every comment request and turned into the moment's _commentOrder label.
     */
    var commentOrder: String = "old_first"
    /**
     * Bumped by every loadComments call. Each callback compares it with the value it captured and
     * ignores stale replies. Example: a page request gets sequence 3, the user then picks a new
     * order and sequence 4 is sent, so a late reply for 3 is dropped.
     */
    private var commentRequestSeq = 0


    /**
     * Binds the bottom bar views and the list, and wires load-more and the empty view.
     * initListener and initData depend on these bindings.
     */
    override fun initView(savedInstanceState: Bundle?) {
        praiseLayout = findViewById<View>(R.id.ll_moment_praise) as LinearLayout
        commentLayout = findViewById<View>(R.id.ll_moment_comment) as LinearLayout
        aliasLayout = findViewById<View>(R.id.ll_moment_fake_id) as LinearLayout
        praiseCountText = findViewById<View>(R.id.tv_moment_praise) as TextView
        commentStatusText = findViewById<View>(R.id.tv_moment_comment) as TextView
        fakeIdText = findViewById(R.id.tv_moment_detail_fake_id)
        closedCommentLayout = findViewById(R.id.ll_moment_detail_closed_comment)
        bottomBar = findViewById(R.id.ll_moment_detail_bottom)
        // Selected is the bar's starting state here; refreshHeader sets it again once a moment is
        // loaded.
        commentLayout!!.isSelected = true
        adapter = MomentDetailAdapter(this)
        swipeRefresh = mRootView.findViewById<View>(R.id.rv_refresh) as SwipeRefreshLayout
        swipeRefresh.setColorSchemeResources(R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4)
        swipeRefresh.setOnRefreshListener(this)
        recyclerView = mRootView.findViewById<View>(R.id.rv_list) as RecyclerView
        (recyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.setLoadMoreView(LoadMoreEndView())
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // A non-negative offset means the server reported more pages, so the next one is
                // fetched. -1 ends loading.
                if (pageOffset >= 0) {
                    loadComments()
                } else {
                    adapter.loadMoreEnd()
                }
            }
        }, recyclerView)
        // The empty view is attached but kept off, so it only appears after loadComments finds no
        // moment or an empty list and calls isUseEmpty(true).
        adapter.setEmptyView(createEmptyView())
        adapter.isUseEmpty(false)
        adapter.notifyDataSetChanged()
    }

    /**
     * Routes list clicks to onItemClick and onItemChildClick, and bar clicks to onClick, then
     * registers with the shared audio player.
     */
    override fun initListener() {
        adapter.setOnItemClickListener(this)
        adapter.setOnItemChildClickListener(this)
        praiseLayout!!.setOnClickListener(this)
        commentLayout!!.setOnClickListener(this)
        aliasLayout!!.setOnClickListener(this)
        // The same activity is held in the first two fields and registered with the shared player.
        // Callbacks arrive for every clip it plays, not just this moment's.
        audioStatusListener = this
        audioPlayListener = this
        // Start (PLAYING) and stop (any other status) redraw the list.
        audioProgressListener = object : AudioPlayer.PlayStatusListener {
            override fun onPlayStatusChange(status: EnumPlayStatus) {
                if (status == EnumPlayStatus.PLAYING) onPlayStarting() else onPlayStopped()
            }
        }
        // The progress listener is added first, then the activity itself twice through its two
        // fields.
        AppApplicationLike.playAudioUtil.addStatusListener(audioProgressListener)
        AppApplicationLike.playAudioUtil.addStatusListener(audioPlayListener)
        AppApplicationLike.playAudioUtil.addStatusListener(audioStatusListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Takes this screen off the shared player's status callbacks that initListener added.
        AppApplicationLike.removePlayStatusListener(audioProgressListener)
        AppApplicationLike.removePlayStatusListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The right title-bar button shows a more icon. Its click goes to onRightClicked, which
        // opens the moment menu.
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setRightLabel("", resources.getDrawable(R.mipmap.ic_more), 1)
        }
        momentId = intent.getStringExtra(COMMENT_ENTITY)
        // finish does not return, so an empty id returns right after it.
        if (TextUtils.isEmpty(momentId)) {
            ToastUtils.showShort("参数错误，请重试")
            finish()
            return
        }
        // Both flags are handed to the adapter to control its display of the group line and the
        // distance.
        adapter.showGroup = intent.getBooleanExtra(SHOW_FROM_GROUP, false)
        adapter.showDistance = intent.getBooleanExtra(SHOW_LOCATION, false)
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("显摆详情")
        }
        // This progress indicator is hidden in loadComments.onFinish after the first page, or when
        // a stale check returns early there.
        showProgress()
        // The user is fetched before any comment request, because loadComments compares comment
        // authors with currentUser. If this fails, a toast shows the error and the screen closes.
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess2(baseUserVO: BaseUserVO?) {
                super.onSuccess2(baseUserVO)
                // Assigning the lateinit field here is what makes later currentUser reads valid.
                currentUser = baseUserVO!!
                adapter.currentUser = currentUser
                reloadComments()
            }

            override fun onError(b: ApiResponse) {
                super.onError(b)
                ToastUtils.showShort(b.message)
                finish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only a RESULT_OK reply that carries IS_CHECKED wears an alias. A checked box also
            // stores the no-tip preference, so later alias clicks skip the dialog. Any other reply
            // for this code does nothing.
            SHOW_ALIAS_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("IS_CHECKED")) {
                if (data.getBooleanExtra("IS_CHECKED", false)) {
                    SpUtil.put("SP_NOTIP_FAKE", true)
                }
                wearAlias()
                return
            }
            // Any other result code from the take-off dialog leaves the alias as it is.
            SHOW_ALIAS_TAKE_OFF_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                // A changed 允许马甲私聊 switch comes back as ALLOW_CHAT_ALIAS: it is sent, and only myAlias copied back
                if (ShowAliasDialogActivity.ALLOW_CHAT_ALIAS == data?.action) {
                    val param = CMomentAliasChatVO(data.getBooleanExtra(ShowAliasDialogActivity.ALLOW_CHAT_ALIAS, false), momentId!!)
                    MomentComponent.getMomentController().updateAliasChat(param, object : ApiCallback<MomentDetailItem>() {
                        override fun onSuccess2(item: MomentDetailItem?) {
                            if (item != null) moment!!.myAlias = item.myAlias
                        }

                        override fun onError(b: ApiResponse) {
                            ToastUtils.showShort(b.message)
                        }
                    })
                    return
                }
                // The warning differs by role. The owner is told the moment will show them as
                // author; other users are told that all their comments here will show their real
                // account.
                val tipStr = if (moment!!.owner) {
                    "脱掉马甲后，大家都会看到这条显摆的作者是你哦，确定吗？"
                } else {
                    "脱掉马甲后，你在这条显摆中的所有评论都会显示你的真实账号，确定吗？"
                }
                ConfirmDialogs.showTwoButtons(this, "提示", tipStr, "取消",
                        "确定脱马甲") { action ->
                    when (action) {
                        EnumConfirmDialogButton.RIGHT -> {
                            // On confirm the alias is deleted. On success the returned item is
                            // broadcast as UPDATE_ALIAS so other screens update, and onRefresh
                            // reloads the first page. The progress indicator is hidden in onFinish
                            // whether or not the call succeeded.
                            showProgress()
                            MomentComponent.getMomentController()
                            val param = GetMomentAliasGetParam(momentId)
                            MomentComponent.getMomentManager()
                            MomentComponent.getMomentManager().deleteAlias(param, object : ApiCallback<MomentDetailItem>() {
                                override fun onSuccess2(item: MomentDetailItem?) {
                                    super.onSuccess2(item)
                                    ToastUtils.showShort("成功脱掉马甲")
                                    val intent = Intent(Constants.BroadcastActions.UPDATE_ALIAS)
                                    intent.putExtra(Constants.BroadcastActions.UPDATE_ALIAS, item)
                                    LocalBroadcastHelper.sendIntent(intent)
                                    onRefresh()
                                }

                                override fun onError(b: ApiResponse) {
                                    super.onError(b)
                                    ToastUtils.showShort(b.message)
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
                }
                return
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Actions this screen listens for. One with no branch of its own in onReceiveBroadcast, such
     * as UPDATE_MOMENT_LIST_COMMENT, reaches the final else and goes to super.
     */
    override fun provideBroadcastActions(): Array<String> {
        return arrayOf(Constants.BroadcastActions.MOMENT_PHOTO_FIRE,
                Constants.BroadcastActions.MOMENT_UPDATE_FROM_LIST,
                Constants.BroadcastActions.MOMENT_VIDEO_FIRE,
                Constants.BroadcastActions.UPDATE_MEMO_LIST,
                Constants.BroadcastActions.UPDATE_SWEET,
                Constants.BroadcastActions.UPDATE_MOMENT_LIST_COMMENT,
                Constants.BroadcastActions.UPDATE_MOMENT_COMMENT_DETAIL,
                Constants.BroadcastActions.UPDATE_MOMENT_DETAIL_COMMENT,
                Constants.BroadcastActions.DEL_COMMENT,
                Constants.BroadcastActions.UPDATE_SHUT_UP,
                Constants.BroadcastActions.UPDATE_MOMENT)
    }

    /**
     * Matches the action case-insensitively and updates rows in place. Each handled branch
     * returns. A branch whose expected extra is missing ends without calling super.
     */
    override fun onReceiveBroadcast(action: String, data: Intent) {
        if (Constants.BroadcastActions.MOMENT_PHOTO_FIRE.equals(action, ignoreCase = true)) {
            if (data.hasExtra(Constants.BroadcastActions.MOMENT_PHOTO_FIRE)) {
                // The fire event is applied to the current moment, and then the moment row and the
                // bar are redrawn.
                val fire = data.getSerializableExtra(Constants.BroadcastActions.MOMENT_PHOTO_FIRE) as BCMomentPhotoFire?
                if (fire != null) {
                    moment!!.firePic(fire)
                    refreshMomentItem()
                }
                return
            }
        } else if (Constants.BroadcastActions.MOMENT_UPDATE_FROM_LIST.equals(action, ignoreCase = true)) {
            if (data.hasExtra(Constants.BroadcastActions.MOMENT_UPDATE_FROM_LIST)) {
                // Only a broadcast for this same moment id reloads the first page with a progress
                // indicator. Other moments are ignored.
                val moment = data.getSerializableExtra(Constants.BroadcastActions.MOMENT_UPDATE_FROM_LIST) as SMomentItemVO?
                if (moment!!.id == momentId) {
                    showProgress()
                    pageOffset = 0
                    pageTime = 0
                    reloadComments()
                }
                return
            }
        } else if (Constants.BroadcastActions.MOMENT_VIDEO_FIRE.equals(action, ignoreCase = true)) {
            if (data.hasExtra(Constants.BroadcastActions.MOMENT_VIDEO_FIRE)) {
                val item = data.getSerializableExtra(Constants.BroadcastActions.MOMENT_VIDEO_FIRE) as SMomentItemVO?
                if (item!!.id == momentId) {
                    // The broadcast item replaces the moment, so the moment row is replaced with
                    // it by refreshMomentItem.
                    moment = item as MomentDetailItem?
                    refreshMomentItem()
                }
                return
            }
        } else if (Constants.BroadcastActions.UPDATE_MEMO_LIST.equals(action, ignoreCase = true)) {
            // Nothing is read from the intent; the moment row and bar are just redrawn.
            refreshMomentItem()
            return
        } else if (Constants.BroadcastActions.UPDATE_SWEET.equals(action, ignoreCase = true)) {
            showProgress()
            // Fetches the user's current sweet value into currentUser.sweet, with a progress
            // indicator that is hidden when the call finishes.
            UserModule.sharedController().queryMySweet(object : ApiCallback<SMySweetVO>() {
                override fun onSuccess2(sMySweetVO: SMySweetVO?) {
                    super.onSuccess2(sMySweetVO)
                    currentUser!!.sweet = sMySweetVO!!.mySweet
                }

                override fun onError(b: ApiResponse) {
                    super.onError(b)
                    ToastUtils.showShort(b.message)
                }

                override fun onFinish() {
                    super.onFinish()
                    hideProgress()
                }
            })
            return
        } else if (Constants.BroadcastActions.UPDATE_MOMENT_COMMENT_DETAIL.equals(action, ignoreCase = true)) {
            if (data.hasExtra(Constants.BroadcastActions.UPDATE_MOMENT_COMMENT_DETAIL)) {
                val momentDetailComment = data.getSerializableExtra(Constants.BroadcastActions.UPDATE_MOMENT_COMMENT_DETAIL) as MomentDetailComment?
                if (momentDetailComment != null) {
                    // A matching comment row takes the new replies and reply count, and the break
                    // ends the whole scan. A match inside the moment row's godComments replaces
                    // that entry, but its break only leaves the inner loop.
                    for (i in adapter.data.indices) {
                        if (adapter.getItemViewType(i) == 234) {
                            val item = adapter.data[i] as MomentDetailComment
                            if (item.id == momentDetailComment.id) {
                                item.replys = momentDetailComment.replys
                                item.replyCount = momentDetailComment.replyCount
                                adapter.notifyItemChanged(i)
                                break
                            }
                        }
                        if (adapter.getItemViewType(i) == 0) {
                            val originMoment = adapter.data[i] as MomentDetailItem
                            if (originMoment.godComments != null) {
                                for (j in 0 until originMoment.godComments!!.size) {
                                    if (originMoment.godComments!![j]!!.id == momentDetailComment.id) {
                                        originMoment.godComments!![j] = momentDetailComment
                                        adapter.notifyItemChanged(i)
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
                return
            }
        } else if (Constants.BroadcastActions.UPDATE_MOMENT_DETAIL_COMMENT.equals(action, ignoreCase = true)) {
            if (data.hasExtra(Constants.BroadcastActions.UPDATE_MOMENT_DETAIL_COMMENT)) {
                val momentDetailComment = data.getSerializableExtra(Constants.BroadcastActions.UPDATE_MOMENT_DETAIL_COMMENT) as MomentDetailComment?
                if (momentDetailComment != null && "comment" == momentDetailComment.replyType) {
                    moment!!.commentCount += 1
                    refreshMomentItem()
                }
                // While more pages remain, the next page is fetched and merged by loadComments.
                // Once every page is loaded (offset -1), the new top-level comment is appended
                // directly instead.
                if (pageOffset != -1) {
                    loadComments()
                } else {
                    if (momentDetailComment != null && "comment" == momentDetailComment.replyType) {
                        adapter.addData(momentDetailComment)
                    }
                }
                return
            }
        } else if (Constants.BroadcastActions.DEL_COMMENT.equals(action, ignoreCase = true)) {
            if (data.hasExtra(Constants.BroadcastActions.DEL_COMMENT)) {
                // A parent extra means a reply was deleted. The parent's replyCount and replys are
                // copied into every matching comment row and every matching god comment, and each
                // of those rows is redrawn.
                if (data.hasExtra(Constants.BroadcastActions.DEL_COMMENT_PARENT)) {
                    val parent = data.getSerializableExtra(Constants.BroadcastActions.DEL_COMMENT_PARENT) as MomentDetailComment
                    for (i in adapter.data.indices) {
                        if (adapter.getItemViewType(i) == 234) {
                            if ((adapter.data[i] as MomentDetailComment).id == parent.id) {
                                (adapter.data[i] as MomentDetailComment).replyCount = parent.replyCount
                                (adapter.data[i] as MomentDetailComment).replys = parent.replys
                                adapter.notifyItemChanged(i)
                            }
                        }
                        if (adapter.getItemViewType(i) == 0) {
                            if ((adapter.data[i] as MomentDetailItem).godComments != null) {
                                for (j in 0 until (adapter.data[i] as MomentDetailItem).godComments!!.size) {
                                    if ((adapter.data[i] as MomentDetailItem).godComments!![j]!!.id == parent.id) {
                                        (adapter.data[i] as MomentDetailItem).godComments!![j] = parent
                                        adapter.notifyItemChanged(i)
                                    }
                                }
                            }
                        }
                    }
                    return
                } else {
                    // Without a parent extra, a top-level comment was deleted. The row with that id
                    // is removed from the list, and only then is the moment's commentCount decreased.
                    val commentId = data.getStringExtra(Constants.BroadcastActions.DEL_COMMENT)
                    var i = 0
                    while (i < adapter.data.size) {
                        if (adapter.getItemViewType(i) == 234) {
                            if ((adapter.data[i] as MomentDetailComment).id == commentId) {
                                adapter.data.removeAt(i)
                                moment?.let { it.commentCount -= 1 }
                                adapter.notifyDataSetChanged()
                            }
                        }
                        i++
                    }
                }
                return
            }
        } else if (Constants.BroadcastActions.UPDATE_MOMENT.equals(action, ignoreCase = true)) {
            // a vote shown or cast (VoteClickLambda): the moment's row takes its new vote
            MomentHelper.handleMomentUpdate(action, data, adapter)
            return
        } else if (Constants.BroadcastActions.UPDATE_SHUT_UP.equals(action, ignoreCase = true)) {
            if (data.hasExtra(Constants.BroadcastActions.UPDATE_SHUT_UP)) {
                val param = data.getSerializableExtra(Constants.BroadcastActions.UPDATE_SHUT_UP) as PutMomentCommentShutup2Param?
                if (param != null) {
                    for (i in adapter.data.indices) {
                        // Only rows that are comments and have a user are considered. The moment
                        // row fails the safe cast and is skipped.
                        if ((adapter.data[i] as? MomentDetailComment)?.user != null) {
                            val comment = adapter.data[i] as MomentDetailComment
                            // A null userId means the restriction targeted an alias, matched by
                            // alias. Otherwise a non-alias comment is matched by its user id as
                            // a string. Every matching comment is updated.
                            if (param.userId == null && comment.user!!.isAlias) {
                                if (comment.user!!.alias == param.alias) {
                                    comment.shutup = param.shutup
                                    adapter.notifyItemChanged(i)
                                }
                            } else if (!comment.user!!.isAlias && comment.user!!.id.toString() == param.userId) {
                                comment.shutup = param.shutup
                                adapter.notifyItemChanged(i)
                            }
                        }
                    }
                }
                return
            }
        } else {
            super.onReceiveBroadcast(action, data)
        }
    }

    /**
     * Opens the moment menu with four callbacks, which the shown code handles as follows. The
     * first shows a closed or open toast from commentClosed. The second only stores the item. The
     * third shows a privacy toast and broadcasts the item. The fourth shows a delete toast, then
     * after 200 ms broadcasts MOMENT_DELETE and closes the screen.
     */
    override fun onRightClicked() {
        super.onRightClicked()
        if (moment == null) {
            return
        }
        // Captured before any callback replaces moment, so the privacy toast reads the state from
        // before the change. If oldMoment.myPrivate was true, the moment has just been made
        // public.
        val oldMoment = moment
        MomentHelper.showMomentMenu(this, false, oldMoment!!, object : ApiCallback<MomentDetailItem>() {
            override fun onSuccess2(item: MomentDetailItem?) {
                super.onSuccess2(item)
                moment = item
                if (moment!!.commentClosed) {
                    ToastUtils.showShort("已关闭评论")
                    refreshHeader()
                } else {
                    ToastUtils.showShort("已开放评论")
                    refreshHeader()
                }
            }

            override fun onError(b: ApiResponse) {
                super.onError(b)
                ToastUtils.showShort(b.message)
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        }, object : ApiCallback<MomentDetailItem>() {
            override fun onSuccess2(item: MomentDetailItem?) {
                super.onSuccess2(item)
                moment = item
            }
        }, object : ApiCallback<MomentDetailItem>() {
            override fun onSuccess2(item: MomentDetailItem?) {
                super.onSuccess2(item)
                if (oldMoment!!.myPrivate) {
                    ToastUtils.showShort("已公开这条显摆")
                } else {
                    ToastUtils.showShort("已设为私密")
                }
                moment = item
                refreshMomentItem()
                val intent = Intent(Constants.BroadcastActions.MOMENT_UPDATE_FROM_DETAIL)
                intent.putExtra(Constants.BroadcastActions.MOMENT_UPDATE_FROM_DETAIL, moment)
                LocalBroadcastHelper.sendIntent(intent)
            }

            override fun onError(b: ApiResponse) {
                super.onError(b)
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        }, object : ApiCallback<Any>() {
            override fun onSuccess2(o: Any?) {
                super.onSuccess2(o)
                ToastUtils.showShort("删除成功")
                mRootView.postDelayed({
                    LocalBroadcastHelper.sendAction(Constants.BroadcastActions.MOMENT_DELETE)
                    finish()
                }, 200L)
            }

            override fun onError(b: ApiResponse) {
                super.onError(b)
                ToastUtils.showShort(b.message)
            }

            override fun onFinish() {
                hideProgress()
            }
        })
    }

    /**
     * Bar clicks do nothing until a moment has loaded.
     */
    override fun onClick(v: View) {
        if (moment == null) {
            return
        }
        when (v.id) {
            R.id.ll_moment_praise -> {
                // Praise is applied locally first and sent afterwards. The count never goes below
                // 0: unpraising at 1 gives 0, and at 0 stays 0. If the request fails, only a toast
                // shows and the local change stays.
                praiseLayout!!.isSelected = !praiseLayout!!.isSelected
                moment!!.praised = praiseLayout!!.isSelected
                if (praiseLayout!!.isSelected) {
                    moment!!.praiseCount++
                } else {
                    if (moment!!.praiseCount > 1) {
                        moment!!.praiseCount--
                    } else {
                        moment!!.praiseCount = 0
                    }
                }
                refreshHeader()
                val id = moment!!.id
                val bPraise = moment!!.praised
                MomentComponent.getMomentController().praiseMoment(id, bPraise, object : ApiCallback<MomentDetailItem>() {
                    override fun onSuccess2(item: MomentDetailItem?) {
                        super.onSuccess2(item)
                        if (item == null) {
                            adapter.setEmptyView(createEmptyView())
                            return
                        }
                        // The server item replaces moment, but the loaded comments are copied onto
                        // it first so the moment keeps its comment list.
                        item.comments = moment!!.comments
                        moment = item
                        refreshHeader()
                        val intent = Intent(Constants.BroadcastActions.MOMENT_UPDATE_FROM_DETAIL)
                        intent.putExtra(Constants.BroadcastActions.MOMENT_UPDATE_FROM_DETAIL, moment)
                        LocalBroadcastHelper.sendIntent(intent)
                    }

                    override fun onError(b: ApiResponse) {
                        super.onError(b)
                        ToastUtils.showShort("点赞失败，请稍后再试")
                    }
                })
            }
            R.id.ll_moment_fake_id -> {
                // With an alias already worn, the take-off dialog opens with the owner flag and
                // the alias. Its result comes back under SHOW_ALIAS_TAKE_OFF_REQUEST_CODE in
                // onActivityResult.
                if (moment!!.myAlias != null) {
                    val intent = Intent(this, ShowAliasDialogActivity::class.java)
                    intent.putExtra("IS_MOMENT_OWNER", moment!!.owner)
                    intent.putExtra("DATA", moment!!.myAlias as Serializable)
                    startActivityForResult(intent, SHOW_ALIAS_TAKE_OFF_REQUEST_CODE)
                    overridePendingTransition(0, 0)
                } else {
                    // Users who are not certified only get a verification hint and cannot wear an
                    // alias.
                    if (!currentUser!!.isCerted) {
                        IdentityDialogs.showAnonymousVerifyHint(this)
                        return
                    }
                    // sweet must reach the controller's aliasUsage threshold. UPDATE_SWEET
                    // refreshes currentUser.sweet, so this check sees the latest value.
                    if (currentUser!!.sweet >= MomentComponent.getMomentController().aliasUsage) {
                        noTipFake = SpUtil.get("SP_NOTIP_FAKE", false) as Boolean
                        if (!noTipFake) {
                            MomentComponent.getMomentFlow()
                            MomentNavigator.openUseAliasDialog(this,
                                    "系统将为你随机分配一个马甲身份，只对这条显摆有效，你在这条显摆下的所有评论都显示为这个马甲，确定使用吗？")
                        } else {
                            showProgress()
                            wearAlias()
                        }
                    } else {
                        SweetGateDialogs.showAliasGate(this, currentUser!!.sweet)
                    }
                }
            }
            R.id.ll_moment_comment -> {
                // Opens the comment composer with the moment id, the owner flag, the comment
                // status enum, and whether an alias is worn.
                MomentComponent.getMomentFlow().openCommentScreen(this,
                        MomentCommentActivityParam(momentId,
                                moment!!.owner,
                                EnumMomentCommentStatus.getEnum(moment!!.commentStatus),
                                moment!!.myAlias != null))
            }
        }
    }

    /**
     * Used by pull-to-refresh and by a successful alias removal. It always restarts from the first
     * page.
     */
    override fun onRefresh() {
        pageOffset = 0
        pageTime = 0
        reloadComments()
    }

    override fun onPlayStatusChange(status: EnumPlayStatus) {
        // hasFilePath means a comment voice is current. The whole list is redrawn only if that
        // comment is among the loaded rows.
        if (AppApplicationLike.playAudioUtil.hasFilePath()) {
            var localFileIndex = -1
            for (i in adapter.data.indices) {
                if ((adapter.data[i] as MomentDetailIDataInterface).itemType == 234) {
                    val comment = adapter.data[i] as SMomentCommentItemVO
                    if (AppApplicationLike.playAudioUtil.isFilePathSource(comment.id)) {
                        localFileIndex = i
                        break
                    }
                }
            }
            if (localFileIndex >= 0) {
                adapter.notifyDataSetChanged()
            }
        } else {
            // For the moment's own voice, nothing happens unless the moment has at least one
            // voice. Only voices[0] is examined.
            if (moment == null || moment!!.voices == null || moment!!.voices.size == 0) {
                return
            }
            when (status) {
                // While the moment's own voice plays, a viewer who is not the owner triggers
                // firePicture(0, id) when voices[0] has fire set. A success marks that voice as
                // fired locally.
                EnumPlayStatus.PLAYING ->
                    if (AppApplicationLike.playAudioUtil != null
                            && AppApplicationLike.playAudioUtil.isPlaying() && AppApplicationLike.playAudioUtil.isUrlSource(momentId)
                            && moment!!.voices[0].fire && !moment!!.owner) {
                        MomentComponent.getMomentController().firePicture(0, moment!!.id, object : ApiCallback<CommonResult>() {
                            override fun onSuccess2(commonResult: CommonResult?) {
                                super.onSuccess2(commonResult)
                                moment!!.voices[0].fired = true
                            }

                            override fun onError(b: ApiResponse) {
                                super.onError(b)
                            }

                            override fun onFinish() {
                                super.onFinish()
                            }
                        })
                    }
                // When that voice stops, the moment is broadcast as MOMENT_UPDATE_FROM_DETAIL so
                // other screens pick up the fired state, and the list is redrawn.
                EnumPlayStatus.STOP -> {
                    if (AppApplicationLike.playAudioUtil.isUrlSource(momentId)
                            && moment!!.voices[0].fire && !moment!!.owner) {
                        val intent = Intent(Constants.BroadcastActions.MOMENT_UPDATE_FROM_DETAIL)
                        intent.putExtra(Constants.BroadcastActions.MOMENT_UPDATE_FROM_DETAIL, moment)
                        LocalBroadcastHelper.sendIntent(intent)
                        adapter.notifyDataSetChanged()
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Called through audioProgressListener on PLAYING. The whole list is redrawn so play
     * indicators update.
     */
    fun onPlayStarting() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Called through audioProgressListener on every status other than PLAYING.
     */
    fun onPlayStopped() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Tapping a comment row sets _isOwner and opens its menu. The moment row (type 0) does
     * nothing. When user.id is empty, the user's self flag decides ownership instead.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val itemType = adapter.getItemViewType(position)
        when (itemType) {
            0 -> {
            }
            234 -> {
                val item = adapter.data[position] as MomentDetailComment
                if (!TextUtils.isEmpty(item.user!!.id)) {
                    item._isOwner = item.user!!.id == currentUser!!.id
                } else {
                    item._isOwner = item.user!!.self
                }
                showCommentMenu(item)
            }
        }
    }

    /**
     * Also reached from onClickGodCommentChildItem with a god-comment adapter, so adapter and
     * position may refer to that inner list rather than the main one.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val itemType = adapter.getItemViewType(position)
        when (itemType) {
            234 -> {
                val commentAdapter = adapter as MomentDetailAdapter
                val item = commentAdapter.data[position] as MomentDetailComment
                // _isOwner is set from isSelf first. The content-tap branch below sets it again
                // with the id-or-self rule.
                item._isOwner = item.user!!.isSelf(currentUser!!.id)
                when (view.id) {
                    R.id.tv_moment_comment_content -> {
                        if (!TextUtils.isEmpty(item.user!!.id)) {
                            item._isOwner = item.user!!.id == currentUser!!.id
                        } else {
                            item._isOwner = item.user!!.self
                        }
                        showCommentMenu(item)
                    }
                    R.id.tv_moment_comment_like -> {
                        // Sends the opposite of the current praised flag. The server reply's
                        // praised state and count are then copied into the tapped item.
                        MomentComponent.getMomentController().praiseComment(
                                PutMomentCommentsPraiseParam(item.momentId, item.id, !item.praised),
                                object : ApiCallback<MomentDetailComment>() {
                                    override fun onSuccess2(praiseItem: MomentDetailComment?) {
                                        super.onSuccess2(praiseItem)
                                        item.praised = praiseItem!!.praised
                                        item.praiseCount = praiseItem.praiseCount
                                        commentAdapter.notifyItemChanged(position)
                                        val detailAdapter = this@MomentDetailActivity.adapter
                                        // A tap from another adapter (a god-comment list) also
                                        // updates the matching comment rows in the main list. A
                                        // tap in the main list updates the matching god comments
                                        // inside the moment row instead.
                                        if (commentAdapter !== detailAdapter) {
                                            for (i in detailAdapter.data.indices) {
                                                if (detailAdapter.getItemViewType(i) == 234) {
                                                    val commentItem = detailAdapter.data[i] as MomentDetailComment
                                                    if (commentItem.id == item.id) {
                                                        commentItem.praised = praiseItem.praised
                                                        commentItem.praiseCount = praiseItem.praiseCount
                                                        detailAdapter.notifyItemChanged(i)
                                                    }
                                                }
                                            }
                                        } else {
                                            // Skips rows until the first moment row, patches its
                                            // god comments, then breaks, so only one moment row is
                                            // examined.
                                            var i = 0
                                            while (i < detailAdapter.data.size) {
                                                if (detailAdapter.getItemViewType(i) != 0) {
                                                    i++
                                                    continue
                                                }
                                                val originItem = detailAdapter.data[i] as MomentDetailItem
                                                if (originItem.godComments != null) {
                                                    for (j in 0 until originItem.godComments!!.size) {
                                                        if (originItem.godComments!![j]!!.id == item.id) {
                                                            originItem.godComments!![j]!!.praised = praiseItem.praised
                                                            originItem.godComments!![j]!!.praiseCount = praiseItem.praiseCount
                                                            detailAdapter.notifyItemChanged(i)
                                                        }
                                                    }
                                                }
                                                break
                                            }
                                        }
                                    }

                                    override fun onError(b: ApiResponse) {
                                        super.onError(b)
                                        ToastUtils.showShort(b.message)
                                    }

                                    override fun onFinish() {
                                        super.onFinish()
                                    }
                                })
                    }
                    // Tapping a comment's voice stops it if that same comment is playing.
                    // Otherwise it registers the moment id and comment id as the source, which is
                    // the pair that isFilePathSource and onPlayStatusChange look up, and plays the
                    // comment's URL.
                    R.id.item_recorder_length -> if (AppApplicationLike.playAudioUtil.isPlaying() &&
                            AppApplicationLike.playAudioUtil.isFilePathSource(item.id)) {
                        AppApplicationLike.playAudioUtil.stop()
                        return
                    } else {
                        AppApplicationLike.playAudioUtil.setUrlSource(momentId, item.id)
                        AppApplicationLike.playAudioUtil.play(item.voiceComment.url)
                        return
                    }
                    // Avatar or name taps on your own comment, or on an alias, show a toast. Only
                    // other real users open a profile.
                    R.id.civ_moment_comment_avatar, R.id.iv_moment_comment_alias, R.id.tv_moment_comment_user_name -> {
                        if (item.user!!.isSelf(currentUser!!.id)) {
                            ToastUtils.showShort("这是您本尊")
                            return
                        }
                        if (item.user!!.isAlias) {
                            ToastUtils.showShort("这是一个匿名马甲")
                            return
                        }
                        MomentComponent.getMomentFlow()
                        MomentNavigator.openUserProfile(this, item.user!!, currentUser!!)
                    }
                    else -> {
                        // Any other child view of a comment opens that comment's detail screen.
                        MomentComponent.getMomentFlow()
                        MomentNavigator.openCommentDetail(this, moment!!, item.id)
                    }
                }
                return
            }
            0 -> {
                val originItem = (adapter as MomentDetailAdapter).data[position] as MomentDetailItem
                when (view.id) {
                    R.id.frame_moment_video -> {
                        // A fire video is blocked for users who are not certified, unless they own
                        // the moment. An already fired video opens nothing.
                        if (originItem.video.fire && !currentUser!!.isCerted && !originItem.owner) {
                            if (currentUser!!.isFemale) {
                            }
                            IdentityDialogs.showVerifyHint(this)
                            return
                        }
                        if (!originItem.video.fired) {
                            MomentComponent.getMomentFlow().openVideoPlayer(this, originItem)
                            return
                        }
                    }
                    R.id.tv_moment_detail_group,
                    R.id.ll_moment_detail_group -> {
                        MomentComponent.getMomentFlow()
                        GroupMomentActivity.start(this@MomentDetailActivity, originItem.coterieVO)
                        return
                    }
                    // Opens the detail of the team shared in this moment, using shareTeam.teamId.
                    com.obvatra.nim.R.id.cl_team_chat -> NimComponents.getNimFlow().openTeamDetail(this, originItem.shareTeam.teamId)
                    // the place opens its map, the badge the profile
                    R.id.tv_moment_location, R.id.iv_moment_authenticate ->
                        MomentHelper.handleMomentClick(this, false, currentUser!!.isFemale, originItem, view, true, false)
                    // Author taps: official moments show a toast. The gender-based analytics event
                    // is tracked before the owner and alias checks, so taps on your own moment are
                    // counted too.
                    R.id.iv_moment_alias, R.id.iv_moment_avatar, R.id.iv_moment_user_gender, R.id.tv_moment_user_summary, R.id.tv_moment_user_name -> {
                        if (originItem.official) {
                            ToastUtils.showShort("这是一条官方显摆")
                            return
                        }
                        if (currentUser!!.isFemale) {
                            AnalyticsEvents.trackEvent(this, AnalyticsEvents.SHOW_LADY_CLICK)
                        } else {
                            AnalyticsEvents.trackEvent(this, AnalyticsEvents.SHOW_MAN_CLICK)
                        }
                        if (originItem.owner) {
                            ToastUtils.showShort("这是您本尊")
                            return
                        }
                        if (originItem.user!!.isAlias) {
                            ToastUtils.showShort("这是一个匿名马甲")
                            return
                        }
                        MomentComponent.getMomentFlow()
                        MomentNavigator.openUserProfile(this, originItem.user!!, currentUser!!)
                        return
                    }
                    R.id.iv_moment_detail_look_permission, R.id.ll_moment_detail_look_permission -> {
                        MomentComponent.getMomentFlow()
                        MomentNavigator.openLookPermissions(
                                this@MomentDetailActivity, originItem.id)
                        return
                    }
                    R.id.ll_moment_detail_more_users_avatar -> {
                        MomentComponent.getMomentFlow()
                        AllPraiseUsersActivity.newInstance(this@MomentDetailActivity, originItem.id)
                        return
                    }
                    R.id.ll_moment_detail_private -> {
                        ToastUtils.showShort("这条显摆只有你自己可见")
                        return
                    }
                    R.id.ll_moment_post_audio_audio -> {
                        // The same certification gate as the video applies, based on
                        // voices[0].fire.
                        if (originItem.voices[0].fire &&
                                !currentUser!!.isCerted && !originItem.owner) {
                            if (currentUser!!.isFemale) {
                            }
                            IdentityDialogs.showVerifyHint(this)
                            return
                        }
                        // isUrlSource alone also matches while a comment voice plays, since
                        // comment playback sets the file to the moment id. The hasFilePath check
                        // limits stopping to the moment's own voice.
                        if (AppApplicationLike.playAudioUtil.isPlaying() &&
                                AppApplicationLike.playAudioUtil.isUrlSource(originItem.id) &&
                                !AppApplicationLike.playAudioUtil.hasFilePath()) {
                            AppApplicationLike.playAudioUtil.stop()
                            return
                        } else {
                            // Starts the moment's voice only if it has not fired. The second
                            // argument is null, unlike comment playback, which passes the comment
                            // id.
                            if (!originItem.voices[0].fired) {
                                AppApplicationLike.playAudioUtil.setUrlSource(originItem.id, null)
                                AppApplicationLike.playAudioUtil.play(originItem.voices[0].url)
                                return
                            }
                        }
                    }
                    R.id.tv_moment_detail_comment_order -> {
                        // Options 0 to 2 map in order to old_first, new_first and praise_first.
                        // Index 3 (cancel) leaves commentOrder unchanged and reloads nothing.
                        val options = ArrayList<String>()
                        options.add("先看旧评论")
                        options.add("先看新评论")
                        options.add("按点赞数排序")
                        options.add("取消")
                        SelectListDialog.showSelectList(this@MomentDetailActivity, options, Consumer { action ->
                            val index = action as Int
                            when (index) {
                                0 -> commentOrder = "old_first"
                                1 -> commentOrder = "new_first"
                                2 -> commentOrder = "praise_first"
                            }
                            when (index) {
                                // A real choice relabels the moment row and restarts paging from
                                // the first page in the new order.
                                0, 1, 2 -> {
                                    moment!!._commentOrder = CommentOrderConstant.getMomentOrderText(
                                            commentOrder)
                                    refreshMomentItem()
                                    reloadComments()
                                }
                            }
                        })
                        return
                    }
                }
            }
        }
    }

    /**
     * A tap on one of the praising users' avatars opens that user's profile.
     */
    override fun onMomentPraiseUserClick(position: Int, brief: UserBrief, item: SMomentItemVO) {
        MomentComponent.getMomentFlow()
        MomentNavigator.openUserProfile(this, brief, currentUser!!)
    }

    /**
     * A fire picture is blocked for users who are not certified unless curr is marked as their own
     * post. Otherwise the viewer opens the whole list at the tapped index.
     */
    fun onPicClick(index: Int, curr: MomentPic, imgList: ArrayList<MomentPic>) {
        if (imgList[index].fire &&
                !currentUser!!.isCerted &&
                !curr._isMyPosted) {
            if (currentUser!!.isFemale) {
            }
            IdentityDialogs.showVerifyHint(this)
            return
        }
        MomentComponent.getMomentFlow().openPhotoViewer(this, imgList, index)
    }

    /**
     * A long press on a reply offers to copy its text; position indexes item.replys.
     */
    override fun onMomentReplyLongClick(position: Int, itemView: View, item: MomentDetailComment, rawX: Int, rawY: Int) {
        MomentHelper.showCopyPopup(itemView, item.replys[position].comment, rawX, rawY)
    }

    /**
     * A tap on a reply opens the detail of its parent comment.
     */
    override fun onMomentReplyClick(position: Int, comment: MomentDetailComment) {
        MomentComponent.getMomentFlow()
        MomentNavigator.openCommentDetail(this, moment!!, comment.id)
    }

    /**
     * Uses the comment's _isOwner as it was last set, for example by loadComments, without working
     * it out again.
     */
    override fun onClickText(comment: MomentDetailComment) {
        showCommentMenu(comment)
    }

    /**
     * Works out _isOwner with the same id-or-self rule as onItemClick before opening the menu.
     */
    override fun onClickGodCommentItem(comment: MomentDetailComment) {
        if (!TextUtils.isEmpty(comment.user!!.id)) {
            comment._isOwner = comment.user!!.id == currentUser!!.id
        } else {
            comment._isOwner = comment.user!!.self
        }
        showCommentMenu(comment)
    }

    override fun onClickGodCommentChildItem(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Forwards to onItemChildClick with the inner adapter, so a god comment's like button
        // takes the path that also patches main-list rows.
        onItemChildClick(adapter, view, position)
    }

    /**
     * 刷新moment的ui
     */
    internal fun refreshMomentItem() {
        // Writes the current moment object into the first type-0 row, which matters when moment
        // has been replaced by a new object, and redraws that row and the bottom bar.
        for (i in adapter.data.indices) {
            if (adapter.getItemViewType(i) == 0) {
                adapter.data.set(i, moment)
                adapter.notifyItemChanged(i)
                break
            }
        }
        refreshHeader()
    }

    /**
     * show comment menu
     *
     * @param comment
     */

    private fun showCommentMenu(comment: MomentDetailComment) {
        // For the moment owner, another user's comment gets reply, delete, restrict, complain and
        // cancel at indices 0 to 4. The owner's own comment gets only delete and cancel. Example:
        // tapping cancel there gives 1, which is remapped to 4 and matches no branch.
        if (moment!!.owner) {
            val options = ArrayList<String>()
            if (!comment._isOwner) {
                options.add("回复评论")
            }
            options.add("删除评论")

            if (!comment._isOwner) {
                val s = if (comment.user!!.isFemale) "她" else "他"
                // The label reflects the current restriction: an already restricted author is
                // offered removal of the restriction, and any other author is offered a ban.
                val shutupStr = if (comment.shutup) String.format("取消%s的评论限制", s) else String.format("禁止%s评论", s)
                options.add(shutupStr)
                options.add("投诉")
            }

            options.add("取消")

            SelectListDialog.showSelectList(this, options, Consumer { o ->
                var action = o as Int
                // the owner's own comment has only "delete" and "cancel", mapped onto the full menu's indices
                if (comment._isOwner) {
                    if (action == 0) {
                        action = 1
                    } else if (action == 1) {
                        action = 4
                    }
                }
                when (action) {
                    // A reply to the tapped comment passes its id as both ids. The alias flag is
                    // true only when a worn alias has a non-empty name.
                    0 -> MomentComponent.getMomentFlow().openCommentScreen(this@MomentDetailActivity,
                            MomentCommentActivityParam(EnumCommentLevel.COMMENT_COMMENT,
                                    momentId, comment.id, comment.id,
                                    moment!!.owner, comment.user, moment!!.getCommentStatus(), (moment!!.myAlias != null && !TextUtils.isEmpty(moment!!.myAlias.name))))
                    1 -> {
                        showProgress()
                        // After deletion the first page is reloaded. If the result carries an
                        // updated moment, it is broadcast so other screens update their counts.
                        MomentComponent.getMomentController().deleteMomentComments(comment.id, object : ApiCallback<DeleteMomentComments2200Result>() {
                            override fun onSuccess2(deleteMomentComments2200Result: DeleteMomentComments2200Result?) {
                                super.onSuccess2(deleteMomentComments2200Result)
                                ToastUtils.showShort("已删除")
                                reloadComments()
                                if (deleteMomentComments2200Result!!.moment != null) {
                                    val intent = Intent(Constants.BroadcastActions.MOMENT_UPDATE_FROM_DETAIL)
                                    intent.putExtra(Constants.BroadcastActions.MOMENT_UPDATE_FROM_DETAIL,
                                            deleteMomentComments2200Result.moment)
                                    LocalBroadcastHelper.sendIntent(intent)
                                }
                            }

                            override fun onError(b: ApiResponse) {
                                super.onError(b)
                                ToastUtils.showShort(b.message)
                            }

                            override fun onFinish() {
                                super.onFinish()
                                hideProgress()
                            }
                        })
                    }
                    2 -> {
                        showProgress()
                        // The moment is captured now, so the success callback patches the god
                        // comments of this object even if moment has been replaced meanwhile.
                        val m = moment
                        // An alias author is identified by alias and a real user by id as a
                        // string. This is the same rule the UPDATE_SHUT_UP broadcast uses to match
                        // comments.
                        val param = PutMomentCommentShutup2Param(momentId!!)
                        if (comment.user!!.isAlias) {
                            param.alias = comment.user!!.alias
                        } else {
                            param.userId = "" + comment.user!!.id
                        }
                        param.shutup = !comment.shutup
                        MomentComponent.getMomentController().setCommentShutup(param, object : ApiCallback<CommonResult>() {
                            override fun onSuccess2(commonResult: CommonResult?) {
                                super.onSuccess2(commonResult)
                                val s = if (comment.user!!.isFemale) "她" else "他"
                                // comment.shutup still holds the old value at this point, because
                                // the loops below set it. Example: old value false means a ban was
                                // just set, so the ban toast shows.
                                if (!comment.shutup) {
                                    ToastUtils.showShort(String.format("已禁止%s在这条显摆下评论", s))
                                } else {
                                    ToastUtils.showShort(String.format("已取消%s的评论限制", s))
                                }
                                // Both the loaded comment rows and the god comments of the captured
                                // moment get the new restriction for every comment by the same
                                // author, and the list is redrawn.
                                if (m != null && m!!.comments != null) {
                                    for (c in adapter.data.filterIsInstance<MomentDetailComment>()) {
                                        if (comment.user!!.isAlias) {
                                            if (c.user?.alias == comment.user!!.alias) {
                                                c.shutup = param.shutup
                                            }
                                        } else {
                                            if (c.user?.id == comment.user!!.id) {
                                                c.shutup = param.shutup
                                            }
                                        }
                                    }
                                }
                                if (m != null && m!!.godComments != null) {
                                    for (c in m!!.godComments!!) {
                                        if (comment.user!!.isAlias) {
                                            if (c.user!!.alias == comment.user!!.alias) {
                                                c.shutup = param.shutup
                                            }
                                        } else {
                                            if (c.user!!.id == comment.user!!.id) {
                                                c.shutup = param.shutup
                                            }
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged()
                            }

                            override fun onError(b: ApiResponse) {
                                super.onError(b)
                                ToastUtils.showShort(b.message)
                            }

                            override fun onFinish() {
                                super.onFinish()
                                hideProgress()
                            }
                        })
                    }
                    3 -> {
                        // a complaint about this comment (type 2), naming its author
                        ComplaintsActivity.newInstance(this@MomentDetailActivity, comment.id, comment.user!!.id, comment.user!!.alias, 2)
                    }
                }

            })
        } else {
            // Users who are not the owner can only delete their own comment, after confirming.
            // Tapping someone else's comment opens a reply to it.
            if (comment._isOwner) {
                DeleteDialog.show(this@MomentDetailActivity, object : DeleteDialog.DeleteListener {
                    override fun onConfirm() {
                        showProgress()
                        MomentComponent.getMomentController().deleteMomentComments(comment.id, object : ApiCallback<DeleteMomentComments2200Result>() {
                            override fun onSuccess2(deleteMomentComments2200Result: DeleteMomentComments2200Result?) {
                                super.onSuccess2(deleteMomentComments2200Result)
                                ToastUtils.showShort("已删除")
                                reloadComments()
                                if (deleteMomentComments2200Result!!.moment != null) {
                                    val intent = Intent(Constants.BroadcastActions.MOMENT_UPDATE_FROM_DETAIL)
                                    intent.putExtra(Constants.BroadcastActions.MOMENT_UPDATE_FROM_DETAIL,
                                            deleteMomentComments2200Result.moment)
                                    LocalBroadcastHelper.sendIntent(intent)
                                }
                            }

                            override fun onError(b: ApiResponse) {
                                super.onError(b)
                                ToastUtils.showShort(b.message)
                            }

                            override fun onFinish() {
                                super.onFinish()
                                hideProgress()
                            }
                        })
                    }
                })
            } else {
                MomentComponent.getMomentFlow().openCommentScreen(this,
                        MomentCommentActivityParam(EnumCommentLevel.COMMENT_COMMENT,
                                momentId,
                                comment.id, comment.id, moment!!.owner, comment.user,
                                EnumMomentCommentStatus.getEnum(moment!!.commentStatus), moment!!.myAlias != null))
            }
        }

    }

    /**
     * Redraws the bottom bar from moment. With no moment, the praise, comment and alias buttons
     * are hidden but the bar itself is shown.
     */
    internal fun refreshHeader() {
        bottomBar.visibility = View.VISIBLE
        if (moment == null) {
            praiseLayout!!.visibility = View.GONE
            commentLayout!!.visibility = View.GONE
            aliasLayout!!.visibility = View.GONE
            return
        }

        // A praised moment always shows its count, even 0. An unpraised one shows the count only
        // when it is above 0, and otherwise shows the praise label.
        if (moment!!.praised) {
            praiseLayout!!.isSelected = true
            praiseCountText!!.text = moment!!.praiseCount.toString()
        } else {
            praiseLayout!!.isSelected = false
            if (moment!!.praiseCount > 0) {
                praiseCountText!!.text = moment!!.praiseCount.toString()
            } else {
                praiseCountText!!.text = "赞"
            }
        }

        // Closed comments swap the comment button for the closed notice.
        if (moment!!.commentClosed) {
            commentLayout!!.visibility = View.GONE
            closedCommentLayout.visibility = View.VISIBLE
        } else {
            commentLayout!!.visibility = View.VISIBLE
            closedCommentLayout.visibility = View.GONE
        }
        when (EnumMomentCommentStatus.getEnum(moment!!.commentStatus)) {
            EnumMomentCommentStatus.PRIVACY -> {
                commentStatusText!!.text = "私密评论"
                commentLayout!!.isSelected = true
            }
            EnumMomentCommentStatus.OPEN -> {
                commentStatusText!!.text = "公开评论"
                commentLayout!!.isSelected = true
            }
            else -> {
            }
        }

        // For the owner this overrides the status label set just above, so the owner always sees
        // the public-comment label.
        if (moment!!.owner) {
            commentStatusText!!.text = "公开评论"
            commentLayout!!.isSelected = true
        }

        if (moment!!.myAlias != null) {
            fakeIdText!!.text = "已穿马甲"
            aliasLayout!!.isSelected = true
        } else {
            fakeIdText!!.text = "使用马甲"
            aliasLayout!!.isSelected = false
        }
    }

    /**
     * Restarts paging from the first page with the current commentOrder. The first-page response
     * rebuilds dataList.
     */
    internal fun reloadComments() {
        pageOffset = 0
        pageTime = 0
        loadComments()
    }

    open fun loadComments() {
        // requestOffset is captured because onSuccess changes pageOffset before onFinish runs.
        // Only replies to a first-page request scroll back to the top.
        val requestSeq = ++commentRequestSeq
        val requestOffset = pageOffset
        MomentComponent.getMomentController().getMomentComments(momentId,
                pageOffset, pageTime, commentOrder, object : ApiCallback<SMomentCommentVO>() {
            override fun onSuccess2(vo: SMomentCommentVO?) {
                super.onSuccess2(vo)
                if (requestSeq != commentRequestSeq) return
                if (vo != null) {
                    // pageOffset is still the requested offset here. For the first page, a missing
                    // moment shows the empty view and stops before any comment handling.
                    if (pageOffset == 0) {
                        if (vo.moment == null) {
                            adapter.isUseEmpty(true)
                            adapter.notifyDataSetChanged()
                            hideProgress()
                            return
                        }
                        applyMomentResult(vo)
                    }
                    comments = vo.comments
                    // Later pages need moment from an earlier first page. Each page overwrites the
                    // moment's comments and commentCount with this response's values.
                    moment!!.comments = vo.comments
                    moment!!.commentCount = vo.count

                    // Only comments by the current user are marked. If the current user owns the
                    // moment, a comment is marked when its author is the moment's user; otherwise
                    // it is marked when its author is not the moment's user.
                    for (c in vo.comments!!) {
                        if (currentUser!!.id == c.user.id) {
                            if (moment!!.owner) {
                                if (moment!!.user.id == c.user.id) {
                                    c._isOwner = true
                                }
                            } else {
                                c._isOwner = moment!!.user.id != c.user.id
                            }
                        }
                    }

                    // The first page rebuilds the list as the moment plus its comments. Later
                    // pages first remove entries equal to the new comments, then append the page
                    // at the end, so a comment that is already loaded moves to the end instead of
                    // appearing twice.
                    if (pageOffset == 0) {
                        dataList.clear()
                        dataList.add(moment!!)
                        dataList.addAll(vo.comments!!)
                        adapter.setNewData(dataList)
                    } else {
                        dataList.removeAll(vo.comments!!)
                        dataList.addAll(vo.comments!!)
                        adapter.setNewData(dataList)
                    }
                    // The next offset and time come from the server. -1 ends load-more; any other
                    // value lets the adapter ask again.
                    pageOffset = vo.nextPageOffset
                    pageTime = vo.time
                    if (pageOffset == -1) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                } else {
                    // A successful call with no body counts as a failed load-more, so the adapter
                    // offers a retry.
                    adapter.loadMoreFail()
                }
            }

            override fun onError(b: ApiResponse) {
                super.onError(b)
                if (requestSeq != commentRequestSeq) return
                adapter.loadMoreFail()
            }

            override fun onFinish() {
                if (requestSeq != commentRequestSeq) return
                hideProgress()
                swipeRefresh.isRefreshing = false
                // With no rows at all, the empty view is shown and the scroll to the top is
                // skipped.
                if (adapter.data.isEmpty()) {
                    adapter.isUseEmpty(true)
                    adapter.notifyDataSetChanged()
                    return
                }
                if (requestOffset == 0) {
                    recyclerView.scrollToPosition(0)
                }
            }
        })
    }

    /**
     * Stores the first page's moment, applies the current order label, redraws the bar, and resets
     * dataList to just the moment. loadComments then adds the comments after it.
     */
    fun applyMomentResult(vo: SMomentCommentVO?) {
        moment = vo!!.moment
        moment!!._commentOrder = CommentOrderConstant.getMomentOrderText(commentOrder)
        refreshHeader()
        dataList.clear()
        dataList.add(moment!!)
        adapter.setNewData(dataList)
    }

    /**
     * Inflates the empty layout against the list without attaching it and sets its message. The
     * adapter decides when to show it.
     */
    internal fun createEmptyView(): View {
        val emptyView = LayoutInflater.from(this).inflate(R.layout.emtpy_moment_detail, recyclerView, false)
        (emptyView.findViewById<View>(R.id.emtpy_tips) as TextView).text = "该显摆不存在"
        return emptyView
    }

    /**
     * Fetches an alias for this moment. On success the returned moment replaces the current one, a
     * toast names the alias, and the row and bar are redrawn. onFinish hides the progress
     * indicator shown by the onClick path.
     */
    private fun wearAlias() {
        MomentComponent.getMomentController()
        val param = GetMomentAliasGetParam(momentId)
        MomentComponent.getMomentManager()
        MomentComponent.getMomentManager().getAlias(param, object : ApiCallback<MomentDetailItem>() {
            override fun onSuccess2(item: MomentDetailItem?) {
                super.onSuccess2(item)
                moment = item
                ToastUtils.showShort(String.format("你已穿上马甲【%s】", item!!.myAlias.name))
                refreshMomentItem()
            }

            override fun onError(b: ApiResponse) {
                super.onError(b)
                ToastUtils.showShort(b.message)
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }

    override fun provideLayoutResId(): Int = R.layout.activity_moment_detail
}
