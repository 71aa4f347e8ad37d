/*
 * Lets the user manage who can or cannot see their moments: the list of already chosen users runs
 * along the top, and below it either keyword search results or recent one-to-one chat contacts.
 * The visibility string from the launching intent picks which server list and paging cursor are
 * read, and it goes with every add or remove request. Tapping a search row adds that user, tapping
 * a chosen user's delete button removes them, and each success reloads the chosen list from its
 * first page. The search list then refreshes its row marks against the updated list. Any
 * successful change makes leaving the screen return RESULT_OK.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.common.ui.LoadMoreEndView
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.UserBrief
import club.brivoza.app.moment.model.request.MomentUserSearchParam
import club.brivoza.app.moment.model.result.MomentUserListResult
import club.brivoza.app.moment.ui.adapter.MomentUserSearchAdapter
import club.brivoza.app.moment.ui.adapter.MomentUserSelectedAdapter
import club.brivoza.app.user.UserModule
import club.brivoza.app.usercenter.model.entity.EnterPathEnum

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact

import kotlinx.android.synthetic.main.activity_moment_search_user.*

/**
 * 设置可见/不给谁看时搜索用户的界面
 *
 */
class MomentUserSearchActivity : AppBaseActivity(), BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.OnItemClickListener {
    // Paging cursor for the search list: 0 means a fresh search that replaces the rows, and the
    // server's returned offset becomes the next cursor, with -1 meaning no more pages.
    var offset = 0
    // the keyword of the current search; its later pages ask for it, not for newer text in the box
    private var searchKeyword = ""
    // Paging cursor for the chosen-user list. It is reset to 0 after every add or remove so the
    // whole list reloads; -1 ends paging, which the load-more guard (> 0) respects.
    var selOffset = 0
    // Set only after a successful add or remove, and checked on back and title-bar left to report
    // RESULT_OK.
    var hasChange = false
    // Always set to moment_no_see in initData, whatever the visibility value.
    lateinit var searchSelector: MomentUserSearchParam.SearchSelector
    lateinit var adapter: MomentUserSearchAdapter
    lateinit var selAdapter: MomentUserSelectedAdapter
    // Assigned in initData from the intent extra; loadSelectedUsers, selectUser and deselectUser
    // all read it.
    lateinit var visibility: String

    // 已经选择的用户
    private val selectedUsers = ArrayList<UserBrief>()

    // 最近联系人
    private val recentContacts = ArrayList<UserBrief>()

    override fun provideLayoutResId(): Int {
        return R.layout.activity_moment_search_user
    }

    override fun initView(bundle: Bundle?) {
        adapter = MomentUserSearchAdapter()
        adapter.setMultiSelect(true)
        rv_user_list.layoutManager = LinearLayoutManager(getActivity())
        rv_user_list.adapter = adapter
        // Later pages are only requested while the box holds non-blank text, and searchUsers then
        // reuses the stored keyword with the current offset.
        adapter.setOnLoadMoreListener({
            if (!TextUtils.isEmpty(edit_search.text.toString().trim())) {
                searchUsers()
            }
        }, rv_user_list)
        adapter.setSelectedUsers(selectedUsers)

        selAdapter = MomentUserSelectedAdapter()
        val manager = LinearLayoutManager(getActivity())
        manager.orientation = LinearLayoutManager.HORIZONTAL
        rv_user_sel.layoutManager = manager
        rv_user_sel.adapter = selAdapter
        // A selOffset of -1 (end) or 0 fails the check, so no extra page is requested.
        selAdapter.setOnLoadMoreListener({
            if (selOffset > 0) {
                loadSelectedUsers()
            }
        }, rv_user_sel)

        val loadMoreView = LoadMoreEndView()
        // Once every chosen user is loaded, the footer disappears instead of showing an end
        // marker.
        loadMoreView.setLoadMoreEndGone(true)
        selAdapter.setLoadMoreView(loadMoreView)

        edit_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtils.hideSoftInput(getActivity(), edit_search, false)
                    // Resetting to 0 makes searchUsers take the box's current text as the new
                    // keyword and replace the list instead of appending. Returning false leaves
                    // the keyboard action's default handling in place.
                    offset = 0
                    searchUsers()
                }
                return false
            }
        })

        edit_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            // Clearing the box swaps the search results back to the cached recent contacts and
            // stops paging. offset is left as is, so the next search key press is what resets it.
            override fun afterTextChanged(editable: Editable?) {
                val s = editable.toString()
                if (TextUtils.isEmpty(s.trim())) {
                    tv_recent_contacts.visibility = if (recentContacts.size > 0) View.VISIBLE else View.GONE
                    adapter.setNewData(recentContacts)
                    adapter.loadMoreEnd(true)
                }
            }
        })
    }

    override fun initListener() {
        adapter.setOnItemClickListener(this)
        adapter.setOnItemChildClickListener(this)
        selAdapter.setOnItemChildClickListener(this)
    }

    override fun initData(bundle: Bundle?) {
        // Without the extra there is no visibility value to work with, so the screen shows an
        // error toast and closes. Otherwise the title depends on whether visibility equals
        // HIDE_TO, and the first page of chosen users is loaded, which in turn brings in recent
        // contacts.
        if (!intent.hasExtra(visibilityExtraKey)) {
            ToastUtils.showShort("数据错误，请重试")
            finish()
        } else {
            visibility = intent.getStringExtra(visibilityExtraKey)
            searchSelector = MomentUserSearchParam.SearchSelector.moment_no_see
            if (hasSDKTitleBar()) {
                if (visibility == MomentShowToActivity.SelectOption.HIDE_TO.enumValue) {
                    mSDKTitleBar.setTitle("不给哪些用户看")
                } else {
                    mSDKTitleBar.setTitle("谁可以看")
                }
            }

            loadSelectedUsers()
        }
    }

    override fun onLeftClicked() {
        if (hasChange) {
            setResult(RESULT_OK)
        }

        super.onLeftClicked()
    }

    override fun onBackPressed() {
        if (hasChange) {
            setResult(RESULT_OK)
        }

        super.onBackPressed()
    }

    /**
     * 点击选中用户
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only search rows select a user; plain taps on the chosen list do nothing here.
        if (adapter is MomentUserSearchAdapter) {
            selectUser(adapter, position)
        }
    }

    /**
     * 点击移除按钮或头像
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The delete button is acted on only from the chosen list. The avatar opens the user's
        // detail page from either list, reading this.adapter because the parameter shadows the
        // field.
        when (view.id) {
            R.id.btn_del -> {
                if (adapter is MomentUserSelectedAdapter) {
                    deselectUser(adapter, position)
                }
            }
            R.id.icon -> if (adapter is MomentUserSearchAdapter) {
                val user = this.adapter.data[position] as UserBrief
                UserModule.sharedFlow().openUserDetail(getActivity(), user.id, EnterPathEnum.moment)
            } else {
                val user = selAdapter.data[position] as UserBrief
                UserModule.sharedFlow().openUserDetail(getActivity(), user.id, EnterPathEnum.moment)
            }
        }
    }

    /**
     * 查询用户
     */
    private fun searchUsers() {
        // The keyword is captured only on the first page, so later pages stay on it. Example:
        // search "ab", get offset 20, then type "abc" without pressing search, and scrolling still
        // fetches "ab" from 20. An empty keyword only shows the hint toast.
        if (offset == 0) searchKeyword = edit_search.text.toString()
        val s = searchKeyword
        if (TextUtils.isEmpty(s)) {
            ToastUtils.showShort(resources.getString(R.string.moment_search_hint))
        } else {
            MomentComponent.getMomentController().searchUsers(s, offset, searchSelector, object : ApiCallback<MomentUserListResult>() {
                override fun onSuccess(result: MomentUserListResult) {
                    super.onSuccess(result)
                    // First page: replace the rows and warn when nothing matched. Later pages are
                    // appended.
                    if (offset == 0) {
                        if (result.users == null || result.users.isEmpty()) {
                            ToastUtils.showLong("没有找到这个关键字的数据，换个试试~")
                        }

                        adapter.setNewData(result.users)
                    } else {
                        adapter.addData(result.users)
                    }

                    offset = result.offset
                    if (offset == -1) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                }

                override fun onFailed(status: APIStatus) {
                    // Errors are toasted only on the first page; a failed later page only switches
                    // the footer to its failed state.
                    if (offset == 0) {
                        showToast(status.message)
                    }

                    super.onFailed(status)
                    adapter.loadMoreFail()
                }

                override fun onFinish() {
                    super.onFinish()
                    // Reads the box again when the request ends, since it may have been cleared
                    // while the request was in flight.
                    val searchText = edit_search.text.toString()
                    tv_recent_contacts.visibility = if (TextUtils.isEmpty(searchText.trim()) && recentContacts.size > 0) View.VISIBLE else View.GONE
                }
            })
        }
    }

    /**
     * 加载已选用户列表
     */
    private fun loadSelectedUsers() {
        MomentComponent.getMomentController().getInvisibleUsers(selOffset, visibility, object : ApiCallback<MomentUserListResult>() {
            override fun onSuccess(result: MomentUserListResult) {
                super.onSuccess(result)
                var users: ArrayList<UserBrief>
                users = if (visibility == MomentShowToActivity.SelectOption.HIDE_TO.enumValue) {
                    result.users
                } else {
                    result.visibleUsers
                }
                // A first page means a full reload, so the old entries are dropped before merging.
                if (selOffset == 0) {
                    selectedUsers.clear()
                }

                // Removes entries already held (by equals) from the fetched page, so paging or
                // reloads cannot add duplicates; this changes the result's own list.
                users.removeAll(selectedUsers)
                selectedUsers.addAll(users)
                selAdapter.setNewData(selectedUsers)
                // The whole chosen-user panel is hidden while the list is empty.
                if (selAdapter.data.size > 0) {
                    ll_sel_userlist.visibility = View.VISIBLE
                } else {
                    ll_sel_userlist.visibility = View.GONE
                }

                selOffset = if (visibility == MomentShowToActivity.SelectOption.HIDE_TO.enumValue) result.offset else result.visibleOffset
                if (selOffset == -1) {
                    selAdapter.loadMoreEnd(true)
                } else {
                    selAdapter.loadMoreComplete()
                }

                // With a blank box, show the cached recent contacts or fetch them if the cache is
                // still empty. Otherwise redraw the search rows so their selected state matches
                // the updated list. Only success is handled, so a failed load leaves everything
                // unchanged.
                val s = edit_search.text.toString()
                if (TextUtils.isEmpty(s.trim())) {
                    if (recentContacts.size > 0) {
                        adapter.setNewData(recentContacts)
                        adapter.loadMoreEnd()
                    } else {
                        loadRecentContacts()
                    }
                } else {
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * 选中一个用户
     */
    private fun selectUser(adapter: MomentUserSearchAdapter, position: Int) {
        val user = adapter.data[position] as UserBrief
        // Tapping a row that is already chosen does nothing; this relies on UserBrief equality.
        // The progress indicator is hidden in onFinish, whether the request succeeded or failed.
        if (!selectedUsers.contains(user)) {
            showProgress()
            MomentComponent.getMomentController().setInvisibleUser(user.id, true, visibility, object : ApiCallback<CommonResult>() {
                override fun onSuccess(result: CommonResult?) {
                    super.onSuccess(result)
                    selOffset = 0
                    loadSelectedUsers()
                    hasChange = true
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
    }

    /**
     * 取消选中一个用户
     *
     * @param adapter 已选用户的适配器
     * @param position 点击的位置
     */
    private fun deselectUser(adapter: MomentUserSelectedAdapter, position: Int) {
        // Unlike selectUser there is no membership check, because every row in this list is
        // already chosen. Success reloads the list from the first page and marks the screen
        // changed.
        val user = adapter.data[position] as UserBrief
        showProgress()
        MomentComponent.getMomentController().setInvisibleUser(user.id, false, visibility, object : ApiCallback<CommonResult>() {
            override fun onSuccess(result: CommonResult?) {
                super.onSuccess(result)
                selOffset = 0
                loadSelectedUsers()
                hasChange = true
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

    /**
     * 加载最近联系人
     */
    private fun loadRecentContacts() {
        NIMClient.getService(MsgService::class.java).queryRecentContacts().setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
            override fun onResult(code: Int, result: List<RecentContact>?, exception: Throwable?) {
                // Only a 200 code with a non-null list is used; other outcomes leave the list
                // untouched. Only one-to-one sessions become rows, keeping the RecentContact in
                // _extData. Name and avatar are filled in only when the UIKit user info provider
                // returns info for that id.
                if (code == 200 && result != null) {
                    for (rc in result) {
                        if (rc.sessionType === SessionTypeEnum.P2P) {
                            val user = UserBrief()
                            user.id = rc.contactId
                            user._extData = rc
                            val info = NimUIKitImpl.getUserInfoProvider().getUserInfo(rc.contactId)
                            if (info != null) {
                                user.nickName = info.name
                                user.icon = info.avatar
                            }

                            recentContacts.add(user)
                        }
                    }

                    adapter.setNewData(recentContacts)
                    adapter.loadMoreEnd(true)
                    tv_recent_contacts.visibility = if (recentContacts.size > 0) View.VISIBLE else View.GONE
                }
            }
        })
    }

    companion object {
        private val visibilityExtraKey = "VISIBILITY"

        /**
         * Opens the screen for a result under requestCode. visibility is compared only against
         * HIDE_TO's enumValue, and any other string takes the who-can-see branch.
         */
        fun start(activity: Activity, requestCode: Int, visibility: String) {
            val intent = Intent(activity, MomentUserSearchActivity::class.java)
            intent.putExtra(visibilityExtraKey, visibility)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
