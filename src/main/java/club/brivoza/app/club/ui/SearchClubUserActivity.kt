/*
 * Runs a paged user search in which the typed keyword, the chosen gender filter and a page offset
 * go to ClubSearchPresenter.searchClubs. The replies are handled by the SearchCallback overrides,
 * which feed SearchAdapter. pageOffset is the shared cursor: a refresh, a new search or a filter
 * change sets it to 0, sendUserClubInfo stores each result's nextOffset in it, and setNewData uses
 * it to choose between appending and replacing rows. prekey keeps the last non-empty keyword, so
 * refresh and load-more go on searching it after the field is cleared. initData loads the default
 * filter from config and the current user, whose SUGAR ID fills the empty view.
 */
package club.brivoza.app.club.ui

import com.chad.library.adapter.base.entity.MultiItemEntity
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.club.ClubSearchPresenter
import club.brivoza.app.club.model.result.SearchClubResult
import club.brivoza.app.club.model.result.SearchResult
import club.brivoza.app.club.ui.adapter.SearchAdapter
import club.brivoza.app.club.ui.callback.SearchCallback
import club.brivoza.app.club.ui.usercard.UserCardDialog
import club.brivoza.app.common.select.model.SelectData
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.config.ResultCallback
import club.brivoza.app.config.model.entity.SConfigVO
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.utils.DialogUtils

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import com.netease.nimlib.sdk.search.model.MsgIndexRecord
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.functions.Consumer

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_search_club_user.*

/**
 * 搜索同好
 */
class SearchClubUserActivity: AppBaseActivity(), SearchAdapter.MoreClickListener, SearchCallback, OnRefreshListener {
    override fun setMoreClickListener(position: Int) {
    }

    // Offset of the next page to request, where 0 means the first page. After a reply it holds
    // nextOffset. For example, a reply with nextOffset 20 makes the next load-more ask for offset
    // 20, and setNewData then appends; a reply with -1 makes load-more end.
    private var pageOffset: Int = 0
    // Its key is sent with each search, and all_users is sent while it is null. Its name is
    // compared with the popup label so that picking the current option again does nothing.
    private var userFilter: SelectData? = null
    // Inflated in initView; the click handlers in initListener and the loadCurrentUser callback
    // attach to its children only if it already exists.
    var emptyView: View? = null
    // Set by loadCurrentUser; until then the copy-ID click does nothing.
    var myInfo: BaseUserVO? = null

    companion object {
        const val NEWINSTANCE = "SearchClubUserActivity"

        /**
         * The key travels under NEWINSTANCE and is read back in initView.
         */
        fun launch(activity: Activity?, searchKey: String) {
            val intent = Intent(activity, SearchClubUserActivity::class.java)
            intent.putExtra(NEWINSTANCE, searchKey)
            activity?.startActivity(intent)
        }
    }

    // Last non-empty keyword searched; an empty field falls back to it in requestData.
    var prekey: String = ""

    var adapter: SearchAdapter = SearchAdapter(ArrayList(), this)

    var rv_manager: LinearLayoutManager = LinearLayoutManager(getActivity())

    override fun sendUserInfo(
        code: Int,
        status: APIStatus?,
        result: SearchResult?,
        notice: String
    ) {
    }

    // Receives this activity, which implements SearchCallback; the overrides below handle its
    // replies.
    var presenter: ClubSearchPresenter = ClubSearchPresenter(this, this)

    override fun provideLayoutResId(): Int = R.layout.activity_search_club_user

    override fun initView(savedInstanceState: Bundle?) {
        edit_search.hint = "搜索用户名或SUGAR ID..."
        rv_list.setLayoutManager(rv_manager)
        rv_list.setAdapter(adapter)

        // When launched with a non-empty key, this fills the field, puts the cursor at the end,
        // hides the keyboard, searches at once and shows the clear button.
        intent.getStringExtra(NEWINSTANCE).let {
            if (it.isNotEmpty()) {
                edit_search.setText(intent.getStringExtra(NEWINSTANCE))
                edit_search.setSelection(edit_search.text!!.length)
                hideSoftKeyboard()
                requestData()
                iv_wish_del.visibility = View.VISIBLE
            }
        }
        adapter.setKeyword(edit_search.text.toString())
        // Default empty view offering the user's own ID and share card; sendUserClubInfo may later
        // replace it.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_search_club_user_empty, null)
        adapter.setEmptyView(emptyView)
        iv_userfilter.visibility = View.VISIBLE
    }

    override fun initListener() {
        // Gender filter popup with three fixed labels, each mapped below to a filter key and icon.
        iv_userfilter.setOnClickListener {
            val datas = ArrayList<String>()
            datas.add("不限性别")
            datas.add("男性")
            datas.add("女性")
            // The tint marks the button while the popup is open; the dismiss listener clears it.
            iv_userfilter.setBackgroundColor(Color.parseColor("#0D000000"))
            DialogUtils.showPopupList(getActivity(), it, datas, this.userFilter?.name, object : Consumer<String> {
                override fun accept(t: String?) {
                    // A label equal to the current filter name is ignored, so no extra request is
                    // made.
                    if (userFilter?.name != t) {
                        when (t) {
                            "不限性别" -> {
                                iv_userfilter.setImageResource(R.drawable.ic_genderswitch_all)
                                userFilter = SelectData("all_users", t)
                            }
                            "男性" -> {
                                iv_userfilter.setImageResource(R.drawable.ic_genderswitch_male)
                                userFilter = SelectData("only_male", t)
                            }
                            "女性" -> {
                                iv_userfilter.setImageResource(R.drawable.ic_genderswitch_female)
                                userFilter = SelectData("only_female", t)
                            }
                        }
                        // Restarts from offset 0 so the new filter replaces the list instead of
                        // appending to it.
                        onRefresh()
                    }
                }
            }).setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    iv_userfilter.background = null
                }
            })
        }

        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // A positive offset means more pages exist. Otherwise (0 or -1) the adapter is told
            // loading has ended.
            if (pageOffset > 0) {
                requestData()
            } else {
                adapter.loadMoreEnd()
            }
        }, rv_list)

        // Handles the keyboard's search key: it cleans the text, then starts a first-page search.
        edit_search!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(tv: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Line breaks become spaces and the cleaned text is written back, so the field
                    // and the search use the same single-line key.
                    val searchKey = edit_search.text.toString().replace('\n', ' ').replace('\r', ' ')
                    edit_search!!.setText(searchKey)
                    searchKey.let {
                        if (it.isNotEmpty()) {
                            AppUtils.hideSoftInput(getActivity(), edit_search!!, false)
                            // Reset before requestData so the results replace the list in
                            // setNewData.
                            pageOffset = 0
                            requestData()
                            adapter.setKeyword(edit_search!!.text.toString())
                        }
                    }
                }
                // The action is not reported as consumed.
                return false
            }
        })


        mRootView.findViewById<View>(com.netease.nim.avchatkit.R.id.btn_back).setOnClickListener {
            finish()
        }

        rv_refresh.setOnRefreshListener(this)

        // Clears the field only; prekey keeps the last key, so a refresh still repeats that
        // search.
        iv_wish_del.setOnClickListener {
            edit_search.setText("")
        }

        // Shows the clear button only while the field has text.
        edit_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                if (editable.toString().isEmpty()) {
                    iv_wish_del.visibility = View.GONE
                } else {
                    iv_wish_del.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
        // Copies the current user's sugarId to the clipboard; this needs both emptyView and a
        // loaded myInfo.
        emptyView?.let { it ->
            it.findViewById<View>(R.id.ll_search_my_sugar_id)?.let {
                it.setOnClickListener {
                    getActivity()?.let {activity ->
                        myInfo?.let { info ->
                            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                            clipboard?.let {
                                val clip = ClipData.newPlainText("Label", info.sugarId)
                                it.primaryClip = clip
                                ToastUtils.showShort("已复制你的ID")
                            }
                        }
                    }
                }
            }
        }
        // Opens UserCardDialog on its labelFourth page from the empty view.
        emptyView?.let {
            it.findViewById<View>(R.id.iv_search_my_share_card)?.let {
                it.setOnClickListener {
                    UserCardDialog().attach(getActivity())?.let {
                        it.show(UserCardDialog.labelFourth)
                    }
                }
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Default filter comes from config; on failure userFilter stays null, which requestData
        // sends as all_users.
        ConfigComponent.getConfigController().loadConfig(object : club.brivoza.app.config.ResultCallback<SConfigVO> {
            override fun onSuccess(data: SConfigVO) {
                // The first config entry becomes the default, with its value as the key and its
                // key as the label. An empty list gives all_users with a fixed label.
                userFilter = data.userFilters.let {
                    if (it.size > 0) {
                        val entity = it.get(0)
                        SelectData(entity.value, entity.key)
                    } else {
                        SelectData("all_users", "全部用户")
                    }
                }
                // The all-genders icon is shown whichever entry came first.
                iv_userfilter.setImageResource(R.drawable.ic_genderswitch_all)
            }

            override fun onFailed() {
            }
        })

        // Stores the current user and writes their sugarId into the empty view's text.
        UserModule.sharedController().loadCurrentUser(object :ApiCallback<BaseUserVO>() {
            override fun onSuccess(t: BaseUserVO?) {
                super.onSuccess(t)
                this@SearchClubUserActivity.myInfo = t
                emptyView?.let {
                    it.findViewById<TextView>(R.id.tv_search_my_sugar_id)?.let { textView ->
                        textView.setText(myInfo?.sugarId)
                    }
                }
            }
        })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        onRefresh()
    }

    // Shared by pull-to-refresh and filter changes: first page, same keyword.
    fun onRefresh() {
        pageOffset = 0
        requestData()
    }

    fun requestData() {
        // With no typed text and no earlier key there is nothing to search, so the spinner is
        // stopped here; no reply will arrive to stop it.
        if (edit_search.text.toString().trim().isEmpty() && prekey.isEmpty()) {
            rv_refresh.finishRefresh()
            return
        }
        // Non-empty text (untrimmed) replaces prekey. For example, after searching "abc" and
        // clearing the field, a refresh searches "abc" again.
        prekey = if (edit_search.text.toString().length > 0) edit_search.text.toString() else prekey

        // The offset and filter key are read at call time, so callers set pageOffset first.
        presenter.searchClubs(prekey, pageOffset, if (userFilter == null) "all_users" else userFilter!!.key)
    }

    // Three reply codes: success carries a page, failed reports an error, and finish stops the
    // refresh spinner.
    override fun sendUserClubInfo(code: Int, status: APIStatus?, result: SearchClubResult?) {
        if (code == presenter.successState) {
            result?.let { it1 ->
                presenter.showClubResult(it1, pageOffset)
                // A nextOffset of -1 means no further pages, so the end-of-list state is set here.
                if (it1.nextOffset == -1) {
                    //没有更多结果，显示提示
                    val tipView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null)
                    (tipView.findViewById<TextView>(R.id.empty_tips)).setText("查无此人")

                    // Replaces the default empty view, so the own-ID and share-card views no
                    // longer show for this adapter.
                    this.adapter.setEmptyView(tipView)
                    this.adapter.loadMoreEnd()
                } else {
                    adapter.loadMoreComplete()
                }
                // Updated after showClubResult, so anything that call triggers still sees the
                // offset this page was requested with.
                pageOffset = it1.nextOffset
            } ?: adapter.loadMoreFail()

        } else if (code == presenter.failedState) {
            // The toast appears only for a first-page failure; later pages just show load-more
            // failure.
            if (pageOffset == 0) {
                showToast(status!!.message)
            }
            adapter.loadMoreFail()
        } else if (code == presenter.finishState) {
            rv_refresh.finishRefresh()
        }
    }

    override fun sendInterestFilter(
        code: Int,
        status: APIStatus?,
        records: List<MsgIndexRecord>?,
        ids: ArrayList<String>
    ) {
    }

    override fun sendRecordInfo(code: Int, records: List<MsgIndexRecord>?) {
    }

    // A positive pageOffset appends the page; 0 replaces the list.
    override fun setNewData(data: ArrayList<MultiItemEntity>) {
        if (pageOffset > 0) {
            adapter.addData(data as Collection<MultiItemEntity>)
        } else {
            adapter.setNewData(data)
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true) //使用该属性,必须指定状态栏颜色
                .statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true, getStatusBarAlpha())
                .keyboardEnable(false)
                .init()
    }

    /**
     * 隐藏软键盘
     */
    fun hideSoftKeyboard() {
        //隐藏键盘，如果此时正显示的话
        val currentFocus = currentFocus
        if (currentFocus != null) {
            // The keyboard is hidden through the window token of the focused view.
            val inputMethodManager = getActivity().getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        // Makes the search bar container focusable, including in touch mode.
        rl_search.setFocusable(true)
        rl_search.setFocusableInTouchMode(true)
    }
}
