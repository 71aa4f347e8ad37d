package club.brivoza.app.club.ui;

import android.graphics.Rect;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.ch.base.utils.AndroidUtils;

/**
 * 网格的分割线样式
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * This is the base gap of 1dp, converted to pixels once per instance.
     */
    int spacing = AndroidUtils.dp2px(1.0F);
    /**
     * A value of 0 means not yet known; it is read from the first GridLayoutManager seen and then
     * cached.
     */
    int spanCount = 0;

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        if (spanCount == 0 && parent.getLayoutManager() instanceof GridLayoutManager){
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }

        // With spanCount 2, position 0 gets right = 1dp and position 1 gets left = 1dp, so the 2dp
        // gap between columns matches this 2dp gap below each row.
        outRect.bottom = spacing * 2;
        if (position % spanCount == 0) {
            outRect.right = spacing;
        } else {
            outRect.left = spacing;
        }
    }
}
