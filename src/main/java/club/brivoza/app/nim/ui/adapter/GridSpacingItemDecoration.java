/*
 * Adds gaps between the cells of a grid RecyclerView by computing each item's offsets from its
 * adapter position and the span count. With a vertical GridLayoutManager or
 * StaggeredGridLayoutManager, items after the first in a row get a left gap, and every row except
 * the last gets a bottom gap. Any other layout manager takes the horizontal branch. Spacing
 * defaults to 20 px in both directions and can be changed with setSpacing before layout.
 */
package club.brivoza.app.nim.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing;
    private int verticalSpacing;
    private int spanCount;
    private int orientation;

    /**
     * @param spanCount recyclerview的列数
     */
    public GridSpacingItemDecoration(int spanCount) {
        this.spanCount = spanCount;
        // The defaults are raw pixels, not dp, so their on-screen size changes with density.
        setSpacing(20, 20);
        orientation = LinearLayoutManager.VERTICAL;
    }

    public void setSpacing(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        // The adapter must be non-null here; its item count feeds the last-row and last-column
        // checks.
        int itemCount = parent.getAdapter().getItemCount();
        // Positions that start a row get no left gap: with spanCount 3, positions 0, 3 and 6 get 0
        // and the rest get horizontalSpacing.
        int left = itemPosition % spanCount == 0 ? 0 : horizontalSpacing;
        // Positions that end a span group get 0: with spanCount 3, positions 2, 5 and 8 get 0;
        // this value is used only in the horizontal branch.
        int right = (itemPosition + 1) % spanCount == 0 ? 0 : verticalSpacing;
        if (isVertical(parent)) {
            // 垂直方向
            if (!isLastRow(parent, itemPosition, spanCount, itemCount)) {
                // Every row except the last gets a bottom gap of verticalSpacing, so no extra
                // space trails the final row.
                outRect.set(left, 0, 0, verticalSpacing);
            } else {
                outRect.set(left, 0, 0, 0);
            }
        } else {
            // 水平方向
            if (!isLastColumn(parent, itemPosition, spanCount, itemCount)) {
                // In horizontal mode the computed right value goes into the bottom slot, and items
                // outside the final column group also get a right gap of horizontalSpacing.
                outRect.set(0, 0, horizontalSpacing, right);
            } else {
                outRect.set(0, 0, 0, right);
            }
        }
    }

    /**
     * Only grid and staggered grid managers can report vertical; a LinearLayoutManager or a null
     * manager yields false.
     */
    private boolean isVertical(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getOrientation() == OrientationHelper.VERTICAL;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            return orientation == StaggeredGridLayoutManager.VERTICAL;
        }
        return false;
    }

    /**
     * Vertical case: a row is last when its first position plus spanCount reaches the count; with
     * spanCount 3 and 7 items, position 6 gives 6-0+3=9>=7, so it is last, while position 4 gives
     * 3+3=6<7.
     */
    private boolean isLastRow(RecyclerView parent, int itemPosition, int spanCount, int childCount) {
        return isVertical(parent) ? itemPosition - itemPosition % spanCount + spanCount >= childCount : (itemPosition + 1) % spanCount == 0;
    }

    /**
     * Horizontal case: positions at or past the count minus its remainder are last; with 7 items
     * and spanCount 3 that is 7-1=6, so only position 6 qualifies, and with 6 items no position
     * does.
     */
    private boolean isLastColumn(RecyclerView parent, int itemPosition, int spanCount, int childCount) {
        return isVertical(parent) ? (itemPosition + 1) % spanCount == 0 : itemPosition >= childCount - childCount % spanCount;
    }
}
