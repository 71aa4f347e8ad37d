package com.ch.chui.text;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

import com.ch.base.utils.AppUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class ViewUtils {
    /**
     * get() is overridden to return this thread's single Rect after emptying it. Callers always
     * start from a zero rect but must not hold it across calls.
     */
    private static final ThreadLocal<Rect> rectCache = new ThreadLocal<Rect>() {
        @Override
        protected Rect initialValue() {
            return newRect();
        }

        @Override
        public Rect get() {
            return obtainEmptyRect();
        }

        protected Rect newRect() {
            return new Rect();
        }

        public Rect obtainEmptyRect() {
            Rect rect = super.get();
            rect.setEmpty();
            return rect;
        }
    };

    /**
     * 设置View的显示状态，如果和之前状态不一样的话
     */
    public static void setVisibilityIfChanged(View view, int visibility) {
        // Skips both the redundant setVisibility and the VdsAgent notification when nothing
        // changes. A null view is ignored.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(view, visibility);
        }
    }

    public static void show(View view) {
        ViewUtils.setVisibilityIfChanged(view, View.VISIBLE);
    }

    /**
     * Moves siblingView so it lines up with targetView on screen, then shifts it by dx/dy given in
     * dp. Both views need to be laid out, or their sizes read as 0.
     */
    public static void alignTo(View siblingView, View targetView, int alignment, float dx, float dy) {
        float xOffset = AppUtils.dipToPx(dx);
        float yOffset = AppUtils.dipToPx(dy);
        int[] siblingLoc = new int[2];
        //获取siblingView在屏幕的绝对位置
        siblingView.getLocationOnScreen(siblingLoc);
        int[] targetLoc = new int[2];
        //获取targetView在屏幕的绝对位置
        targetView.getLocationOnScreen(targetLoc);

        float x = 0;
        float y = 0;

        int siblingWidth = siblingView.getWidth();
        int siblingHeight = siblingView.getHeight();

        int targetWidth = targetView.getWidth();
        int targetHeight = targetView.getHeight();

        // RIGHT/END and BOTTOM contain the CENTER bits, so they are checked before CENTER
        if (hasFlag(alignment, Gravity.LEFT) || hasFlag(alignment, Gravity.START)) {
            x = targetLoc[0] - siblingLoc[0];
        } else if (hasFlag(alignment, Gravity.RIGHT) || hasFlag(alignment, Gravity.END)) {
            x = targetLoc[0] + targetWidth - (siblingLoc[0] + siblingWidth);
        } else if (hasFlag(alignment, Gravity.CENTER_HORIZONTAL)) {
            x = targetLoc[0] + targetWidth / 2f - (siblingWidth / 2f + siblingLoc[0]);
        }

        if (hasFlag(alignment, Gravity.TOP)) {
            y = targetLoc[1] - siblingLoc[1];
        } else if (hasFlag(alignment, Gravity.BOTTOM)) {
            y = targetLoc[1] + targetHeight - (siblingHeight + siblingLoc[1]);
        } else if (hasFlag(alignment, Gravity.CENTER_VERTICAL)) {
            y = targetLoc[1] + targetHeight / 2f - (siblingHeight / 2f + siblingLoc[1]);
        }
        // The delta is measured from current screen positions. Calling again with the same
        // arguments leaves siblingView where it is.
        siblingView.setX(siblingView.getX() + x + xOffset);
        siblingView.setY(siblingView.getY() + y + yOffset);
    }

    /**
     * A null-safe wrapper that always uses a zero offset.
     */
    public static void alignToWithOffset(View siblingView, View targetView, int alignment) {
        if (siblingView != null && targetView != null) {
            ViewUtils.alignTo(siblingView, targetView, alignment, 0, 0);
        }
    }

    /**
     * Every bit of gravity must be set in alignment, not just any one of them.
     */
    private static boolean hasFlag(int alignment, int gravity) {
        return (alignment & gravity) == gravity;
    }

}
