/*
 * Runs a topic search screen with two lists. While the input is empty, it shows a paged
 * recommendation list that starts loading in initData. Once the user types, it shows a search
 * list: the first row is built from the typed text, and server search pages are appended after
 * about a second of no typing or at once on the keyboard search action. Both lists keep a page
 * offset taken from each response, where -1 means no more pages. A request id set for each keyword
 * discards callbacks from searches that a newer keyword has replaced.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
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
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.SMomentTabVO
import club.brivoza.app.moment.model.result.GetCoterieRecommendResult
import club.brivoza.app.moment.model.result.GetCoterieSearchResult
import club.brivoza.app.moment.ui.adapter.GroupListAdapter
import club.brivoza.app.moment.ui.adapter.TopicSearchAdapter

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_group_search_list.*

import java.util.concurrent.TimeUnit

class TopicSearchListActivity : AppBaseActivity(), View.OnClickListener, GroupListAdapter.GroupChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Keyword sent with every search page, including load-more pages; only updateSearchKey sets
     * it, so later pages reuse the last committed keyword rather than text still being typed.
     */
    private var currentKeyword: String? = null
    /**
     * Offset of the next search page: 0 for a new keyword, then result.offset after each success,
     * and -1 once the server reports the end, which stops the load-more listener.
     */
    private var searchOffset = 0
    /**
     * Set while a searchCoterie call is in flight; requestData returns without doing anything
     * until onFinish clears it or a new keyword starts a fresh search.
     */
    private var onLoading = false
    /**
     * Incremented for each new keyword and captured by requestData; for example, a page for "ca"
     * (id 1) that arrives after "cat" started (id 2) is dropped and does not touch onLoading.
     */
    private var searchRequestId = 0
    /**
     * Pending one-second wait timer; every keystroke, the search action and onDestroy dispose it
     * first, so only the latest pause can fire.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Search results; position 0 may be the row built from the typed text, marked with _FromInput.
     */
    private var adapter = TopicSearchAdapter()
    private var contentAdapter: GroupListAdapter? = null
    /**
     * Same offset rule as searchOffset, but 0 also means the next page replaces the recommendation
     * list instead of appending to it.
     */
    private var recommendOffset = 0

    override fun provideLayoutResId(): Int {
        return R.layout.activity_group_search_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        rv_group_search_list.layoutManager = LinearLayoutManager(activity)
        adapter.bindToRecyclerView(rv_group_search_list)
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Ends paging once the offset is -1; requestData also does nothing while an earlier
            // request is still loading.
            if (searchOffset >= 0) {
                requestData()
            }
        }, rv_group_search_list)

        initRecommendList()
    }

    override fun initListener() {
        adapter.onItemClickListener = this

        // 取消按钮
        tv_more_group_seach_cancel.setOnClickListener(this)
        // 清除按钮
        iv_edit_del.setOnClickListener(this)

        // 输入监听
        et_more_group_seach_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence,
                                           start: Int,
                                           count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence,
                                       start: Int,
                                       before: Int,
                                       count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                // Cleared without a notify; each branch below notifies, either through addData or
                // notifyDataSetChanged.
                adapter.data.clear()

                if (TextUtils.isEmpty(editable.toString())) {
                    iv_edit_del.visibility = View.GONE

                    rv_group_search_list.visibility = View.GONE
                    rv_group_search_recommend.visibility = View.VISIBLE
                } else {
                    iv_edit_del.visibility = View.VISIBLE

                    rv_group_search_list.visibility = View.VISIBLE
                    rv_group_search_recommend.visibility = View.GONE
                }

                // Trims the text and strips every '@' and '#', so " #cat@ " becomes "cat".
                val searchKey = editable.toString().trim().replace("@".toRegex(), "")
                        .replace("#".toRegex(), "")
                // Visibility above is based on the raw text, so input such as "#@" shows the
                // search list but leaves it empty with no request.
                if (TextUtils.isEmpty(searchKey)) {
                    searchDisposable?.dispose()
                    adapter.notifyDataSetChanged()
                } else {
                    val tempVO = SMomentTabVO()
                    tempVO.name = searchKey
                    tempVO._FromInput = true
                    // The typed row is shown at once, before any server result, and stays first.
                    adapter.addData(tempVO)

                    if (searchDisposable != null) {
                        searchDisposable!!.dispose()

                    }
                    // 输入停止约一秒后再搜索
                    searchDisposable = Observable.interval(0, 1, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                // interval emits 0, 1, 2 … once per millisecond from the moment of
                                // subscribing, so the first tick above 1000 comes about one second
                                // after this keystroke; the timer then disposes itself so that
                                // updateSearchKey runs only once.
                                if (it > 1000) {
                                    if (searchDisposable != null) {
                                        searchDisposable!!.dispose()
                                    }
                                    updateSearchKey(searchKey)
                                }
                            }
                }
            }
        })

        // 软键盘搜索
        et_more_group_seach_input.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is handled; the timer is cancelled so that the keyword is
                // committed immediately instead of after the pause.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchDisposable != null) {
                        searchDisposable!!.dispose()
                    }
                    adapter.data.clear()

                    val searchKey = et_more_group_seach_input.text.toString().trim().replace("@".toRegex(), "")
                            .replace("#".toRegex(), "")
                    if (TextUtils.isEmpty(searchKey)) {
                        adapter.notifyDataSetChanged()

                        rv_group_search_list.visibility = View.GONE
                        rv_group_search_recommend.visibility = View.VISIBLE
                    } else {
                        val tempVO = SMomentTabVO()
                        tempVO.name = searchKey
                        tempVO._FromInput = true
                        adapter.addData(tempVO)

                        AppUtils.hideSoftInput(activity, et_more_group_seach_input, false)
                        updateSearchKey(searchKey)
                    }
                }
                // Returns false in every case, so the editor still gets its default handling of
                // the action.
                return false
            }
        })

    }

    override fun initData(savedInstanceState: Bundle?) {
        requestRecommendData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the wait timer so it cannot start a search after the screen is gone.
        searchDisposable?.dispose()

    }

    override fun onClick(v: View) {
        if (v == tv_more_group_seach_cancel) {
            AppUtils.hideSoftInput(activity, et_more_group_seach_input, false)
            finish()
            // 清除按钮
        } else if (v == iv_edit_del) {
            // Clearing the text triggers afterTextChanged with empty input, which hides this
            // button and switches back to the recommendation list.
            et_more_group_seach_input.setText("")
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        AppUtils.hideSoftInput(activity, rv_group_search_list, false)
        // Guards against a position outside the current data, since the list is cleared and
        // refilled as the user types.
        if (this.adapter.data.size > position) {
            TopicMomentActivity.start(activity, this.adapter.data[position])
        }
    }

    /**
     * Called by GroupListAdapter for a tap in the recommendation list.
     */
    override fun onClickChild(result: SMomentTabVO) {
        AppUtils.hideSoftInput(activity, rv_group_search_list, false)
        TopicMomentActivity.start(activity, result)
    }

    private fun initRecommendList() {
        rv_group_search_recommend.layoutManager = LinearLayoutManager(activity)
        contentAdapter = GroupListAdapter()
        contentAdapter?.setOnGroupItemChildClickListener(this)
        contentAdapter?.bindToRecyclerView(rv_group_search_recommend)
        contentAdapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            if (recommendOffset >= 0) {
                requestRecommendData()
            }
        }, rv_group_search_recommend)
    }

    /**
     * Commits a keyword and restarts paging. Clearing onLoading lets the new first page go out
     * even while an older request is in flight; that request's callbacks are then ignored because
     * of the new id. Existing rows are not cleared here, because both callers have already cleared
     * them.
     */
    fun updateSearchKey(searchKey: String) {
        if (TextUtils.isEmpty(searchKey)) {
            adapter.data.clear()
            adapter.notifyDataSetChanged()
        } else {
            currentKeyword = searchKey
            adapter.setKeyword(searchKey)
            searchOffset = 0
            searchRequestId++
            onLoading = false
            requestData()
        }
    }

    /**
     * Fetches one search page at searchOffset for currentKeyword. onLoading is set until onFinish
     * clears it, so repeated load-more triggers send only one request.
     */
    fun requestData() {
        if (!onLoading) {
            progressbar_search.visibility = View.VISIBLE
            onLoading = true
            val requestId = searchRequestId
            MomentComponent.getMomentController().searchCoteries(searchOffset, currentKeyword, object : ApiCallback<GetCoterieSearchResult>() {
                override fun onSuccess(result: GetCoterieSearchResult) {
                    super.onSuccess(result)
                    // Drops a result that belongs to a keyword already replaced.
                    if (requestId != searchRequestId) {
                        return
                    }
                    if (result.data != null) {
                        // An empty page ends paging and returns before result.offset is read.
                        if (result.data.isNullOrEmpty()) {
                            searchOffset = -1
                            adapter?.loadMoreEnd()
                            return
                        } else {
                            // 本地搜索结果要排在第一
                            if (adapter.data.size > 0 && adapter.data[0]._FromInput) {
                                val first = adapter.data[0]
                                for (temp in result.data) {
                                    if (first == temp) {
                                        adapter.data.clear()
                                        adapter.addData(temp)
                                        break
                                    }
                                }
                            }  // 去重
                            // Removes server items equal to rows already shown, which avoids
                            // duplicates across pages and with the typed row.
                            result.data.removeAll(adapter.data)


                            adapter?.addData(result.data)
                        }
                    }
                    searchOffset = result.offset
                    if (searchOffset == -1) {
                        adapter?.loadMoreEnd()
                    } else {
                        adapter?.loadMoreComplete()
                    }
                }

                override fun onFailed(status: APIStatus) {
                    super.onFailed(status)
                }

                // Only the current search may clear the loading flag and hide the spinner.
                override fun onFinish() {
                    super.onFinish()
                    if (requestId == searchRequestId) {
                        onLoading = false
                        progressbar_search.visibility = View.GONE
                    }
                }
            })
        }
    }

    /**
     * Fetches one recommendation page. At offset 0 the response replaces the list, even if it is
     * empty; later pages append, and an empty page sets -1 and ends paging.
     */
    private fun requestRecommendData() {
        MomentComponent.getMomentController().getRecommendCoteries(recommendOffset, object : ApiCallback<GetCoterieRecommendResult>() {
            override fun onSuccess(result: GetCoterieRecommendResult) {
                super.onSuccess(result)
                if (recommendOffset == 0) {
                    contentAdapter?.setNewData(result.data)
                } else {
                    if (result.data != null) {
                        if (result.data.isNullOrEmpty()) {
                            recommendOffset = -1
                            contentAdapter?.loadMoreEnd()
                            return
                        } else {
                            contentAdapter?.addData(result.data)
                        }
                    }
                }
                // A null data list on a later page still takes the offset from the response.
                recommendOffset = result.offset
                if (recommendOffset == -1) {
                    contentAdapter?.loadMoreEnd()
                } else {
                    contentAdapter?.loadMoreComplete()
                }
            }

            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
            }
        })
    }


    override fun initImmersionBar() {
        // White status bar with dark icons; the bar keeps its own space through fitsSystemWindows.
        ImmersionBar.with(this).run {
            fitsSystemWindows(true)
            statusBarColorInt(Color.WHITE)
            statusBarDarkFont(true, getStatusBarAlpha())
            keyboardEnable(false)
            init()
        }
    }

    companion object {

        fun start(activity: Activity?) {
            activity?.startActivity(Intent(activity, TopicSearchListActivity::class.java))
        }
    }

}
