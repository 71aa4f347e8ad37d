/*
 * Item decoration that gives grid cells even horizontal gaps and a fixed bottom gap, using the
 * grid layout manager's column count.
 */
package club.brivoza.app.club.ui.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ch.base.utils.AppUtils

internal class GridSpacingItemDecoration : RecyclerView.ItemDecoration() {
    private var spacing = AppUtils.dipToPx(3f)
    private var spanCount = 0
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The column count is read once and then cached, so a later change to the manager's span
        // count is not picked up.
        if (spanCount == 0 && parent.layoutManager is GridLayoutManager) {
            spanCount = (parent.layoutManager as GridLayoutManager).spanCount
        }
        // Split the horizontal spacing evenly between the columns
        val column = parent.getChildAdapterPosition(view) % spanCount
        // With spacing 9 and three columns, column 0 gets left 0 and right 6, column 1 gets 3 and
        // 3, and column 2 gets 6 and 0, so each gap between cells adds up to 9.
        outRect.left = spacing * column / spanCount
        outRect.right = (spacing - (column + 1) * spacing / spanCount)
        outRect.bottom = spacing
    }
}
