/*
 * Footer row for the hands-up list that switches between loading, end-of-list and burned-record
 * states. The init block inflates the footer layout as the only child. Each setter then looks up
 * its rows through findCachedView and toggles them with setViewVisible. setEndVisible(true) also
 * hides the loading row, while hideBottomStates clears all three rows.
 */
package club.brivoza.app.arrangement.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import club.brivoza.app.R
import com.growingio.android.sdk.autoburry.VdsAgent

/**
 * @description 为我举手页面的footer
 */
class WishHandsupForMeFooterView @JvmOverloads constructor(context: Context,
                                                           attrs: AttributeSet? = null,
                                                           defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    private var viewCache: HashMap<Int, View>? = null

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL

        val bottomView = LayoutInflater.from(context)
            .inflate(R.layout.view_wish_hands_up_for_me_footer, null)
        addView(bottomView)
    }

    /**
     * Hidden views use GONE so they take no space, and the change is also reported to VdsAgent; a
     * null view is ignored.
     */
    fun setViewVisible(view: View?, visible: Boolean) {
        if (view != null) {
            val visibility = if (visible) View.VISIBLE else View.GONE
            view.visibility = visibility
            VdsAgent.onSetViewVisibility(view, visibility)
        }
    }

    /**
     * 底部是否显示没有更多了
     */
    fun setEndVisible(visible: Boolean) {
        val llBottomEnd = findCachedView(R.id.ll_bottom_end) as LinearLayout?
        setViewVisible(llBottomEnd, visible)
        if (visible) {
            val llBottomLoading = findCachedView(R.id.ll_bottom_loading) as LinearLayout?
            setViewVisible(llBottomLoading, false)
        }
    }

    /**
     * 显示底部燃尽条目数
     */
    @SuppressLint("SetTextI18n")
    fun setFireCount(fireCount: Int?) {
        val llBottomFireCount = findCachedView(R.id.ll_bottom_fire_count) as LinearLayout?
        setViewVisible(llBottomFireCount, (fireCount ?: 0) > 0)
        // The text view is cast as non-null, so the inflated layout must contain it.
        val tvBottomFireCount = findCachedView(R.id.tv_bottom_fire_count) as TextView
        tvBottomFireCount.text = "${fireCount}条举手记录已超时焚毁"
    }

    /**
     * 隐藏底部所有显示
     */
    fun hideBottomStates() {
        val llBottomLoading = findCachedView(R.id.ll_bottom_loading) as LinearLayout?
        setViewVisible(llBottomLoading, false)
        val llBottomEnd = findCachedView(R.id.ll_bottom_end) as LinearLayout?
        setViewVisible(llBottomEnd, false)
        val llBottomFireCount = findCachedView(R.id.ll_bottom_fire_count) as LinearLayout?
        setViewVisible(llBottomFireCount, false)
    }

    fun findCachedView(id: Int) : View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A view found once is reused from the map; a missing id stores null and is searched again
        // on the next call.
        var targetView = viewCache!![id]
        if (targetView == null) {
            targetView = findViewById(id)
            viewCache!![id] = targetView
        }
        return targetView
    }

}
