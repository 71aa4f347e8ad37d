/*
 * Spaces grid items by 2dp. Every item gets a gap above it and to its right. Items whose position
 * is a multiple of the span count also get a left gap, so both outer edges are spaced. The span
 * count is read once from the GridLayoutManager.
 */
package club.brivoza.app.common.ui;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ch.base.utils.AndroidUtils;

/**
 * @类描述 九宫格列表的space
 */
public final class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    int spacing = AndroidUtils.dp2px(2.0F); // 间隔

    int spanCount = 0; // 每行总数

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (spanCount == 0 && parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        outRect.left = 0;
        outRect.top = spacing;
        outRect.bottom = 0;
        outRect.right = spacing;

        if (parent.getChildLayoutPosition(view) % spanCount == 0) {
            outRect.left = spacing;
        }
    }
}
