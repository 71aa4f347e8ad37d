/*
 * Lets the user search for someone to mention and returns the chosen UserBrief to the caller as an
 * activity result. Typing, or pressing the keyboard search action, feeds loadUsers. It pages
 * results from the moment controller into userAdapter, and searchOffset carries the next page
 * position between calls. While the search box is empty, a recent contacts fragment in extView
 * takes the list's place, and showExtData sets its visibility after each load. Picks from the
 * result list, the interest list or a recent contact all pass through onUserSelect into
 * onActivityResult, which sets RESULT_OK and finishes.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.club.model.entity.BaseClubItemVO
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.UserBrief
import club.brivoza.app.moment.model.request.MomentUserSearchParam
import club.brivoza.app.moment.model.result.MomentUserListResult
import club.brivoza.app.moment.ui.adapter.InterestAdapter
import club.brivoza.app.moment.ui.adapter.MomentUserSearchAdapter
import club.brivoza.app.recommend.model.entity.SRecommendItemVO
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.ui.fragment.RecentContactsForAtSearchFragment
import club.brivoza.app.user.ui.fragment.RecentContactsUserFragment
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.DialogUtils
import com.ch.chui.widget.EmojiEditTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.netease.nimlib.sdk.msg.model.RecentContact
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * Searches for a user to mention; the picked user is returned under [SELECT_USER].
 */
open class AtSearchUserActivity : AppBaseActivity(), RecentContactsUserFragment.OnRecentContactsUserClickListener,
    BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.OnItemClickListener {
    /**
     * Holds the paged search results: loadUsers replaces its data for the first page and appends
     * later pages.
     */
    private val userAdapter: MomentUserSearchAdapter = MomentUserSearchAdapter()
    private val interestAdapter: InterestAdapter = InterestAdapter()
    /**
     * Offset of the next page to request: 0 starts a fresh search, and -1 from the server means
     * there are no more pages.
     */
    private var searchOffset: Int = 0;
    /**
     * Pending one-second debounce started by text edits; it is disposed when a newer search starts
     * or the screen is destroyed.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Assigned in initExtData, and showExtData reads it, so it must be set before any search
     * result arrives.
     */
    lateinit var extView: View
    private var recentContactsFragment: RecentContactsForAtSearchFragment? = null
    /**
     * True from the start of a network search until that request's onFinish runs.
     */
    var onSearch:Boolean = false
    /**
     * Sent with each query. initExtData replaces this default with moment_share.
     */
    open var searchSelector: MomentUserSearchParam.SearchSelector = MomentUserSearchParam.SearchSelector.moment_at


    override fun provideLayoutResId(): Int {
        return R.layout.activity_at_user
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.rv_user_list).layoutManager = LinearLayoutManager(getActivity())
        userAdapter.bindToRecyclerView(findViewById<View>(R.id.rv_user_list) as RecyclerView)
        // Scrolling to the end requests the next page at the current searchOffset, without the
        // empty-result toast.
        userAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            loadUsers(false)
        }, findViewById<View>(R.id.rv_user_list) as RecyclerView)
    }

    override fun initListener() {
        userAdapter.setOnItemChildClickListener(this)
        userAdapter.setOnItemClickListener(this)
        findViewById<EmojiEditTextView>(R.id.edit_search).setOnEditorActionListener(TextView.OnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Cancels any pending debounce so this explicit search is not followed by a second
                // request.
                searchDisposable?.dispose()
                AppUtils.hideSoftInput(getActivity(), findViewById<EmojiEditTextView>(R.id.edit_search), false)
                searchOffset = 0
                // Only this explicit search passes true, so an empty first page shows a toast here
                // but not after typing.
                loadUsers(true)
            }
            // Returning false lets the default editor action handling run as well.
            false
        })
        findViewById<EmojiEditTextView>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                searchDisposable?.dispose()
                // Search once more than a second has passed since the last edit
                searchDisposable = Observable.interval(0, 1, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Long> { t ->
                        if(t>1000){
                            // Disposing at the first qualifying tick makes each debounce trigger
                            // exactly one search.
                            searchDisposable?.dispose()
                            searchOffset = 0
                            loadUsers(false)
                        }
                    })
            }
        })
    }

    /**
     * Final, so subclasses customize their setup through initExtData instead.
     */
    final override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar?.setTitle("")
        initExtData()
    }

    override fun onDestroy() {
        super.onDestroy()
        searchDisposable?.dispose()
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter is MomentUserSearchAdapter) {
            onUserSelect(adapter.data[position] as UserBrief)
        }
        if (adapter is InterestAdapter) {
            val user = UserBrief()
            // Interest items become a UserBrief built from their club item id and nick name.
            user.id = (interestAdapter.data[position] as BaseClubItemVO).id.toString()
            user.nickName = interestAdapter.data[position].nickName
            onUserSelect(user)
        }

    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }

    /**
     * Override point for a pick; by default the pick is returned straight to the caller.
     */
    open fun onUserSelect(user: UserBrief) {
        onActivityResult(user)
    }

    open fun onActivityResult(user: UserBrief) {
        val intent = Intent()
        // The caller reads the user back under SELECT_USER as a Serializable extra.
        intent.putExtra(SELECT_USER, user as Serializable)
        setResult(RESULT_OK, intent)
        // Clears the progress shown by onRecentContactsUserClick before finishing.
        hideProgress()
        finish()
    }

    private fun loadUsers(showEmptyTip: Boolean) {
        val keyword: String = findViewById<EmojiEditTextView>(R.id.edit_search).text.toString()
        // An empty keyword clears the results, ends paging and shows the recent contacts instead
        // of querying.
        if (TextUtils.isEmpty(keyword)) {
            searchOffset = 0
            userAdapter.setNewData(null as List<UserBrief?>?)
            userAdapter.loadMoreEnd()
            showExtData()
            return
        }
        findViewById<ProgressBar>(R.id.progressbar_search).visibility = View.VISIBLE
        onSearch = true
        findViewById<TextView>(R.id.tv_at_user_interest_tips).visibility = View.GONE
        MomentComponent.getMomentController()
            .searchUsers(keyword, searchOffset, searchSelector, object : ApiCallback<MomentUserListResult>() {

                override fun onSuccess(data: MomentUserListResult) {
                    super.onSuccess(data)
                    // For the first page the list is replaced, with a toast on no results for
                    // explicit searches only.
                    if (searchOffset == 0) {
                        if((data.users==null || data.users.isEmpty()) && showEmptyTip){
                            ToastUtils.showShort("未找到匹配用户~")
                        }
                        userAdapter.setNewData(data.users as List<UserBrief>?)
                    } else if (data.users != null) {
                        // Later pages drop users already in the list, as judged by their equals,
                        // before appending.
                        data.users.removeAll(userAdapter.data as Collection<UserBrief>)
                        userAdapter.addData(data.users as Collection<UserBrief>)
                    }
                    // For example, a returned offset of 20 makes the next load-more request start
                    // from 20, while -1 ends paging.
                    searchOffset = data.offset
                    if (searchOffset == -1) {
                        userAdapter.loadMoreEnd()
                    } else {
                        userAdapter.loadMoreComplete()
                    }
                    showExtData()
                }

                override fun onFailed(status: APIStatus) {
                    // Only a failed first page shows the error; a failed later page just marks
                    // load-more as failed so it can be retried.
                    if (searchOffset == 0) {
                        showToast(status.message)
                    }
                    super.onFailed(status)
                    userAdapter.loadMoreFail()
                    showExtData()
                }

                override fun onFinish() {
                    super.onFinish()
                    findViewById<View>(R.id.progressbar_search).visibility = View.GONE
                    onSearch = false
                }
            }
            )
    }

    /**
     * Shows extView only while the search box is empty; if the recent contacts fragment exists, it
     * must also have at least one item.
     */
    fun showExtData() {
        val keyword: String = findViewById<EmojiEditTextView>(R.id.edit_search).text.toString()
        if (TextUtils.isEmpty(keyword)) {
            if (recentContactsFragment != null) {
                extView.visibility =
                    if (recentContactsFragment!!.getAdapterItemCount() > 0) View.VISIBLE else View.GONE
            } else {
                extView.visibility = View.VISIBLE
            }
        } else {
            extView.visibility = View.GONE
        }
    }

    open fun initExtData() {
        searchSelector = MomentUserSearchParam.SearchSelector.moment_share

        extView = findViewById<View>(R.id.fragment_content_layout) as View
        recentContactsFragment = RecentContactsForAtSearchFragment()
        recentContactsFragment!!.setRecentContactsUserListener(this)
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_content_layout, recentContactsFragment as Fragment)
            .commit()
        // Fragment commits run asynchronously, so visibility is checked again after 300 ms, once
        // the fragment has been added.
        extView.postDelayed(Runnable {
            showExtData()
        }, 300)
    }

    /**
     * Resolves the contact to full user details before selecting it. A blackStatus of BE_SINGLE
     * shows a dialog instead, and a null result does nothing.
     */
    override fun onRecentContactsUserClick(contact: RecentContact?) {
        if (contact != null) {
            showProgress()
            UserModule.sharedController().getUserDetail(contact.contactId, object : ApiCallback<SRecommendItemVO>() {
                override fun onSuccess(vo: SRecommendItemVO?) {
                    super.onSuccess(vo)
                    if (vo != null) {
                        if (vo.blackStatus == SRecommendItemVO.EnumBlackStatus.BE_SINGLE) {
                            DialogUtils.show(getActivity(), "", Consumer { })
                        } else {
                            val user = UserBrief()
                            user.id = vo.id
                            user.nickName = vo.nickName
                            onUserSelect(user)
                        }
                    }
                }

                override fun onFailed(status: APIStatus?) {
                    super.onFailed(status)
                    if (status != null) ToastUtils.showShort(status.message)
                }

                override fun onFinish() {
                    super.onFinish()
                    // Clears the progress shown at the click once the request ends.
                    hideProgress()
                }
            })
        }
    }

    companion object {
        const val SELECT_USER = "SELECT_USER"
        /**
         * Always starts this base class, not a subclass.
         */
        fun launch(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, AtSearchUserActivity::class.java), requestCode)
        }
    }
}
