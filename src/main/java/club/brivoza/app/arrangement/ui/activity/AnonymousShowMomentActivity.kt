/*
 * Shows a paged list of one user's anonymous moments and lets the owner add new ones or remove and
 * restore existing ones. initData loads the current user, works out the target id and title, then
 * calls loadMoments, which builds the adapter on the first successful page and moves a cursor
 * forward for later pages. Broadcasts and the history picker's result either redraw single items
 * or reload from cursor 0. Audio player listeners, added in initView and removed in onDestroy,
 * keep the list's playing state in step with the shared player.
 */
package club.brivoza.app.arrangement.ui.activity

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
import club.brivoza.app.AppApplicationLike
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.club.ClubHost
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.model.entity.SMomentBriefListVO
import club.brivoza.app.arrangement.model.entity.SMomentBriefVO
import club.brivoza.app.arrangement.model.request.GetAnonymousUserMomentParam
import club.brivoza.app.arrangement.model.request.PutAnonymousAddToAliasParam
import club.brivoza.app.arrangement.ui.anonymous.AnonymousInfoAdapter
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.BCMomentPhotoFire
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.ui.dialog.UserLimitDialogs
import club.brivoza.app.utils.DialogUtils
import club.brivoza.app.utils.audio.AudioPlayer
import club.brivoza.app.utils.audio.EnumPlayStatus
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.SimpleClickListener
import com.obvatra.nim.DemoCache
import io.reactivex.functions.Consumer

class AnonymousShowMomentActivity : AppBaseActivity(), View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {

    private lateinit var adapter: AnonymousInfoAdapter
    /**
     * Paging position sent with each request: 0 asks for the first page and replaces the list, a
     * positive value appends the next page, and -1 marks the end.
     */
    private var cursor = 0L
    /**
     * Set only inside the loadCurrentUser callback, so loadMoments must not run before that
     * callback does.
     */
    private lateinit var targetId: String
    private var fromWish: Boolean? = null
    private lateinit var emptyView: View
    private lateinit var startButton: View
    lateinit var tv_emtpy_moment_list_tips: TextView
    private var targetUser: BaseUserVO? = null
    private var isSelf = false
    /**
     * Becomes true once a load finishes with the adapter in place, so later loads at cursor 0
     * reuse the adapter instead of building a new one.
     */
    private var loaded = false

    override fun provideLayoutResId(): Int {
        return R.layout.activity_anonymous_moemnt_show
    }

    override fun initView(savedInstanceState: Bundle?) {
        AppApplicationLike.playAudioUtil.addLoadingListener(loadingListener)
        AppApplicationLike.playAudioUtil.addStatusListener(playStatusListener)

        // Turning off change animations lets notifyItemChanged redraw a row in place without a
        // crossfade; the cast expects the RecyclerView to keep a DefaultItemAnimator.
        val animator = findViewById<RecyclerView>(R.id.rv_anonymous_info_content).itemAnimator
        (animator as DefaultItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.rv_anonymous_info_content).layoutManager =
            LinearLayoutManager(DemoCache.getContext())
        val inflater = LayoutInflater.from(activity)
        // Inflated without a parent; loadMoments attaches it to the adapter as the empty view and
        // shows it only when the list has no data.
        emptyView = inflater.inflate(R.layout.empty_anonymous_info, null, false)
        startButton = emptyView.findViewById(R.id.btn_start)
        tv_emtpy_moment_list_tips = emptyView.findViewById(R.id.tv_emtpy_moment_list_tips)
    }

    override fun initListener() {
        startButton.setOnClickListener(this)
        findViewById<RecyclerView>(R.id.rv_anonymous_info_content)
            .addOnItemTouchListener(touchListener)
    }

    override fun initData(savedInstanceState: Bundle?) {
        isSelf = intent.getBooleanExtra("IS_SELF", false)
        if (intent.hasExtra("FROM_WISH")) {
            // FROM_WISH is only set when start was given a non-null value, so fromWish stays null
            // when the extra is absent.
            fromWish = intent.getBooleanExtra("FROM_WISH", false)
        }
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(result: BaseUserVO?) {
                super.onSuccess(result)
                targetUser = result

                val isFemale: Boolean
                // When the intent carries a DATA id, it and IS_FEMALE decide the target; otherwise
                // the list shows the current user's own moments and uses that user's gender.
                if (intent.hasExtra("DATA")) {
                    isFemale = intent.getBooleanExtra("IS_FEMALE", false)
                    targetId = intent.getStringExtra("DATA")
                } else {
                    isFemale = result != null && result.isFemale()
                    targetId = targetUser?.id ?: ""
                }
                // Only the owner's view gets the right title label, which opens the menu in
                // onRightClicked.
                if (isSelf) {
                    mSDKTitleBar.setTitle("我展示的显摆")
                    mSDKTitleBar.setRightTextColor(ContextCompat.getColor(activity, R.color.sugar_themes_color))
                    mSDKTitleBar.setRightLabel("添加", null, 1)
                } else {
                    mSDKTitleBar.setTitle("${if (isFemale) "她" else "他"}展示的显摆")
                }

                if (TextUtils.isEmpty(targetId)) {
                    showToast("数据异常，请重试")
                    finish()
                }

                loadMoments()
            }

            override fun onFailed(result: APIStatus?) {
                super.onFailed(result)
                result?.let {
                    ToastUtils.showShort(it.message)
                }
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // result of picking a history moment in AnonymousHistoryMomentActivity
            233 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A chosen history moment changes the list, so paging restarts and the first
                    // page replaces the current data.
                    cursor = 0
                    loadMoments()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        AppApplicationLike.removeShowLoadingInterface(loadingListener)
        AppApplicationLike.removePlayStatusListener(playStatusListener)
        if (AppApplicationLike.isAudioPlaying()) {
            AppApplicationLike.stopAudio()
        }
        super.onDestroy()
    }

    override fun provideBroadcastActions(): Array<String>? {
        // Only these three actions reach onReceiveBroadcast below.
        return arrayOf("Broadcast_MOMENT_PHOTO_FIRE", "Broadcast_MOMENT_POST", "Broadcast_MOMENT_VIDEO_FIRE")
    }

    override fun onReceiveBroadcast(actionName: String, bundle: Intent?) {
        when (actionName) {
            "Broadcast_MOMENT_PHOTO_FIRE" -> {
                if (null != bundle && bundle.hasExtra("Broadcast_MOMENT_PHOTO_FIRE")) {
                    val fire = bundle.getSerializableExtra("Broadcast_MOMENT_PHOTO_FIRE") as BCMomentPhotoFire
                    if (::adapter.isInitialized && !adapter.data.isEmpty()) {
                        // matched counts the items visited and stops at the first one whose
                        // firePic reports true, so the redraw index is that item's position.
                        var matched = -1
                        for (momentItemVO in adapter.data) {
                            matched++
                            if (momentItemVO.firePic(fire)) {
                                break
                            }
                        }
                        if (matched >= 0) {
                            refreshItem(adapter, matched)
                        }
                    }
                }
            }
            "Broadcast_MOMENT_POST" -> {
                if (null != bundle && bundle.hasExtra("Broadcast_MOMENT_POST")) {
                    cursor = 0L
                    loadMoments()
                }
            }
            "Broadcast_MOMENT_VIDEO_FIRE" -> {
                if (null != bundle && bundle.hasExtra("Broadcast_MOMENT_VIDEO_FIRE")) {
                    val vo = bundle.getSerializableExtra("Broadcast_MOMENT_VIDEO_FIRE") as SMomentItemVO
                    if (::adapter.isInitialized && !adapter.data.isEmpty()) {
                        var matched = -1
                        // Every item is checked and the last one with the same id wins; only its
                        // video field is copied from the broadcast item before the redraw.
                        for (i in adapter.data.indices) {
                            if (adapter.data[i].id == vo.id) {
                                matched = i
                            }
                        }
                        if (matched >= 0) {
                            adapter.data[matched].video = vo.video
                            refreshItem(adapter, matched)
                        }
                    }
                }

            }
            else -> super.onReceiveBroadcast(actionName, bundle)
        }


    }

    override fun onRightClicked() {
        super.onRightClicked()
        if (isSelf) {
            // The empty view's start button also lands here, so the menu opens from it only in the
            // owner's view.
            DialogUtils.showSimpleList(activity,
                arrayListOf("发布新显摆", "选择历史显摆", "取消"),
                MenuSelectHandler())
        }
    }

    override fun onClick(v: View) {
        when (v) {
            startButton -> onRightClicked()
        }
    }

    private fun refreshItem(adapter: BaseQuickAdapter<*, *>, position: Int) {
        // Adapter positions count header views first, so a data index of 2 with one header redraws
        // adapter position 3.
        adapter.notifyItemChanged(adapter.headerLayoutCount + position)
    }


    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.data[position] as SMomentBriefVO
        // Every child click goes to MomentHelper first; only the remove and restore views do more
        // below.
        MomentHelper.handleMomentClick(
            activity,
            false,
            targetUser != null && targetUser!!.isFemale(),
            item,
            view,
            false,
            false
        )

        when (view.id) {
            R.id.ll_anonymous_moment_remove, R.id.ll_anonymous_moment_restore -> {
                showProgress()
                // The request asks for the opposite of the current inAlias state; the local flag
                // flips only after the server confirms, and the whole list is redrawn.
                ArrangementModule.repository.addAnonymousToAlias(
                    PutAnonymousAddToAliasParam(item.id, !item.inAlias),
                    object : ApiCallback<CommonResult>() {
                        override fun onSuccess(result: CommonResult?) {
                            super.onSuccess(result)
                            item.inAlias = !item.inAlias
                            this@AnonymousShowMomentActivity.adapter.notifyDataSetChanged()
                        }

                        override fun onFailed(result: APIStatus?) {
                            super.onFailed(result)
                            result?.let {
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

    private fun loadMoments() {
        ArrangementModule.repository
            .getAnonymousUserMoment(GetAnonymousUserMomentParam(targetId, cursor),
                object : ApiCallback<SMomentBriefListVO>() {
                    override fun onSuccess(result: SMomentBriefListVO?) {
                        super.onSuccess(result)
                        if (result != null) {
                            // The adapter is built once, on the first successful first-page load;
                            // its load-more listener and empty view depend on it existing.
                            if (cursor == 0L && !loaded) {
                                adapter = AnonymousInfoAdapter(isSelf)
                                findViewById<RecyclerView>(R.id.rv_anonymous_info_content).adapter = adapter
                                adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                                    override fun onLoadMoreRequested() {
                                        // Load-more only fetches while a next cursor exists; at 0
                                        // or -1 it does nothing.
                                        if (cursor > 0) {
                                            loadMoments()
                                        }
                                    }
                                }, findViewById(R.id.rv_anonymous_info_content))
                                adapter.setEmptyView(emptyView)
                                adapter.isUseEmpty(false)
                                adapter.setOnItemChildClickListener(this@AnonymousShowMomentActivity)
                            }
                            val dataList = result.items
                            if (null != dataList) {
                                // In the owner's view every fetched item is treated as already
                                // shown, which selects the remove option for each row.
                                if (isSelf) {
                                    for (item in dataList) {
                                        item.inAlias = true
                                    }
                                }
                                if (cursor == 0L) {
                                    adapter.setNewData(dataList)
                                } else {
                                    // Pages after the first are appended to the existing data,
                                    // which keeps refreshItem's positions in line with list order.
                                    adapter.addData(dataList as Collection<SMomentBriefVO>)
                                }
                                // without a target id the next page starts at the last item's release time
                                if (TextUtils.isEmpty(targetId)) {
                                    if (!adapter.data.isEmpty()) {
                                        var timeL = -1L
                                        try {
                                            // If the last item's releaseTime is, for example,
                                            // "1500", the next cursor becomes 1500; if parsing
                                            // throws, timeL stays -1 and paging ends.
                                            timeL =
                                                adapter.data[adapter.data.size - 1].releaseTime.toLong()
                                        } catch (ex: Exception) {
                                        }

                                        cursor = timeL
                                    }
                                } else {
                                    // A missing server time counts as the end of the list; for
                                    // example, time 1700 leaves paging open and the next request
                                    // sends 1700.
                                    cursor = result.time ?: -1L
                                }
                                if (cursor == -1L) {
                                    adapter.loadMoreEnd()
                                } else {
                                    adapter.loadMoreComplete()
                                }
                            } else {
                                // A response without an item list reports a failed page, which
                                // lets the adapter offer to retry.
                                adapter.loadMoreFail()
                            }
                            // The empty view appears only when no data is held, whether this page
                            // added items or not.
                            if (adapter.data.isEmpty()) {
                                adapter.isUseEmpty(true)
                            } else {
                                adapter.isUseEmpty(false)
                            }
                        }
                    }

                    override fun onFailed(result: APIStatus?) {
                        super.onFailed(result)
                        // If the first page fails before the adapter exists there is nothing to
                        // update, and loaded stays false so a later first-page success builds the
                        // adapter.
                        if (!::adapter.isInitialized) {
                            return
                        }
                        if (adapter.data.isEmpty()) {
                            adapter.isUseEmpty(true)
                        } else {
                            adapter.isUseEmpty(false)
                        }
                        adapter.loadMoreFail()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Runs after both success and failure, and counts as loaded only once the
                        // adapter exists.
                        loaded = ::adapter.isInitialized
                    }
                })
    }

    /**
     * Forwards player status changes to the list only after the adapter exists, since player
     * events can arrive before the first page loads.
     */
    private val playStatusListener = object : AudioPlayer.PlayStatusListener {

        override fun onPlayStatusChange(status: EnumPlayStatus) {
            if (::adapter.isInitialized) {
                MomentHelper.onPlayStatusChanged(adapter, status)
            }
        }

    }

    /**
     * Player loading start and end mark and refresh the playing row through MomentHelper, again
     * only once the adapter exists.
     */
    private val loadingListener = object : AudioPlayer.PlayerLoadingListener {
        override fun showLoading() {
            if (::adapter.isInitialized) {
                MomentHelper.updateLastPlayingPosition(adapter)
            }
        }

        override fun hideLoading() {
            if (::adapter.isInitialized) {
                MomentHelper.refreshPlayingAudioItem(adapter)
            }
        }

    }

    private val touchListener = MomentTouchListener()

    /**
     * Touch listener on the list whose only real action is the long press on a video frame; the
     * other click callbacks are left empty.
     */
    private inner class MomentTouchListener : SimpleClickListener() {

        private var downX = 0f

        private var downY = 0f

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            // The raw screen coordinates of each touch are stored so that a later long press can
            // place its popup where the finger went down.
            downX = e.rawX
            downY = e.rawY
            return super.onInterceptTouchEvent(rv, e)
        }

        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        }

        override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        }

        override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            // Only the video frame reacts; the popup's action opens the video player for the
            // pressed item.
            if (view != null && view.id == R.id.frame_moment_video) {
                val item = adapter!!.data[position] as SMomentBriefVO
                MomentHelper.showMutePopup(view, downX.toInt(), downY.toInt()) {
                    MomentComponent.getMomentFlow().openVideoPlayer(activity, item)
                }
            }
        }

        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        }

    }

    /**
     * Receives the label chosen from the simple list in onRightClicked and maps it to an action;
     * the cancel label matches no branch and does nothing.
     */
    private inner class MenuSelectHandler : Consumer<String> {
        override fun accept(t: String?) {
            onMenuSelected(t)
        }

        fun onMenuSelected(textName: String?) {
            when (textName) {
                "发布新显摆" -> UserLimitDialogs.runWithRealCert(activity, true) {
                    ClubHost.currentFlow().openMomentUpload(activity)
                }
                "选择历史显摆" -> AnonymousHistoryMomentActivity.start(activity, 233)
            }
        }


    }

    companion object {
        /**
         * Opens this screen for a given target; DATA and IS_FEMALE are always written, so initData
         * takes the intent branch instead of the current user's id.
         */
        fun start(
            activity: Activity,
            targetId: String,
            isFemale: Boolean,
            fromWish: Boolean?,
            isSelf: Boolean,
        ) {
            val intent = Intent(activity, AnonymousShowMomentActivity::class.java)
            if (null != fromWish) {
                intent.putExtra("FROM_WISH", fromWish)
            }

            intent.putExtra("DATA", targetId)
            intent.putExtra("IS_FEMALE", isFemale)
            intent.putExtra("IS_SELF", isSelf)

            activity.startActivity(intent)
        }

    }


}
