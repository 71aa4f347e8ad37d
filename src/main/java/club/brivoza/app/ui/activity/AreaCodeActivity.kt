/*
 * Lets the user pick a phone area code and returns it to the calling activity. On start it loads a
 * grouped list from the session manager into FirstLetterAdapter, shown in rv_list. Typing in the
 * search box starts a one-second timer. When the timer fires, the key goes to searchAreaCode, and
 * its results replace rv_list with rv_search_list. searchKey and onSearching together keep at most
 * one search request running and send the newest key once that request ends. A tap in either list
 * puts the chosen SPhoneAreaCodeVO under "DATA" and finishes with RESULT_OK.
 */
package club.brivoza.app.ui.activity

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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.session.model.entity.SPhoneAreaCodeVO
import club.brivoza.app.session.model.request.GetSharePhoneSearchParam
import club.brivoza.app.session.model.result.SPhoneAreaCodeListVO
import club.brivoza.app.session.model.result.SSearchAreaCodeVO
import club.brivoza.app.session.SessionComponent
import club.brivoza.app.ui.areacode.FirstLetterAdapter
import club.brivoza.app.ui.areacode.SearchAdapter
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_area_code.*
import java.util.concurrent.TimeUnit

/**
 * 电话区号选择界面
 *
 */
class AreaCodeActivity : AppBaseActivity(), View.OnClickListener, FirstLetterAdapter.OnAreaCodeClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Holds the newest non-empty key passed to updateSearchKey; onFinish compares it with the key
     * just searched to decide whether to search again. Empty keys never overwrite it.
     */
    private var searchKey: String? = null
    /**
     * True from the moment a search request is sent until its onFinish runs; while it is set,
     * updateSearchKey only records the key.
     */
    private var onSearching = false
    /**
     * Pending delay timer from the text watcher; it is disposed on each new edit, on the Done
     * action, when it fires, and in onDestroy.
     */
    private var searchDisposable : Disposable? = null

    private var firstLetterAdapter = FirstLetterAdapter()
    private var searchAdapter = SearchAdapter()

    override fun provideLayoutResId() = R.layout.activity_area_code

    override fun initView(savedInstanceState: Bundle?) {

        rv_search_list.layoutManager = LinearLayoutManager(getActivity())
        searchAdapter.bindToRecyclerView(rv_search_list)
        // Header row labelled as search results sits above the search items; it is built in code
        // with margins converted from dp.
        val headerView = TextView(getActivity())
        headerView.setText("搜索结果")
        headerView.setTextColor(Color.parseColor("#FF7A7A99"))
        headerView.textSize = 12f
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.topMargin = AppUtils.dipToPx(20f)
        params.marginStart = AppUtils.dipToPx(15f)
        params.bottomMargin = AppUtils.dipToPx(5f)
        headerView.layoutParams = params
        searchAdapter.addHeaderView(headerView)
        searchAdapter.setOnItemClickListener(this)
        // Load-more is enabled with listeners that do nothing; the success handlers call
        // loadMoreEnd, so no further pages are asked for.
        searchAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { }, rv_search_list)

        rv_list.layoutManager = LinearLayoutManager(getActivity())
        firstLetterAdapter.bindToRecyclerView(rv_list)
        firstLetterAdapter.listener = this
        firstLetterAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { }, rv_list)
    }

    override fun initListener() {
        iv_search_cancel.setOnClickListener(this)
        et_seach_input.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Runs on every edit. Old results are cleared first so stale matches never show while
            // a new key waits.
            override fun afterTextChanged(s: Editable) {
                searchAdapter.data.clear()
                val key = s.toString().trim()
                // An empty or whitespace-only key switches back to the full grouped list.
                if(TextUtils.isEmpty(key)){
                    //隐藏
                    iv_search_cancel.setVisibility(View.GONE)
                    rv_search_list.setVisibility(View.GONE)
                    rv_list.setVisibility(View.VISIBLE)
                    searchAdapter.notifyDataSetChanged()
                }else{
                    //显示
                    iv_search_cancel.setVisibility(View.VISIBLE)
                    searchAdapter.notifyDataSetChanged()

                    // Cancelling the previous timer restarts the wait on each keystroke, so only a
                    // key left unchanged for about a second is searched.
                    searchDisposable?.dispose()

                    // Emits an increasing tick count every millisecond on the io scheduler and
                    // delivers it on the main thread. Ticks 0 to 1000 are ignored; the first tick
                    // above 1000, about one second after the edit, disposes the timer and runs the
                    // search.
                    searchDisposable = Observable.interval(0,1, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Consumer<Long> {
                                override fun accept(t: Long?) {
                                    if(t!! > 1000){
                                        searchDisposable?.dispose()
                                        // key is the trimmed text captured when this edit
                                        // happened, not whatever the box holds when the timer
                                        // fires.
                                        updateSearchKey(key)
                                    }
                                }

                            })
                }
            }
        })

        et_seach_input.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Done on the keyboard skips the wait: the timer is cancelled and the current
                // trimmed text is searched at once. Returning false lets the default Done handling
                // still run.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    searchDisposable?.dispose()
                    searchAdapter.data.clear()
                    val key = et_seach_input.text.toString().trim()
                    if(TextUtils.isEmpty(key)){
                        //隐藏
                        iv_search_cancel.setVisibility(View.GONE)
                        rv_search_list.setVisibility(View.GONE)
                        rv_list.setVisibility(View.VISIBLE)
                        searchAdapter.notifyDataSetChanged()
                    }else{
                        AppUtils.hideSoftInput(getActivity(), et_seach_input, true)
                        updateSearchKey(key)
                    }
                }
                return false
            }
        })

    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar.setTitle("选择国家/地区")
        requestData()
    }

    /**
     * Disposing the timer stops a pending tick from touching the views after the activity is gone.
     */
    override fun onDestroy() {
        searchDisposable?.dispose()
        super.onDestroy()
    }


    override fun onClick(v: View?) {
        // Clearing the text also triggers the text watcher's empty branch; the calls after it
        // clear the result list and restore the grouped list.
        if (v == iv_search_cancel) {
            et_seach_input.setText("")
            updateSearchKey(et_seach_input.text.toString())
            rv_search_list.setVisibility(View.GONE)
            rv_list.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Called by FirstLetterAdapter when a code inside a letter group is tapped; the caller
     * receives it in onActivityResult under the key DATA.
     */
    override fun onAreaCodeClick(item: SPhoneAreaCodeVO) {
        //回调选择的电话区号
        val intent = Intent()
        intent.putExtra("DATA", item)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Ignores positions outside the loaded results and clicks from any adapter other than a
        // SearchAdapter.
        if(position < 0 || position >= searchAdapter.data.size || adapter !is SearchAdapter){
            return
        }
        val itemData = searchAdapter.data[position]
        //回调选择的电话区号
        val intent = Intent()
        intent.putExtra("DATA", itemData)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * 更新关键词
     */
    fun updateSearchKey(searchKey: String) {
        // An empty key clears the results and returns before it is stored, so searchKey keeps the
        // last non-empty key.
        if (TextUtils.isEmpty(searchKey)) {
            searchAdapter.data.clear()
            searchAdapter.notifyDataSetChanged()
            return
        }

        this.searchKey = searchKey
        // A key that arrives while a request is in flight is stored in searchKey, and is sent
        // once the current request finishes.
        if (onSearching || TextUtils.isEmpty(searchKey)) {
            return
        }
        progressbar_search.setVisibility(View.VISIBLE)

        onSearching = true
        SessionComponent.getSessionManager().searchAreaCode(GetSharePhoneSearchParam(searchKey),
                object : ApiCallback<SSearchAreaCodeVO>() {
                    override fun onSuccess(t: SSearchAreaCodeVO?) {
                        super.onSuccess(t)
                        // A null response or null list leaves the adapter as the text watcher
                        // cleared it. An empty list falls back to the grouped list with a
                        // not-found toast; otherwise the results replace it.
                        if (t != null && t.list != null){
                            searchAdapter.setNewData(t.list)
                            if(t.list.isEmpty()){
                                rv_search_list.setVisibility(View.GONE)
                                rv_list.setVisibility(View.VISIBLE)
                                searchAdapter.loadMoreEnd()
                                showToast("没有找到相关地区")
                            }else{
                                rv_search_list.setVisibility(View.VISIBLE)
                                searchAdapter.loadMoreEnd()
                                rv_list.setVisibility(View.GONE)
                            }
                            
                        }
                    }

                    override fun onFailed(status: APIStatus?) {
                        super.onFailed(status)

                        status?.let {
                            ToastUtils.showShort(status.message);
                        }

                    }

                    // Runs after success or failure; clearing onSearching here is what lets the
                    // next search be sent.
                    override fun onFinish() {
                        super.onFinish()

                        hideProgress()
                        onSearching = false
                        progressbar_search.setVisibility(View.GONE)
                        val latestKey = this@AreaCodeActivity.searchKey
                        // Here searchKey is the parameter the request was sent with, which shadows
                        // the field. For example, typing "ch" and then "chi" while "ch" is in
                        // flight stores "chi". This check sees that "chi" differs from "ch" and
                        // searches again.
                        if (latestKey != null && latestKey != searchKey) {
                            updateSearchKey(latestKey)
                        }
                    }
                })
    }

    /**
     * 请求数据
     */
    fun requestData(){
        // Loads the grouped list once, from initData. An empty list keeps the adapter's current
        // data and only ends load-more.
        SessionComponent.getSessionManager().fetchAreaCodeList(object : ApiCallback<SPhoneAreaCodeListVO>(){
            override fun onSuccess(t: SPhoneAreaCodeListVO?) {
                super.onSuccess(t)
                t?.let {
                    if (t != null && t.list != null){
                        if(t.list.isEmpty()){
                            firstLetterAdapter.loadMoreEnd()
                        }else{
                            firstLetterAdapter.setNewData(t.list)
                            firstLetterAdapter.loadMoreEnd()
                        }
                    }
                }
            }

            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)

                status?.let {
                    ToastUtils.showShort(status.message)
                }
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }

    companion object {
        /**
         * Starts the picker for a result; the same requestCode comes back with the selection in
         * onActivityResult.
         */
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, AreaCodeActivity::class.java), requestCode)
        }
    }
}
