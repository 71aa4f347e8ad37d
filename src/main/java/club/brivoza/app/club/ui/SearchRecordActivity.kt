/*
 * Searches chat message records for a keyword and lists the matches in a RecyclerView through
 * SearchAdapter. The keyword and a list of ids arrive in the launch intent; initView fills the
 * search box from it and, if it is non-empty, starts a search at once. ClubSearchPresenter reports
 * back through the SearchCallback methods. When ids is non-empty, a result passes through
 * applyInterestFilter and sendInterestFilter before showSessionResult builds the rows; otherwise
 * it goes straight to showSessionResult. The built rows arrive in setNewData, and pressing the
 * keyboard's search action reruns the query with the edited text.
 */
package club.brivoza.app.club.ui

import android.app.Activity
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
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.ch.chui.widget.EmojiEditTextView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.gyf.immersionbar.ImmersionBar
import com.netease.nimlib.sdk.search.model.MsgIndexRecord
import kotlinx.android.synthetic.main.activity_search_record.*

class SearchRecordActivity : AppBaseActivity(),
    SwipeRefreshLayout.OnRefreshListener,
    SearchAdapter.MoreClickListener,
    SearchCallback {

    companion object {
        const val TYPE_INTENT = "SearchRecordActivity"
        const val IDS = "ids"

        /**
         * Puts the keyword under TYPE_INTENT and the ids under IDS; initView later reads both
         * keys, and the ids decide whether results are filtered.
         */
        fun start(
            activity: Activity,
            searchKey: String,
            ids: ArrayList<String>
        ) {
            val startIntent = Intent(activity, SearchRecordActivity::class.java)
            startIntent.putExtra(TYPE_INTENT, searchKey)
            startIntent.putStringArrayListExtra(IDS, ids)
            activity.startActivity(startIntent)
        }
    }

    // Created with this activity as its more-click listener, so setMoreClickListener receives row
    // taps; it starts empty and is filled only through setNewData or the empty-result branch.
    var adapter = SearchAdapter(ArrayList<MultiItemEntity>(), this)
    var rv_manager = LinearLayoutManager(activity)
    // Receives this activity, which implements SearchCallback, so search results come back through
    // sendRecordInfo, sendInterestFilter and setNewData.
    var presenter = ClubSearchPresenter(this, this)
    // Assigned in initView before requestData is called, because sendRecordInfo reads it for every
    // successful non-empty result.
    lateinit var ids: ArrayList<String>

    override fun provideLayoutResId(): Int = R.layout.activity_search_record

    override fun initView(savedInstanceState: Bundle?) {

        ///search
        val editSearch = findViewById<EmojiEditTextView>(R.id.edit_search)
        editSearch.hint = "聊天记录/用户名/城市/标签..."
        val rvList = findViewById<RecyclerView>(R.id.rv_list)
        rvList.layoutManager = rv_manager
        rvList.adapter = adapter

        ids = intent.getStringArrayListExtra(IDS)

        // Only a non-null, non-empty keyword fills the box and searches automatically; otherwise
        // the screen waits for the user to type.
        if ((intent.getStringExtra(TYPE_INTENT) != null) && (intent.getStringExtra(TYPE_INTENT) != "")) {
            findViewById<EmojiEditTextView>(R.id.edit_search).setText("" + intent.getStringExtra(TYPE_INTENT))
            // Puts the cursor after the last character, so for the keyword "abc" the selection is
            // 3.
            findViewById<EmojiEditTextView>(R.id.edit_search).setSelection(
                findViewById<EmojiEditTextView>(
                    R.id.edit_search
                ).text!!.length
            )
            hideSoftKeyboard()
            findViewById<ImageView>(R.id.iv_wish_del).visibility = View.VISIBLE
            requestData()
        }

        // Runs even when no keyword was passed, so the adapter's keyword always matches the box
        // text when the screen opens.
        adapter.setKeyword(
            findViewById<EmojiEditTextView>(R.id.edit_search).text.toString()
        )
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    fun requestData() {
        // Always reads the box text at call time, so a refresh searches whatever the user has
        // typed since.
        presenter.searchSessions(findViewById<EmojiEditTextView>(R.id.edit_search).text.toString(), 0)
    }

    override fun sendUserInfo(type: Int, status: APIStatus?, result: SearchResult?, notice: String) {
    }

    // On success with rows, the result is either filtered or shown; on success with a null or
    // empty list, an empty view with a hint replaces the rows; on failure the adapter marks
    // loading as failed; the finish state does nothing.
    override fun sendRecordInfo(type: Int, list: List<MsgIndexRecord>?) {
        if (type == presenter.successState) {
            if (null != list && !list.isEmpty()) {
                // A non-empty ids list sends the rows through the presenter's filter, and they
                // come back in sendInterestFilter instead of being shown here.
                if (ids.isNotEmpty()) {
                    presenter.applyInterestFilter(ids, list)
                } else {
                    presenter.showSessionResult(list, findViewById<EmojiEditTextView>(R.id.edit_search).text.toString())
                    adapter.notifyDataSetChanged()
                }
            } else {
                val view = LayoutInflater.from(activity).inflate(R.layout.layout_empty_view, null)
                val tv = view.findViewById<TextView>(R.id.empty_tips)
                tv.text = "没有相关聊天记录，换个词试试？"
                adapter.setEmptyView(view)
                adapter.notifyDataSetChanged()
                // Replaces any rows from a previous search with an empty list so the empty view
                // shows.
                adapter.setNewData(ArrayList())
            }
        } else if (type == presenter.failedState) {
            adapter.loadMoreFail()
        }else if (type == presenter.finishState) {

        }

    }

    // Called by the presenter with the fully built rows; this replaces the adapter's data rather
    // than adding to it.
    override fun setNewData(data: ArrayList<MultiItemEntity>) {
        adapter.setNewData(data)
    }

    override fun sendInterestFilter(type: Int, status: APIStatus?, list: List<MsgIndexRecord>?, ids: ArrayList<String>) {
        if (type == presenter.successState) {
            // Builds rows from the filtered list, using the box text as it is when the filter
            // result arrives.
            presenter.showSessionResult(list!!, findViewById<EmojiEditTextView>(R.id.edit_search).text.toString())
        } else if (type == presenter.failedState) {
            adapter.loadMoreFail()
        } else if (type == presenter.finishState) {

        }
    }

    override fun initListener() {
        findViewById<EmojiEditTextView>(R.id.edit_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action is handled; returning false leaves the event
                // to the widget's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    var s = findViewById<EmojiEditTextView>(R.id.edit_search).text.toString()
                    // Line breaks in the query are turned into spaces before searching.
                    s = s.replace('\n', ' ')
                    s = s.replace('\r', ' ')
                    // Writes the cleaned text back to the box, so "a\nb" is shown and searched as
                    // "a b".
                    findViewById<EmojiEditTextView>(R.id.edit_search).setText(s)

                    // An empty box does nothing, but a box holding only a line break still
                    // searches, because it becomes a single space.
                    if (s.isNotEmpty()) {
                        AppUtils.hideSoftInput(activity, findViewById<EmojiEditTextView>(R.id.edit_search), false)
                        requestData()
                        adapter.setKeyword(
                            findViewById<EmojiEditTextView>(
                                R.id.edit_search
                            ).text.toString()
                        )
                    }
                }
                return false
            }
        })

        // The back button's id comes from the avchatkit module's resources and is looked up under
        // the root view.
        mRootView.findViewById<View>(com.netease.nim.avchatkit.R.id.btn_back).setOnClickListener {
            finish()
        }

        btn_cancel.setOnClickListener {
            finish()
        }

        // Clearing the text fires afterTextChanged, which then hides this delete icon.
        iv_wish_del.setOnClickListener {
            findViewById<EmojiEditTextView>(R.id.edit_search).setText("")
        }

        findViewById<EmojiEditTextView>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Keeps the delete icon visible exactly while the box has text, whether the change
            // came from typing or from setText.
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isEmpty()) {
                    iv_wish_del.visibility = View.GONE
                } else {
                    iv_wish_del.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun onRefresh() {
        // Reruns the search with the current box text.
        requestData()
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(Color.WHITE)
            .statusBarDarkFont(true, getStatusBarAlpha())
            .keyboardEnable(false)
            .init()
    }

    override fun setMoreClickListener(position: Int) {}

    override fun sendUserClubInfo(type: Int, status: APIStatus?, result: SearchClubResult?){}

    /**
     * 隐藏软键盘
     */
    fun hideSoftKeyboard() {
        // 隐藏软键盘
        val view: View? = currentFocus
        // The keyboard is hidden only when some view has focus; the container below becomes
        // focusable in either case.
        if (view != null) {
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        // 使搜索栏容器可获取焦点
        rl_search.isFocusable = true
        rl_search.isFocusableInTouchMode = true
    }

}
