/*
 * Lets the user browse recommended topics and switch into a keyword search, and is opened for a
 * result through start. One content container holds either a RecommendGroupListFragment or a
 * TopicSearchListFragment. enterSearchMode and exitSearchMode swap that fragment, toggle the
 * search button, search input and top bar, and flip searchMode. Typing, the keyboard search key
 * and onResume all go through searchTopics, which passes the keyword on only while the search
 * fragment is shown. Back and the title-bar left button leave search mode first if it is active,
 * while cancel and a create-group broadcast always return to the recommended list.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.moment.ui.fragment.RecommendGroupListFragment
import club.brivoza.app.moment.ui.fragment.TopicSearchListFragment
import com.ch.base.utils.AppUtils
import com.ch.chui.ui.fragment.BaseFragment
import com.ch.chui.widget.EmojiEditTextView

/**
 * 更多话题
 */
class MoreTopicActivity : AppBaseActivity(), View.OnClickListener {

    companion object {

        /**
         * Read only through getSelectTopicAction; nothing in this class reassigns it.
         */
        private var selectTopicAction = "SELECT_TOPIC"

        fun getSelectTopicAction(): String {
            return selectTopicAction
        }

        /**
         * Uses startActivityForResult, so the caller receives any result in onActivityResult under
         * the given requestCode.
         */
        fun start(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, MoreTopicActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var fragmentManager: androidx.fragment.app.FragmentManager? = null

    /**
     * Must be updated on every container replace, because searchTopics decides by this field's
     * type whether a keyword can be forwarded.
     */
    private var currentFragment: BaseFragment? = null

    /**
     * True from enterSearchMode until exitSearchMode; it decides how back and left clicks behave
     * and whether onResume repeats the search.
     */
    private var searchMode = false

    override fun provideLayoutResId(): Int = R.layout.activity_more_group

    /**
     * Starts in browse mode: input hidden, search button shown, recommended list placed in the
     * container.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<LinearLayout>(R.id.ll_more_group_seach_input).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_more_group_seach_btn).visibility = View.VISIBLE
        fragmentManager = supportFragmentManager
        currentFragment = RecommendGroupListFragment.newInstance()
        fragmentManager?.beginTransaction()?.replace(R.id.fl_more_group_content, currentFragment!!)?.commit()
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.ll_more_group_seach_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_group_seach_cancel).setOnClickListener(this)
        findViewById<EmojiEditTextView>(R.id.et_more_group_seach_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Fires on every edit, including the setText("") in exitSearchMode; by then the
            // recommend fragment is current, so that empty keyword is dropped.
            override fun afterTextChanged(s: Editable) {
                searchTopics(s.toString())
            }

        })
        findViewById<EmojiEditTextView>(R.id.et_more_group_seach_input).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtils.hideSoftInput(getActivity(), findViewById<EmojiEditTextView>(R.id.et_more_group_seach_input), false)
                    searchTopics(findViewById<EmojiEditTextView>(R.id.et_more_group_seach_input).text.toString())
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search.
                return false
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar.setTitle("添加话题")
        mSDKTitleBar.setTitleColor(Color.parseColor("#474766"))
    }

    /**
     * Repeats the current keyword when returning to the screen, so the search fragment shows
     * results for the text still in the box.
     */
    override fun onResume() {
        super.onResume()
        if (searchMode) {
            searchTopics(findViewById<EmojiEditTextView>(R.id.et_more_group_seach_input).text.toString())
        }
    }

    override fun onLeftClicked() {
        if (searchMode) {
            exitSearchMode()
        } else {
            super.onLeftClicked()
        }
    }

    override fun onBackPressed() {
        if (searchMode) {
            exitSearchMode()
        } else {
            super.onBackPressed()
        }
    }

    override fun provideBroadcastActions(): Array<out String>? = arrayOf("Broadcast_CREATE_GROUP")

    /**
     * Any create-group broadcast resets to browse mode, even if search mode was not active, and
     * then still reaches the base handler.
     */
    override fun onReceiveBroadcast(action: String, intent: Intent) {
        if (action.equals("Broadcast_CREATE_GROUP", true)) {
            exitSearchMode()
        }
        super.onReceiveBroadcast(action, intent)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_more_group_seach_btn -> {
                enterSearchMode()
            }
            R.id.tv_more_group_seach_cancel -> {
                exitSearchMode()
            }
        }
    }

    private fun exitSearchMode() {
        searchMode = false
        findViewById<View>(R.id.sugar_top_bar).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_more_group_seach_btn).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_more_group_seach_input).visibility = View.GONE
        // A fresh recommend fragment replaces the search one; it is assigned before the text is
        // cleared so the resulting watcher call finds no search fragment.
        currentFragment = RecommendGroupListFragment.newInstance()
        fragmentManager?.beginTransaction()?.replace(R.id.fl_more_group_content, currentFragment!!)?.commit()
        findViewById<EmojiEditTextView>(R.id.et_more_group_seach_input).setText("")
        // The keyboard is hidden through the root view, because focus may be on any view at this
        // point.
        AppUtils.hideSoftInput(getActivity(), mRootView, false)
    }

    private fun enterSearchMode() {
        searchMode = true
        findViewById<View>(R.id.sugar_top_bar).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_more_group_seach_btn).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_more_group_seach_input).visibility = View.VISIBLE
        // A new search fragment is created on each entry, so earlier results are not kept.
        currentFragment = TopicSearchListFragment.createInstance()
        fragmentManager?.beginTransaction()?.replace(R.id.fl_more_group_content, currentFragment!!)?.commit()
        findViewById<EmojiEditTextView>(R.id.et_more_group_seach_input).isFocusable = true
        // Focus and keyboard are requested 300 ms later; the runnable looks up the input again
        // when it runs.
        findViewById<EmojiEditTextView>(R.id.et_more_group_seach_input).postDelayed(object : Runnable {
            override fun run() {
                findViewById<EmojiEditTextView>(R.id.et_more_group_seach_input).requestFocus()
                AppUtils.showSoftInput(getActivity(), findViewById<EmojiEditTextView>(R.id.et_more_group_seach_input), false)
            }
        }, 300)
    }

    private fun searchTopics(keyword: String) {
        // Calls made while the recommend fragment is shown do nothing, for example text changes
        // outside search mode.
        if (currentFragment is TopicSearchListFragment) {
            (currentFragment as TopicSearchListFragment).search(keyword)
        }
    }
}
