package club.brivoza.app.club.ui;

import android.graphics.Rect;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.ch.base.utils.AndroidUtils;

public class GridDecoration extends RecyclerView.ItemDecoration {

    int space = AndroidUtils.dp2px(1);
    int spanCount = 0;

    public GridDecoration() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (spanCount == 0 && parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount =((GridLayoutManager)parent.getLayoutManager()).getSpanCount();
        }
        outRect.bottom = space * 2;
        if (parent.getChildLayoutPosition(view) % spanCount == 0) {
            outRect.right = space;
        } else {
            outRect.left = space;
        }
    }
}
