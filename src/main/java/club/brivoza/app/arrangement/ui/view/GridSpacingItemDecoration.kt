/*
 * Sets grid item offsets so every cell loses the same total horizontal space, split so the outer
 * columns sit flush with the RecyclerView edges, and each item gets a bottom gap; the column count
 * is read from the GridLayoutManager on the first offset query and then kept.
 */
package club.brivoza.app.arrangement.ui.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ch.base.utils.AppUtils

class GridSpacingItemDecoration(spacing: Float = 3f) : RecyclerView.ItemDecoration() {
    private var spanCount = 0
    private var spacing = AppUtils.dipToPx(spacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (spanCount == 0 && parent.layoutManager is GridLayoutManager) {
            val gridLayoutManager = parent.layoutManager as GridLayoutManager
            spanCount = gridLayoutManager.spanCount
        }
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        // With spacing 9px and 3 columns, integer math gives left/right of 0/6, 3/3 and 6/0, so
        // each cell gives up 6px.
        outRect.left = spacing * column / spanCount
        outRect.right = spacing - (column + 1) * spacing / spanCount
        outRect.bottom = spacing
    }
}
