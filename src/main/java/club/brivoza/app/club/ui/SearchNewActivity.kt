/*
 * Runs a search over either chat message records or users and shows the results in one list.
 * Pressing the keyboard's search key cleans the text and calls requestData, which asks
 * ClubSearchPresenter for messages when source is MESSAGE_SOURCE and for users otherwise. The
 * SearchCallback overrides receive each result with a state, hand it back to the presenter to
 * build list items, and those items arrive in setNewData. The "more" clicks open fuller result
 * pages with the keyword, the last user result and the interest ids kept from earlier callbacks.
 * The IM user-info observer is registered in initView and removed in onDestroy.
 */
package club.brivoza.app.club.ui

import com.chad.library.adapter.base.entity.MultiItemEntity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.club.ClubSearchPresenter
import club.brivoza.app.club.model.result.SearchClubResult
import club.brivoza.app.club.model.result.SearchResult
import club.brivoza.app.club.ui.adapter.SearchAdapter
import club.brivoza.app.club.ui.callback.SearchCallback
import club.brivoza.app.common.StatisEvents

import com.ch.base.net.APIStatus
import com.ch.base.utils.AppUtils
import com.gyf.immersionbar.ImmersionBar
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.search.model.MsgIndexRecord
import com.netease.nimlib.sdk.uinfo.UserServiceObserve
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

import kotlinx.android.synthetic.main.activity_search_new.*

class SearchNewActivity : AppBaseActivity(), SearchAdapter.MoreClickListener, SearchCallback {

    lateinit var adapter: SearchAdapter

    // Handed to rv_list in initView.
    var rv_manager = LinearLayoutManager(getActivity())

    // The callbacks below compare their state against this presenter's successState, failedState
    // and finishState.
    var presenter = ClubSearchPresenter(this, this)

    // Defaults to 1 and is replaced in initView by the launch extra; only the value 4 selects
    // message search.
    var source: Int = 1

    // Filled from the "ids" extra in initData and passed on to searchMessages and to the user
    // result page.
    var ids: String = ""

    // Replaced by sendInterestFilter and passed to the record result page.
    var interestids = ArrayList<String>()

    // Set only on a successful user search, and read by the state 0 more-click, so that search
    // must have succeeded before it.
    lateinit var user: SearchResult

    // Users' cards that arrive after their rows were drawn (a chat record's row reads its title
    // from the IM user cache once): the rows are drawn again with their names.
    private val userInfoObserver = Observer<List<NimUserInfo>> { adapter.notifyDataSetChanged() }

    companion object {
        private var EXTRA_SOURCE = "source"

        private var MESSAGE_SOURCE = 4

        private val interestSource = 0

        fun getExtraSourceKey(): String {
            return EXTRA_SOURCE
        }

        fun getMessageSource(): Int {
            return MESSAGE_SOURCE
        }

        fun getInterestSource(): Int {
            return interestSource
        }

        /**
         * Puts source under the shared key; initView reads it back with 1 as the default.
         */
        fun start(activity: Context, source: Int) {
            val intent = Intent(activity, SearchNewActivity::class.java)
            intent.putExtra(getExtraSourceKey(), source)
            activity.startActivity(intent)
        }
    }

    override fun provideLayoutResId(): Int {
        return R.layout.activity_search_new
    }

    override fun initView(bundle: Bundle?) {
        edit_search.hint = "  聊天记录/用户名/城市/标签..."
        rv_list.layoutManager = rv_manager
        adapter = SearchAdapter(ArrayList(), this)
        rv_list.adapter = adapter
        adapter.keyword = edit_search.text.toString()
        // Starts the list empty, with no data and no empty view.
        adapter.setNewData(null)
        // The back button comes from the NIM kit's title bar layout
        mRootView.findViewById<View>(com.netease.nim.avchatkit.R.id.btn_back).setOnClickListener { finish() }
        source = intent.getIntExtra(getExtraSourceKey(), 1)
        // Paired with the removal in onDestroy.
        NIMClient.getService(UserServiceObserve::class.java).observeUserInfoUpdate(userInfoObserver, true)
    }

    override fun onDestroy() {
        NIMClient.getService(UserServiceObserve::class.java).observeUserInfoUpdate(userInfoObserver, false)
        super.onDestroy()
    }

    override fun initListener() {
        // Returning false leaves the editor action unconsumed.
        edit_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                var content = edit_search.text.toString()
                // Line breaks become spaces and the text is written back to the field, so the
                // keyword passed on later is the rewritten text. Writing it back also fires the
                // TextWatcher below.
                content = content.replace('\n', ' ')
                content = content.replace('\r', ' ')
                edit_search.setText(content)

                // This check does not trim, but requestData does: for "  " the keyboard hides and
                // the keyword becomes "  ", yet no search is sent.
                if (content.isNotEmpty()) {
                    AppUtils.hideSoftInput(getActivity(), edit_search, false)

                    requestData()
                    // The keyword is set after the request is made, from the rewritten field text.
                    adapter.keyword = edit_search.text.toString()
                }
            }
            false
        }


        iv_wish_del.setOnClickListener {
            edit_search.setText("")
        }

        edit_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            // The clear button is shown only while the field holds text, so clearing it also hides
            // it.
            override fun afterTextChanged(editable: Editable) {
                if (editable.toString().isEmpty()) {
                    iv_wish_del.visibility = View.GONE
                } else {
                    iv_wish_del.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun initData(bundle: Bundle?) {
        if (intent.getStringExtra("ids") != null) {
            ids = intent.getStringExtra("ids")
        }

        // Uses source, which initView has already read from the intent.
        if (source == MESSAGE_SOURCE) {
            StatisEvents.logEvent(this, StatisEvents.msgSearch)
        }
    }

    // Needs non-blank text, but passes the untrimmed text, always from offset 0.
    fun requestData() {

        if (edit_search.text.toString().trim().isNotEmpty()) {
            if (source == MESSAGE_SOURCE) {
                presenter.searchMessages(edit_search.text.toString(), 0, ids)
            } else {
                presenter.searchUsers(edit_search.text.toString(), 0)
            }
        }
    }

    // State 0 opens the user result page and state 1 the record page; any other state does
    // nothing.
    override fun setMoreClickListener(state: Int) {
        when (state) {
            0 -> {
                SearchUserActivity.launch(this, edit_search.text.toString(), source, ids, user)
            }
            1 -> {
                SearchRecordActivity.start(this, edit_search.text.toString(), interestids)
            }
        }
    }

    override fun sendRecordInfo(state: Int, searchResult: List<MsgIndexRecord>?) {
        // On success, records are filtered by interest first only when source is interestSource;
        // the list is built from them in either case.
        if (state == presenter.successState) {
            if (source == interestSource) {
                presenter.filterByInterest(searchResult!!)
            } else {
                presenter.buildSessionItems(searchResult!!, edit_search.text.toString())
            }
        } else if (state == presenter.failedState) {
            adapter.loadMoreFail()
        } else if (state == presenter.finishState) {
        }
    }

    override fun sendUserInfo(state: Int, status: APIStatus?, searchResult: SearchResult?, notice: String) {
        if (state == presenter.successState) {
            // Kept for the state 0 more-click.
            user = searchResult!!
            presenter.buildUserClubItems(searchResult, edit_search.text.toString(), source)
        } else if (state == presenter.failedState) {
            adapter.loadMoreFail()
        } else if (state == presenter.finishState) {
        }
    }

    override fun sendUserClubInfo(state: Int, status: APIStatus?, searchResult: SearchClubResult?) {
    }

    // For an empty result, an empty view is attached before the data so the tip shows: "not found
    // in the message list" for source 4, and "not found in the interest list" for any other
    // source, including the default 1.
    override fun setNewData(data: ArrayList<MultiItemEntity>) {
        if (data.size == 0) {
            val view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null)

            val tips = view.findViewById<TextView>(R.id.empty_tips)
            if (source == MESSAGE_SOURCE) {
                tips.text = "消息列表查无此人，换个词试试？"
            } else {
                tips.text = "感兴趣列表查无此人，换个词试试？"
            }

            adapter.setEmptyView(view)
            adapter.setNewData(data)
        } else {
            adapter.setNewData(data)
        }
    }

    override fun sendInterestFilter(state: Int, status: APIStatus?, searchResult: List<MsgIndexRecord>?, ids: ArrayList<String>) {
        if (state == presenter.successState) {
            // The ids are stored before the list is built, so a later state 1 more-click passes
            // this filter's ids.
            interestids = ids
            presenter.buildSessionItems(searchResult!!, edit_search.text.toString())
        } else if (state == presenter.failedState) {
            adapter.loadMoreFail()
        } else if (state == presenter.finishState) {
        }
    }


    override fun initImmersionBar() {
        // White status bar with dark text; keyboard handling is left off.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true, statusBarAlpha)
                .keyboardEnable(false)
                .init()
    }
}
