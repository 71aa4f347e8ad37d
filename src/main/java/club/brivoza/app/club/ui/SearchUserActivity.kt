/*
 * Runs a search screen that looks up either users or chat messages, depending on the source extra
 * given to launch. When a non-empty search key arrives in the intent, the screen fills the field
 * and either hands a passed-in SearchResult to the presenter or starts a request at once.
 * ClubSearchPresenter reports back through sendUserInfo and setNewData. currentOffset ties the
 * paging together: 0 starts a fresh list, a positive value loads the next page, and -1 from the
 * server marks the end. The IME search action, pull-to-refresh and load-more all go through
 * requestData, which reads the field's current text.
 */
package club.brivoza.app.club.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.club.ClubSearchPresenter
import club.brivoza.app.club.model.result.SearchClubResult
import club.brivoza.app.club.model.result.SearchResult
import club.brivoza.app.club.ui.adapter.SearchAdapter
import club.brivoza.app.club.ui.callback.SearchCallback

import com.ch.base.net.APIStatus
import com.ch.base.utils.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.gyf.immersionbar.ImmersionBar
import com.netease.nimlib.sdk.search.model.MsgIndexRecord

import kotlinx.android.synthetic.main.activity_search_user.*

class SearchUserActivity : AppBaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    SearchAdapter.MoreClickListener, SearchCallback {

    // Assigned only when the launch intent carries a result extra.
    lateinit var user: SearchResult
    var adapter = SearchAdapter(arrayListOf(), this)
    var rv_manager = LinearLayoutManager(getActivity())
    // Receives this activity for both arguments.
    var presenter = ClubSearchPresenter(this, this)
    // Paging offset returned by the last search
    private var currentOffset = 0
    // Stays empty unless the launch intent carries a non-empty value; it is only sent when source
    // equals SearchNewActivity.getMessageSource().
    var ids: String = ""
    // Read from the intent in initView with a default of 0, and chooses between message search and
    // user search in requestData.
    var source = 0

    companion object {
        const val NEWINSTANCE = "SearchUserActivity"
        val sourceKey = "source"
        val idsKey = "ids"
        val resultKey = "result"

        /**
         * result may be null. When it is non-null, it is read back with getSerializableExtra and
         * cast to SearchResult.
         */
        fun launch(activity: Activity, searchKey: String, searchType: Int, ids: String, result: SearchResult?) {
            Intent(activity, SearchUserActivity::class.java)
                .putExtra(NEWINSTANCE, searchKey)
                .putExtra(sourceKey, searchType)
                .putExtra(idsKey, ids)
                .putExtra(resultKey, result)
                .run { activity.startActivity(this) }
        }
    }

    override fun provideLayoutResId(): Int {
        return R.layout.activity_search_user
    }

    override fun initView(savedInstanceState: Bundle?) {
        edit_search.hint = "聊天记录/用户名/城市/标签..."
        rv_list.setLayoutManager(rv_manager)
        rv_list.adapter = adapter
        source = intent.getIntExtra(sourceKey, 0)
        // A non-empty ids extra replaces the empty default.
        intent.getStringExtra(idsKey).takeIf { it.isNotEmpty() }?.run {
            ids = intent.getStringExtra(idsKey)
        }
        // The screen searches immediately only when a non-empty key was passed. Otherwise it stays
        // empty until the user runs a search.
        intent.getStringExtra(NEWINSTANCE).takeIf { it.isNotEmpty() }?.run {
            edit_search.setText(intent.getStringExtra(NEWINSTANCE))
            // Puts the caret after the prefilled text.
            edit_search.setSelection(edit_search.text!!.length)
            hideSoftKeyboard()
            iv_wish_del.visibility = View.VISIBLE

            // A passed-in result is shown at offset 0 without a new search request.
            if (intent.getSerializableExtra(resultKey) != null) {
                user = intent.getSerializableExtra(resultKey) as SearchResult
                currentOffset = 0
                presenter.showUserClubResult(user, currentOffset, source)
            } else {
                requestData()
            }
        }
        adapter.keyword = edit_search.text.toString()
    }

    override fun initListener() {
        // Pages are fetched only while currentOffset is positive. Both 0 and the end marker -1
        // stop loading. For example, after a page returns offset 20, scrolling to the bottom
        // requests from 20; a later -1 then ends paging.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            if (currentOffset > 0) {
                requestData()
            } else {
                adapter.loadMoreEnd()
            }
        }, rv_list)

        edit_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Line breaks become spaces and are written back to the field, so "a\nb" is
                // searched as "a b".
                val searchStr = edit_search.text.toString().replace('\n', ' ').replace('\r', ' ')
                edit_search.setText(searchStr)

                // Empty text is ignored here. Whitespace-only text passes this check but is
                // stopped by the trim in requestData.
                if (searchStr.isNotEmpty()) {
                    AppUtils.hideSoftInput(getActivity(), edit_search, false)
                    currentOffset = 0
                    requestData()
                    this@SearchUserActivity.adapter.keyword = edit_search.text.toString()
                }
            }
            // Returning false leaves the action unconsumed, so default editor handling still runs.
            false
        }

        iv_wish_del.setOnClickListener {
            // Only empties the field, which hides this icon through the TextWatcher. The list is
            // left as it is.
            edit_search.setText("")
        }

        edit_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if (s.toString().length == 0) {
                    iv_wish_del.visibility = View.GONE
                } else {
                    iv_wish_del.visibility = View.VISIBLE
                }
            }
        })

        mRootView.findViewById<View>(R.id.btn_back).setOnClickListener {
            finish()
        }

        iv_userfilter.setOnClickListener {
            finish()
        }

        rv_refresh.setOnRefreshListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    // Uses currentOffset as it stands, so callers that start a new search set it to 0 first.
    fun requestData() {
        val key = edit_search.text.toString()

        if (key.trim().length > 0) {
            // Only message search sends ids.
            if (source == SearchNewActivity.getMessageSource()) {
                presenter.searchMessages(edit_search.text.toString(), currentOffset, ids)
            } else {
                presenter.searchUsers(edit_search.text.toString(), currentOffset)
            }
        } else {
            // No request is sent for blank text, so the refresh spinner is stopped here instead.
            rv_refresh.isRefreshing = false
        }
    }

    // Left empty, because this screen reacts through sendUserInfo and setNewData.
    override fun sendUserClubInfo(requestType: Int, status: APIStatus?, result: SearchClubResult?) {

    }

    override fun sendUserInfo(requestType: Int, status: APIStatus?, result: SearchResult?, notice: String) {
        if (requestType == presenter.successState) {
            if (result != null) {
                // currentOffset still holds this request's offset while the result is handed over.
                // setNewData relies on that value to choose between replacing and appending.
                presenter.showUserClubResult(result, currentOffset, source)

                // -1 means there are no further pages. An empty view is installed, showing notice
                // followed by a fixed tip, and load-more is ended.
                if (result.offset == -1) {
                    val emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null)
                    emptyView.findViewById<TextView>(R.id.empty_tips).text = notice + "列表查无此人，换个词试试？"
                    adapter.emptyView = emptyView
                    adapter.loadMoreEnd()
                } else {
                    adapter.loadMoreComplete()
                }

                // Stores the server's next offset. Storing -1 keeps load-more ended until
                // something resets the offset to 0.
                currentOffset = result.offset
            } else {
                adapter.loadMoreFail()
            }
        } else if (requestType == presenter.failedState) {
            // A toast appears only when the first page fails. Later page failures show just the
            // load-more failure state.
            if (currentOffset == 0) {
                showToast(status!!.getMessage())
            }
            adapter.loadMoreFail()
        } else if (requestType == presenter.finishState) {
            // The finish state stops the pull-to-refresh spinner.
            rv_refresh.isRefreshing = false
        }
    }

    override fun sendRecordInfo(requestType: Int, records: List<MsgIndexRecord>?) {

    }

    override fun setNewData(data: ArrayList<MultiItemEntity>) {
        // A positive offset appends the page. 0 replaces the whole list.
        if (currentOffset > 0) {
            adapter.addData(data)
        } else {
            adapter.setNewData(data)
        }
    }

    // Pull-to-refresh restarts the current text's search from the first page.
    override fun onRefresh() {
        currentOffset = 0
        requestData()
    }

    override fun setMoreClickListener(index: Int) {

    }

    override fun sendInterestFilter(requestType: Int, status: APIStatus?, result: List<MsgIndexRecord>?, ids: ArrayList<String>) {

    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(Color.WHITE)
            .statusBarDarkFont(true, statusBarAlpha)
            .keyboardEnable(false)
            .init()
    }

    // Hides the keyboard only if some view has focus, then makes rl_search focusable, including in
    // touch mode.
    fun hideSoftKeyboard() {
        val focusedView = this.currentFocus

        if (focusedView != null) {
            var inputMethodManager = this.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(focusedView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        rl_search.setFocusable(true)
        rl_search.setFocusableInTouchMode(true)
    }
}
