/*
 * Shows badges in a six-column grid, or a title row instead when there are none. The constructors
 * inflate the layout into this view and look up its children. setupBadges builds the grid, adapter
 * and touch handling and shows the first list; later showBadges calls refresh it, so setupBadges
 * must run first. Both badge clicks and taps on the grid go to the ClickListener, which must be
 * set before the user can tap because it is dereferenced with !!.
 */
package club.brivoza.app.usercenter.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.R
import club.brivoza.app.usercenter.model.entity.BadgeEnum
import club.brivoza.app.usercenter.ui.adapter.MyCertBadgeAdapter
import kotlin.math.abs

class CertItemView : RelativeLayout {

    private lateinit var llCertTitle: LinearLayout
    private lateinit var rvCertBadge: RecyclerView
    private lateinit var mCertBadgeAdapter: MyCertBadgeAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var ivSecondArrow: ImageView
    private lateinit var tvCertTitle: TextView
    private lateinit var rlCertView: RelativeLayout


    constructor(context: Context) : super(context) {
        initViews(context)
    }


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initViews(context)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews(context: Context) {
        // Passing this as the root attaches the inflated children to this view, so the returned
        // view is this layout itself.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_cert_list, this)
        llCertTitle = view.findViewById(R.id.ll_cert_title)
        rvCertBadge = view.findViewById(R.id.rv_cert_badge)
        ivSecondArrow = view.findViewById(R.id.iv_secondarrow)
        tvCertTitle = view.findViewById(R.id.tv_cert_title)
        rlCertView = view.findViewById(R.id.rl_cert_view)
    }

    fun setupBadges(ownedBadges: List<BadgeEnum>){
        this.layoutManager =  GridLayoutManager(context,6)
        this.mCertBadgeAdapter = MyCertBadgeAdapter()
        rvCertBadge.setHasFixedSize(true)
        rvCertBadge.layoutManager = layoutManager
        rvCertBadge.adapter = mCertBadgeAdapter
        rvCertBadge.isNestedScrollingEnabled = false

        // A click on a badge's child view reports that badge, looked up by its position in the
        // adapter's current data.
        mCertBadgeAdapter.setOnItemChildClickListener { adapter, view, position ->
                clickListener!!.onBadgeClick(adapter.getData()[position] as BadgeEnum)
        }
        // These live outside the listener so the ACTION_DOWN coordinates survive until the
        // matching ACTION_UP.
        var startX = 0f
        var startY =0f
        // A tap on the list (not a scroll) opens the full badge list
        rvCertBadge.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    startX = event.x;
                    startY = event.y;
                }
                if (event.action == MotionEvent.ACTION_UP) {
                    val endX: Float = event.x
                    val endY: Float = event.y
                    val disX = abs(startX - endX)
                    val disY = abs(startY - endY)
                    // A press that moved at most 5 pixels on each axis counts as a tap and asks
                    // for all badges. Example: down at (10, 10) and up at (13, 14) gives 3 and 4,
                    // which is a tap; up at (10, 20) gives 10 on the y axis, so it is not.
                    if (disX <= 5 && disY <= 5) {
                        clickListener!!.onBadgeClick(BadgeEnum.all)
                    }
                }
                // Returning false lets the RecyclerView's own touch handling, such as scrolling,
                // still run.
                return false
            }
        })
        showBadges(ownedBadges)
    }

    /** At most this many badges are shown by the next showBadges. */
    private var maxCount = Int.MAX_VALUE

    fun setMaxCount(count: Int) {
        maxCount = count
    }

    fun showBadges(ownedBadges: List<BadgeEnum>){
        val lstBadge = mutableListOf<BadgeEnum>()
        // The loop walks the list from its end, so the last badge is shown first, and it stops
        // adding once maxCount is reached. Example: [A, B, C] with maxCount 2 gives [C, B].
        for (i in ownedBadges.size-1 downTo  0) {
            if (lstBadge.size < maxCount) lstBadge.add(ownedBadges[i])
        }
        // When nothing is left to show (empty input, or maxCount of 0 or less), the title row
        // replaces the grid, and the adapter keeps its previous data.
        if(lstBadge.isEmpty()){
            llCertTitle.visibility = View.VISIBLE
            rvCertBadge.visibility = View.GONE
        }else{
            mCertBadgeAdapter.setNewData(lstBadge)
            rvCertBadge.visibility = View.VISIBLE
            llCertTitle.visibility = View.GONE
        }
    }

    fun setClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }
    private var clickListener: ClickListener? = null

    fun setSecondArrowVisibility(visible : Int){
        ivSecondArrow.visibility = visible;
    }
    /**
     * Receives either the clicked badge or BadgeEnum.all when the grid as a whole is tapped.
     */
    interface ClickListener {
        fun onBadgeClick(data: BadgeEnum)
    }
}
