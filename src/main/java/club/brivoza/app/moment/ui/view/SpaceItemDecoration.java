/*
 * Insets every RecyclerView item by one fixed amount on all four sides; the dp value is converted
 * to pixels once, in the constructor.
 */
package club.brivoza.app.moment.ui.view;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.ch.base.utils.AndroidUtils;

/**
 * RecyclerView边界装饰
 */

public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpaceItemDecoration(float spacing) {
        this.spacing = AndroidUtils.dp2px(spacing);
    }

    @Override
    final public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items both add their inset, so inner gaps are twice spacing.
        outRect.top = spacing;
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
    }
}
