/*
 * A RecyclerView that scrolls a given item to the top of the list. A target above the first
 * visible item, or one already visible, is handled in a single step. For a target below the
 * visible range, it first scrolls the item into view. On the next scroll callback it then shifts
 * by that child's top, so the item lands at the top.
 */
package club.brivoza.app.usercenter.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SchoolRecycleView extends RecyclerView {

    /**
     * Set only by scrollToItem and cleared on the next onScrolled, so each deferred shift runs
     * once.
     */
    private boolean pendingScroll = false;
    private int targetPosition;

    public SchoolRecycleView(Context context) {
        super(context);
        addOnScrollListener(new PendingScrollListener());
    }

    public SchoolRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new PendingScrollListener());
    }

    public SchoolRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new PendingScrollListener());
    }

    /**
     * Scrolls to the item at the given position.
     */
    public void scrollToItem(int pos) {
        // The casts require a LinearLayoutManager. Another manager throws ClassCastException, and
        // with none the calls throw NullPointerException.
        int nStartPos = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        int nEndPos = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // Targets at or above the first visible item are handed to scrollToPosition() directly.
        if (pos <= nStartPos) {//如果要滑动到的位置已在屏幕上方直接滑过去
            scrollToPosition(pos);
        } else if (pos <= nEndPos) {//如果要滑动到的位置已在屏幕可见区域
            // The child index counts from the first visible item. Example: with the first visible
            // item at 3 and pos 5, child 2's top is the distance to scroll.
            int top = getChildAt(pos - nStartPos).getTop();//获取要移动到的位置距离屏幕顶部的距离
            scrollBy(0, top);
        } else {
            scrollToPosition(pos);
            // scrollToPosition only brings the item on screen, so the final shift waits for the
            // listener.
            pendingScroll = true;
            targetPosition = pos;//设置标志位移动到指定位置
        }
    }

    class PendingScrollListener extends OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (pendingScroll) {
                pendingScroll = false;
                int nCurPos = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                int n = targetPosition - nCurPos;
                // If the target isn't among the children laid out now, the pending shift is
                // dropped.
                if (n >= 0 && n < getChildCount()) {
                    int top = getChildAt(n).getTop();
                    scrollBy(0, top);
                }
            }
        }
    }

}
