/*
 * Lists the moments of one user, given as a target id in the arguments, on top of
 * MomentListFragment's list, refresh layout and adapter. reload first fetches that user's details,
 * which decide the empty view. It then pages moments from the moment controller with nextPageTime
 * as the cursor, where 0 means the first page and -1 means no more. setOrder changes the sort and
 * refreshes. A play-status listener, registered in initView and removed in onDestroy, rebroadcasts
 * the moment that is playing, and a blacklist broadcast updates the black flag on every moment
 * row.
 */
package club.brivoza.app.moment.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import club.brivoza.app.AppApplicationLike
import club.brivoza.app.R
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.MomentListDataInterface
import club.brivoza.app.moment.model.entity.MomentListFragmentParam
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.model.result.MomentListResult
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.recommend.model.entity.SRecommendItemVO
import club.brivoza.app.user.UserModule
import club.brivoza.app.utils.audio.EnumPlayStatus
import club.brivoza.app.utils.audio.AudioPlayer
import com.ch.base.LocalBroadcasts
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.netease.nim.uikit.common.util.sys.NetworkUtil
import kotlinx.android.synthetic.main.fragment_moment_list.*
import java.io.Serializable
import java.util.ArrayList

class UserMomentListFragment:MomentListFragment(){
    private var targetId:String?=null
    /**
     * Returns the target id; fetchMoments checks whether it is empty to choose how the next cursor
     * is derived.
     */
    fun loadMomentConfig(): String? {
        return targetId
    }
    companion object{
        /**
         * The id is stored under "targetid", which onCreate reads back with !!, so creating the
         * fragment without these arguments makes onCreate throw.
         */
        fun newInstance(targetid:String): UserMomentListFragment {
            val userMomentListFragment = UserMomentListFragment()
            val bundle = Bundle()
            bundle.putString("targetid", targetid)
            userMomentListFragment.arguments=bundle

            return userMomentListFragment
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        targetId= arguments!!.getString("targetid")
        var momentParam=MomentListFragmentParam()
        setParam(momentParam)
        setListType(2)
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)

        AppApplicationLike.playAudioUtil.addStatusListener(playStatusListener3)
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        setVisibleToUser(true)
    }
    override fun onDestroy() {
        super.onDestroy()

        AppApplicationLike.removePlayStatusListener(playStatusListener3)
    }
    override fun reload() {
        // With a target id, fetchMoments runs from onFinish, so the list loads whether or not the
        // user detail request succeeded; only a successful request sets userInfo.
        if(TextUtils.isEmpty(targetId)) {
            fetchMoments(false)
        }else {
            UserModule.sharedController().getUserDetail(targetId,  object :ApiCallback<SRecommendItemVO>(){
                override fun onSuccess(data: SRecommendItemVO) {
                    super.onSuccess(data)
                    setUserInfo(data)
                }

                override fun onFinish() {
                    fetchMoments(false)
                }
            })

        }
    }
    /**
     * Set only from a successful user detail response; buildEmptyView uses the profile-style empty
     * text when it is present.
     */
    private var userInfo:SRecommendItemVO?=null
    override fun requestMoments(isFromPull: Boolean) {

        fetchMoments(isFromPull)
    }
    fun setUserInfo(t: SRecommendItemVO?) {
        userInfo=t
    }
    private fun fetchMoments(isFromPull: Boolean) {
        val refreshLayout = rv_refresh
        if (refreshLayout != null) {
            // The refresh animation is started here only for a first page that did not come from a
            // pull gesture.
            if (nextPageTime == 0L && !isFromPull) {
                refreshLayout.autoRefresh()
            }
        }
        MomentComponent.getMomentController().getUserMomentList(order,targetId, nextPageTime, object : ApiCallback<MomentListResult>() {

            override fun onSuccess(result: MomentListResult?) {

                if (result != null) {
                    adapter?.showMomentTips = true
                    // A nextPageTime of 0 means this response is the first page, so it replaces
                    // the list; later pages are appended.
                    if (nextPageTime == 0L) {
                        adapter?.setNewData(ArrayList<MomentListDataInterface>(result.moments))
                    } else {
                        adapter?.addData(ArrayList<MomentListDataInterface>(result.moments))
                    }
                    // Without a target id, the next cursor is the releaseTime of the last row if
                    // that row is a moment (view type 0). For example, a last release time of 1234
                    // sends nextPageTime=1234 next. Any other last row, or a failing cast, ends paging
                    // with -1. With a target id, the server's time is used.
                    if(TextUtils.isEmpty(loadMomentConfig())) {
                        val data = adapter?.data
                        // A later page that comes back empty ends paging. An empty first page with
                        // no rows leaves nextPageTime at 0, so load-more stays open.
                        if (nextPageTime != 0L && result.moments.isNullOrEmpty()) {
                            nextPageTime = -1
                        } else if (data != null && data.isNotEmpty()) {
                            try {

                                nextPageTime = if (adapter?.getItemViewType(data.size - 1)==0) {
                                                        data[(data.size - 1)].let { it as SMomentItemVO}.releaseTime.toLong()

                                }else{
                                    -1
                                }
                            } catch (e: Exception) {
                                nextPageTime = -1
                            }

                        }
                    }else{

                        // With a target id, the server's time is the cursor, and a returned -1
                        // ends paging below.
                        nextPageTime=result.time

                    }

                    if (nextPageTime == -1L) {
                            adapter?.loadMoreEnd()
                    } else {
                        adapter?.loadMoreComplete()
                    }
                } else {
                    // A null result marks the load-more as failed and leaves the cursor unchanged.
                    adapter?.loadMoreFail()
                }
                // An empty list after a response gets a freshly built empty view, which depends on
                // userInfo and the network state.
                if (adapter?.data?.isEmpty() == true) {
                    adapter?.emptyView = buildEmptyView()
                }
                val refresh = rv_refresh

                refresh?.finishRefresh()

                refreshing = false
            }

            // Failure gets the same empty view and refresh cleanup as success, but the cursor is
            // left as it was, so the next load asks for the same page.
            override fun onFailed(status: APIStatus) {

                if (adapter?.data?.isEmpty() == true) {
                    adapter?.emptyView = buildEmptyView()
                }
                val refresh = rv_refresh

                refresh?.finishRefresh()
                refreshing = false
                adapter?.loadMoreFail()
            }


        })
    }
    private val playStatusListener3 = object : AudioPlayer.PlayStatusListener {

        // After MomentHelper updates the adapter, the code finds the first moment row whose id
        // passes the player's isUrlSource check. It sends that row as a local broadcast under
        // Broadcast_MOMENT_UPDATE_FROM_DETAIL. If no row matches, index stays -1 and nothing is
        // sent.
        override fun onPlayStatusChange(playType: EnumPlayStatus) {
            MomentHelper.onPlayStatusChanged(adapter, playType)

            val adapter = adapter
            var index:Int
            if (adapter != null) {
                index = -1;
                for (i in 0 until adapter.data.size) {
                    if ((adapter.getItemViewType(i) == 0)) {

                        if(AppApplicationLike.playAudioUtil.isUrlSource((adapter.data[i] as SMomentItemVO).id)){
                            index=i
                            break
                        }

                    }
                }
                if (index in 0 until adapter.data.size) {
                    //发送消息
                    val intent = Intent()
                    intent.action = "Broadcast_MOMENT_UPDATE_FROM_DETAIL"
                    intent.putExtra("Broadcast_MOMENT_UPDATE_FROM_DETAIL", adapter.data[index] as Serializable?)
                    LocalBroadcasts.sendIntent(intent)
                }
            }

        }

    }

    /**
     * Sort value sent with each moment list request; it starts as time_desc.
     */
    private var order="time_desc"
    fun setOrder(s:String){
        // Only the three listed labels change the order, each followed by a scroll to the top and
        // a refresh; any other label is ignored.
        when(s){
            "最新发布" ->{
                order="time_desc"
                scrollToTopAndRefresh()
            }
            "最早发布" ->{
                order="time_asc"
                scrollToTopAndRefresh()
            }
            "点赞最多" ->{
                order="like_most"
                scrollToTopAndRefresh()
            }
        }
    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    override fun buildEmptyView(): View? {
        var emptyView:View
        // A loaded user gets the detail empty layout, pushed down by 100dp, with tips text chosen
        // by isFemale.
        if(userInfo!=null){
            emptyView=LayoutInflater.from(activity).inflate(R.layout.empty_moment_detail, recyclerView, false)
            emptyView.setPadding(0,AppUtils.dipToPx(100f),0,0)

            if(userInfo!!.isFemale) {
                val textView = emptyView.findViewById<TextView>(R.id.emtpy_tips)
                textView.text = "这位女士很低调，还没显摆过什么"
            }else{
                val textView = emptyView.findViewById<TextView>(R.id.emtpy_tips)
                textView.text = "这位男士很低调，还没显摆过什么"

            }

        }else {
            // Without user info, the view depends on the network. When online, a button starts the
            // post-permission check; when offline, a retry button calls reload.
            if (NetworkUtil.isNetAvailable(activity)) {
                emptyView =LayoutInflater.from(activity).inflate(R.layout.empty_moment_index, recyclerView, false)
                emptyView .findViewById<View>(R.id.btn_start).setOnClickListener {
                    MomentComponent.getMomentFlow().checkPostPermission(activity, null, ArrayList(), false)
                }
            } else {
                emptyView =LayoutInflater.from(activity).inflate(R.layout.layout_no_network, recyclerView, false)
                emptyView .findViewById<View>(R.id.tv_no_network_retry).setOnClickListener { reload() }
            }

        }
        return emptyView
    }
    override fun onReceiveBroadcast(action: String?, intent: Intent) {
        if ("Broadcast_ADD_ALIAS_BLACK".equals(action, ignoreCase = true)) {
            // Handled only when the intent carries both the name and id extras, or the user id
            // extra. The black flag from the intent is then written to the user of every moment
            // row in this list, not only rows matching an id, and the whole list is redrawn.
            if (intent.hasExtra("Broadcast_ADD_ALIAS_BLACK_NAME") && intent.hasExtra("Broadcast_ADD_ALIAS_BLACK_ID")
                    || intent.hasExtra("Broadcast_ADD_ALIAS_BLACK_USER_ID")) {
                val isBlack = intent.getBooleanExtra("Broadcast_ADD_ALIAS_BLACK", false)
                val adapter = adapter
                if (adapter != null) {
                    for (i in 0 until adapter.data.size) {

                        if ((adapter.getItemViewType(i) == 0)) {
                            (adapter.data[i] as SMomentItemVO).user.black = isBlack
                        }
                    }
                }
                this@UserMomentListFragment.adapter?.notifyDataSetChanged()
            }
        } else {
            // Any other action goes to MomentListFragment's handling.
            super.onReceiveBroadcast(action, intent)
        }
    }

}
