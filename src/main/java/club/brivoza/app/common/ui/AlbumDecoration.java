/*
 * Adds item spacing for a grid: each cell gets space above and to the right, and the first cell of
 * every row also gets space on the left, with the span count read once from the GridLayoutManager.
 */
package club.brivoza.app.common.ui;

import android.graphics.Rect;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.ch.base.utils.AndroidUtils;

public class AlbumDecoration extends RecyclerView.ItemDecoration {


    int space = AndroidUtils.dp2px(2);
    /**
     * Stays 0 until the first getItemOffsets call, then caches the grid's span count.
     */
    int spanCount = 0;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (spanCount == 0 && parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        outRect.left = 0;
        outRect.top = space;
        outRect.bottom = 0;
        outRect.right = space;

        //设置左边缘间隔
        if (parent.getChildLayoutPosition(view) % spanCount == 0) {
            outRect.left = space;
        }

    }
}
