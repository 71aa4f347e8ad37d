/*
 * A horizontal bar of equal-width tabs built from TabEntity descriptions, where each tab switches
 * a matching Fragment and shows a selected or normal icon, optionally animated with Lottie.
 * setTabEntities inflates the item views and must run before setCurrentTab, showRed or hideRed,
 * which find children by index. setupFragments adds every fragment hidden, so switching later only
 * changes which one is visible. currentTab is the selection that the click handlers read and that
 * survives instance-state saving. Unread badges appear after a short delay through coroutines kept
 * per tab in tabRedJobs, which are cancelled on detach.
 */
package club.brivoza.app.ui.widget

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 有Icon的Tab选项，并且可一选中的时候有过渡动画
 */

class IconAnimTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The selected index. Clicks compare against it to tell a new selection from a reselect. It
     * starts at 0, and the views are not redrawn for it until setCurrentTab runs.
     */
    private var currentTab = 0
    private var fragmentContainerId = 0

    /**
     * Parallel to the child views: entry i describes getChildAt(i). refreshTabs, showRed and
     * hideRed rely on rebuildTabs having run after the last change.
     */
    private val tabEntities = ArrayList<TabEntity>()
    /**
     * Matched to tabs by index. switchFragment ignores positions past its size, so a tab without a
     * fragment switches no page.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Null until setupFragments is called. While it is null, switchFragment returns without doing
     * anything.
     */
    private var fragmentManager: FragmentManager? = null

    private var textColorSelected = Color.parseColor("#FF474766")      // 选中文字颜色
    private var textColorNormal = Color.parseColor("#FFA0A0B2")      // 普通文字颜色

    /**
     * Keyed by tab position. showRed and hideRed cancel the existing entry first, so an older
     * delayed badge never lands after a newer call.
     */
    private var tabRedJobs = HashMap<Int, Job>()         // 每个tab的要展示的小红点的显示通道

    init {
        orientation = HORIZONTAL
    }

    /**
     * Copies the list and rebuilds every item view. currentTab is kept, but the rebuilt items show
     * normal icons until setCurrentTab or refreshTabs runs.
     */
    fun setTabEntities(tabEntitys: ArrayList<TabEntity>) {
        tabEntities.clear()
        tabEntities.addAll(tabEntitys)
        rebuildTabs()
    }

    // 对于tab个数和fragment个数需要一一对应起来
    fun setupFragments(fm: FragmentManager, fragmentContainerId: Int, fragments: ArrayList<Fragment>) {
        this.fragmentManager = fm
        this.fragmentContainerId = fragmentContainerId

        // 为了实现Fragments的切换，首先需要把原来的父容器内放置的所有Fragment删除
        for (fragment in this.fragments) {
            // Each fragment is removed in its own transaction. Commits are queued, so these
            // removals run before the adds below.
            fragmentManager?.beginTransaction()
                ?.remove(fragment)
                ?.commit()
        }

        this.fragments.clear()
        // Stores a copy, so later changes to the caller's list are not seen here.
        this.fragments.addAll(fragments)

        // Fragment替换切换流程：首先在父容器中添加所有的Fragment，然后隐藏所有，再显示一个，在setCurrentTab中实现
        for (fragment in this.fragments) {
            // Each fragment is added and hidden in the same transaction, so no page is visible
            // until setCurrentTab shows one.
            fragmentManager?.beginTransaction()
                ?.add(fragmentContainerId, fragment)
                ?.hide(fragment)
                ?.commit()
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // The superclass state is wrapped in a Bundle together with the selected index.
        val bundle = Bundle()
        bundle.putParcelable("instanceState", super.onSaveInstanceState())
        bundle.putInt("mCurrentTab", currentTab)
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        var state = state
        if (state is Bundle) {
            currentTab = state.getInt("mCurrentTab")
            // The superclass state is unwrapped before it is passed up, because super expects its
            // own Parcelable and not this Bundle.
            state = state.getParcelable("instanceState")
            // A restored 0 causes no redraw, and the redraw also needs tabs to exist. refreshTabs
            // only updates views; it neither switches fragments nor notifies the listener.
            if (currentTab != 0 && childCount > 0) {
                refreshTabs(currentTab)
            }
        }
        super.onRestoreInstanceState(state)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // 停止所有的小红点展示任务
        for ((_, job) in tabRedJobs) {
            // Cancelling also stops any pending delay, so no badge coroutine updates views after
            // the bar leaves the window.
            job.cancel()
        }
        tabRedJobs.clear()
    }

    private fun rebuildTabs() {

        // Old items are cleared first so that child index i always matches tabEntities[i].
        removeAllViews()
        val tabCount = tabEntities.size
        for (i in 0 until tabCount) {
            val itemView = inflate(context, tabEntities[i].getItemLayout(), null)
            // Both listeners read the position back from this tag.
            itemView.tag = i
            val tab_title = itemView.findViewById<TextView>(tabEntities[i].getTitleId())
            tab_title.text = tabEntities[i].getTitle()
            // The cast requires the icon id to point at an ImageView. A LottieAnimationView also
            // passes, since it is an ImageView.
            val tab_icon = itemView.findViewById<View>(tabEntities[i].getIconId()) as ImageView
            tab_icon.setImageResource(tabEntities[i].getIconNormalRes())

            val tab_rea_dot = itemView.findViewById<View>(tabEntities[i].getRedId()) as ImageView
            // Both badge views start hidden. showRed and hideRed toggle them later.
            tab_rea_dot.visibility = View.GONE
            val tab_red_tv = itemView.findViewById<TextView>(tabEntities[i].getRedNumId())
            tab_red_tv.visibility = View.GONE
            itemView.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {

                    // Clicking the selected tab only reports a reselect. Any other tab goes
                    // through setCurrentTab, which notifies, switches the page and redraws.
                    val position = v.tag as Int
                    if (position == currentTab) {
                        onSelectListener?.onTabReselected(position)
                    } else {
                        setCurrentTab(position)
                    }

                }
            })
            itemView.setOnLongClickListener(object : OnLongClickListener {
                override fun onLongClick(v: View): Boolean {

                    // A long press is reported only for the selected tab, but it is always
                    // consumed, so releasing it never also fires a click.
                    val position = v.tag as Int
                    if (currentTab == position) {
                        onSelectListener?.onTabLongClicked(position)
                    }

                    return true
                }
            })
            // 每一个Tab的布局参数
            val lp_tab = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)

            // Width 0 with weight 1 splits the bar evenly; for example, four tabs each take a
            // quarter.
            addView(itemView, lp_tab)
        }

    }

    fun setCurrentTab(position: Int) {

        // Out-of-range positions are logged and ignored without changing state. This includes
        // every position when no tabs are set.
        if (position >= tabEntities.size || position < 0) {
            Log.e(IconAnimTabLayout::class.java.simpleName, "设置的position超出范围!")
            return
        }

        // State is set first, then the listener is called, then the page is switched, then the
        // views are redrawn. The listener therefore already sees the new currentTab.
        currentTab = position

        onSelectListener?.onTabSelected(currentTab)

        // 对Fragment最核心的点在此处实现
        switchFragment(currentTab)

        refreshTabs(currentTab)

    }

    private fun refreshTabs(currentPosition: Int) {

        var tab_title_tv: TextView
        var tab_icon: ImageView     // 既可能是ImageView，也可能是LottieAnimationView
        var tab_iv_bg: View     // 这里是可能有的，显示状态根据选中状态定。
        var isSelected: Boolean

        val tabCount = tabEntities.size
        for (i in 0 until tabCount) {
            // Relies on child i being the view that was inflated for tabEntities[i].
            val view = getChildAt(i)
            isSelected = (i == currentPosition)
            tab_title_tv = view.findViewById(tabEntities[i].getTitleId())
            tab_title_tv.setTextColor(if (isSelected) textColorSelected else textColorNormal)
            // 动态改文字
            if (i == 0) {
                // The first two tabs get titles that depend on the selection and replace the
                // entity titles. For example, selecting tab 1 gives tab 0 its unselected text and
                // tab 1 its selected text. Tabs from index 2 on keep the titles set in
                // rebuildTabs.
                if (currentPosition == 0) {
                    tab_title_tv.text = "许愿望"
                } else {
                    tab_title_tv.text = "SUGAR"
                }
            } else if (i == 1) {
                if (currentPosition == 1) {
                    tab_title_tv.text = "发显摆"
                } else {
                    tab_title_tv.text = "显摆"
                }
            }
            tab_icon = view.findViewById<View>(tabEntities[i].getIconId()) as ImageView
            // Every item layout must contain this background view. It shows only when the tab is
            // selected and its entity allows it.
            tab_iv_bg = view.findViewById(tabEntities[i].getBgImgId())
            if (isSelected && tabEntities[i].isBgVisible()) {
                tab_iv_bg.visibility = View.VISIBLE
            } else {
                tab_iv_bg.visibility = View.GONE
            }
            // On each selection, a Lottie icon loads its composition from assets synchronously and
            // plays it. Without an asset name, it falls back to the static selected drawable.
            if (tab_icon is LottieAnimationView) {
                if (isSelected) {    // 选中状态的话播放动画
                    tabEntities[i].getLottieAssetName()?.let {
                        tab_icon.setComposition(
                            LottieCompositionFactory
                                .fromAssetSync(context, it)
                                .value as LottieComposition
                        )
                        tab_icon.playAnimation()
                    } ?: tab_icon.setImageResource(tabEntities[i].getIconSelectedRes())
                } else {  // 非选中时候显示普通状态的图片
                    tab_icon.setImageResource(tabEntities[i].getIconNormalRes())
                }

            } else {
                // A plain ImageView just swaps between the selected and normal drawables.
                tab_icon.setImageResource(if (isSelected) tabEntities[i].getIconSelectedRes() else tabEntities[i].getIconNormalRes())
            }

        }

    }

    /**
     * 更新未读消息数
     */
    fun showRed(position: Int, redNum: Int) {

        // The check uses the child count, so nothing happens until the tabs have been built.
        if (position < 0 || position >= childCount) {
            return
        }

        // Any pending delayed count for this tab is cancelled, so an older value cannot overwrite
        // this one.
        tabRedJobs[position]?.cancel()

        val itemView = getChildAt(position)
        val tab_rea_dot = itemView.findViewById<ImageView>(tabEntities[position].getRedId())
        val tab_red_tv = itemView.findViewById<TextView>(tabEntities[position].getRedNumId())

        // A positive count shows the number after 300 ms. A zero or negative count shows the plain
        // dot at once.
        if (redNum > 0) {
            // 有未读消息，准备btn展示未读
            tabRedJobs[position] = GlobalScope.launch(Dispatchers.Main) {

                delay(300)

                // Counts are capped at two digits; for example, 42 shows 42 and 150 shows 99+.
                if (redNum <= 99) {
                    tab_red_tv.text = redNum.toString()
                } else {
                    tab_red_tv.text = "99+"
                }
                tab_red_tv.visibility = View.VISIBLE
                // The number and the dot are never shown together.
                tab_rea_dot.visibility = View.GONE
            }

        } else {
            // 没有未读消息
            tab_rea_dot.visibility = View.VISIBLE
            tab_red_tv.visibility = View.GONE

        }

    }

    /**
     * 隐藏未读消息
     */
    fun hideRed(position: Int) {

        if (position < 0 || position >= childCount) {
            return
        }

        // Without this cancel, a delayed count could make the badge reappear after hiding.
        tabRedJobs[position]?.cancel()

        val itemView = getChildAt(position)
        val tab_rea_dot = itemView.findViewById<ImageView>(tabEntities[position].getRedId())
        tab_rea_dot.visibility = View.GONE

        val tab_red_tv = itemView.findViewById<TextView>(tabEntities[position].getRedNumId())
        tab_red_tv.visibility = View.GONE
    }

    private fun switchFragment(position: Int) {

        // Nothing happens before setupFragments, or for a position that has no fragment.
        if (position < 0 || position >= fragments.size || null == fragmentManager) {
            return
        }

        // Each fragment gets its own transaction. The selected one is shown and all others are
        // hidden, so one page is visible once the commits run.
        for (i in fragments.indices) {
            if (i == position) {
                fragmentManager?.beginTransaction()
                    ?.show(fragments[i])
                    ?.commit()
            } else {
                fragmentManager?.beginTransaction()
                    ?.hide(fragments[i])
                    ?.commit()
            }

        }

    }


    /**
     * 设置点击回调
     */
    var onSelectListener: OnTabSelectListener? = null

    /**
     * onTabSelected fires for clicks and also for calls to setCurrentTab from code. Reselect and
     * long-click events come only from clicks on the selected tab.
     */
    interface OnTabSelectListener {
        /**
         * 切换到一个选项卡
         */
        fun onTabSelected(position: Int)

        /**
         * 重复选中一个选项卡
         */
        fun onTabReselected(position: Int)

        /**
         * 长按选项卡
         */
        fun onTabLongClicked(position: Int)

    }


    /**
     * Describes one tab: its layout, plus the ids of the views inside it that rebuildTabs,
     * refreshTabs, showRed and hideRed look up. Each id must exist in that layout, because these
     * lookups are used without null checks.
     */
    interface TabEntity {

        fun getTitle(): String?
        @DrawableRes
        fun getIconSelectedRes(): Int

        @DrawableRes
        fun getIconNormalRes(): Int
        fun getItemLayout(): Int
        fun getTitleId(): Int
        fun getIconId(): Int
        fun getRedId(): Int
        fun getRedNumId(): Int
        fun getBgImgId(): Int
        fun isBgVisible(): Boolean
        /**
         * Null means the icon never animates and shows the selected drawable instead.
         */
        fun getLottieAssetName(): String?

    }
}
