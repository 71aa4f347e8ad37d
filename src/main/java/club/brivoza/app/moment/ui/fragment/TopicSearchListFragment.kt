/*
 * Shows topic search results as a paged list and hands the tapped topic back to the hosting
 * activity as its result. search() cleans the typed text, shows the cleaned keyword as one
 * placeholder row and feeds a subject. The debounced subscriber resets paging state and starts
 * loadNextPage, which asks the moment controller for one page at the current offset. The searching
 * and loading flags, offset and requestId are shared by these paths: requestId discards responses
 * for an older keyword, and an offset below zero marks the last page.
 */
package club.brivoza.app.moment.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import club.brivoza.app.R
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.SMomentTabVO
import club.brivoza.app.moment.model.result.GetCoterieSearchResult
import club.brivoza.app.moment.ui.activity.MoreTopicActivity
import club.brivoza.app.moment.ui.adapter.TopicSearchAdapter
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.chui.ui.fragment.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlinx.android.synthetic.main.fragment_group_search_list.*
import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class TopicSearchListFragment : BaseFragment(),BaseQuickAdapter.OnItemClickListener {
    private var adapter:TopicSearchAdapter = TopicSearchAdapter()

    /**
     * True from a non-empty search() until a request for the current keyword finishes; while it is
     * set, load-more requests are ignored.
     */
    private var searching:Boolean=false
    private var loading: Boolean = false
    fun setSearching(searching: Boolean){
        this.searching =searching
    }
    fun isSearching():Boolean=searching
    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_search_list
    }

    override fun initView(rootView: View?) {
        rv_group_search_list.layoutManager= LinearLayoutManager(context)
        adapter.bindToRecyclerView(rv_group_search_list)
        adapter.setOnLoadMoreListener( object: BaseQuickAdapter.RequestLoadMoreListener {

            override fun onLoadMoreRequested() {

                // offset becomes -1 once the server reports no more pages or returns an empty
                // page, so reaching the end does nothing until a new keyword resets it to 0.
                if (offset < 0) {
                    return
                }
                if (isSearching()) {
                    return
                }
                loadNextPage()
            }
        }, rv_group_search_list)
        // Keeps the load-more footer from firing when the first page does not fill the list.
        adapter.disableLoadMoreIfNotFullPage()
    }

    override fun bindListeners() {
        adapter.onItemClickListener=this
        // debounce passes a keyword only after no newer one has arrived for one second. Results
        // are moved to the main thread because the handler touches the
        // adapter.
        searchSubject.debounce(1000,TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe( object :Observer<String>{
            override fun onNext(keyword: String) {
                // A new keyword restarts paging. offset goes back to 0, and requestId is bumped so
                // callbacks still in flight for the old keyword return early. loading is cleared
                // so the next request is not blocked by a request whose onFinish will now be
                // ignored. For example, with keyword A in flight under id 3, keyword B makes
                // requestId 4 and A's result is dropped.
                this@TopicSearchListFragment.keyword = keyword
                adapter.setKeyword(keyword)
                offset=0
                requestId++
                loading = false
                // An empty keyword, sent when the box is cleared, loads nothing and leaves the
                // list empty.
                if(keyword.isNotEmpty()) {
                    loadNextPage()
                }
            }

            override fun onSubscribe(d: Disposable) {
                // Kept so onDestroy can end the subscription.
                this@TopicSearchListFragment.disposable = d
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {


            }


        })
    }

    override fun initData(rootView: View, savedInstanceState: Bundle?) {

    }
    private var disposable: Disposable?=null
    private var keyword:String? = null
    private var offset:Int = 0
    /**
     * Incremented for each debounced keyword; loadNextPage compares it with the value it captured.
     */
    private var requestId = 0
    override fun onDestroy() {
        super.onDestroy()
        // Ends the debounced subscription so a keyword that arrives later no longer reaches the
        // adapter.
        disposable?.dispose()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        AppUtils.hideSoftInput(context,rv_group_search_list,false)

            // Returns the tapped topic under the key MoreTopicActivity supplies and closes the
            // activity; positions outside the adapter's data are ignored.
            if (position < adapter.data.size && position >= 0) {
                val i = Intent()
                i.putExtra(MoreTopicActivity.getSelectTopicAction(), this@TopicSearchListFragment.adapter.data[position] as Serializable)
                activity?.setResult(Activity.RESULT_OK, i)
                activity?.finish()
            }
    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    private val searchSubject: Subject<String> = PublishSubject.create<String>()
    fun search(searchKey:String) {
        // Surrounding spaces and every @ and # are removed before deciding whether the search is
        // empty. The subject still receives searchKey unchanged, so the debounced keyword is the
        // raw input.
        var keyword = searchKey.trim()
        keyword=keyword.replace("@".toRegex(), "")
        keyword=keyword.replace("#".toRegex(), "")
        if (TextUtils.isEmpty(keyword)) {
            adapter.setNewData(null)
            // The empty string still goes through the subject so the debounced handler resets
            // paging and makes any running request stale.
            searchSubject.onNext("")
            searching = false
        } else {
            searching = true
            // Until results arrive, the list shows one row built from the cleaned keyword.
            val list = ArrayList<SMomentTabVO>()
            val recommendTag = SMomentTabVO()
            recommendTag.name=keyword
            list.add(recommendTag)
            adapter.setNewData(list)
            searchSubject.onNext(searchKey)
        }
    }

    fun loadNextPage() {
        // Only one request per keyword runs at a time; onFinish clears the flag after success or
        // failure. Responses for an earlier keyword are ignored.
        if (loading) {
            return
        }
        loading = true
        // Captured so both callbacks can tell whether the keyword changed while this request was
        // running.
        val id = requestId
        MomentComponent.getMomentController().searchCoteries(offset, keyword, object : ApiCallback<GetCoterieSearchResult>() {
            override fun onSuccess(result: GetCoterieSearchResult) {
                super.onSuccess(result)
                if (id != requestId) return
                val ls = result.data
                if (ls != null) {
                    // An empty page ends paging at once; the early return skips reading
                    // result.offset.
                    if (ls.isEmpty()) {
                        offset = -1
                        adapter.loadMoreEnd()
                        return
                    }
                    // Rows already shown that equal rows in the new page are removed first, so a
                    // repeated row moves to the end instead of appearing twice.
                    val old = adapter.data
                    old.removeAll(ls)
                    adapter.addData(ls)

                }

                // A null data list still takes the server's offset. -1 from the server ends
                // paging; any other value is used for the next request.
                offset = result.offset
                if (offset == -1) {
                        adapter.loadMoreEnd()
                } else {
                    adapter.loadMoreComplete()
                }
            }


            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
            }

            override fun onFinish() {
                super.onFinish()
                // A stale request leaves the flags alone because they now belong to the newer
                // keyword.
                if (id != requestId) return
                setLoading(false)
                setSearching(false)
            }


        })

    }


    companion object {

        /**
         * The arguments are an empty Bundle, and the fragment reads nothing from them.
         */
        fun createInstance(): TopicSearchListFragment {
            val fragment = TopicSearchListFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
