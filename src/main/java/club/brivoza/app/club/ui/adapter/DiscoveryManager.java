/*
 * GridLayoutManager whose vertical scrolling can be switched off: canScrollVertically returns true
 * only when the flag is set and the grid itself would scroll vertically.
 */
package club.brivoza.app.club.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import android.util.AttributeSet;

public class DiscoveryManager extends GridLayoutManager {
    /**
     * Starts true, so the grid scrolls normally until setScrollEnabled(false) is called.
     */
    private boolean scrollEnabled = true;

    public DiscoveryManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public DiscoveryManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public DiscoveryManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    /**
     * 设置RecyclerView是否可以上下滚动
     *
     * @param scrollEnabled true 可以 false 不能
     */
    public final void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
