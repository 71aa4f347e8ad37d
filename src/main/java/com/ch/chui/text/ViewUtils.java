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
     * Moves view1 so it lines up with view2 on screen, then shifts it by dx/dy given in dp. Both
     * views need to be laid out, or their sizes read as 0.
     */
    public static void alignTo(View view1, View view2, int alignment, float dx, float dy) {
        float xOffset = AppUtils.dipToPx(dx);
        float yOffset = AppUtils.dipToPx(dy);
        int[] loc2 = new int[2];
        //获取view1在屏幕的绝对位置
        view1.getLocationOnScreen(loc2);
        int[] loc1 = new int[2];
        //获取view2在屏幕的绝对位置
        view2.getLocationOnScreen(loc1);

        float x = 0;
        float y = 0;

        int width2 = view1.getWidth();
        int height2 = view1.getHeight();

        int width1 = view2.getWidth();
        int height1 = view2.getHeight();

        // RIGHT/END and BOTTOM contain the CENTER bits, so they are checked before CENTER
        if (hasFlag(alignment, Gravity.LEFT) || hasFlag(alignment, Gravity.START)) {
            x = loc1[0] - loc2[0];
        } else if (hasFlag(alignment, Gravity.RIGHT) || hasFlag(alignment, Gravity.END)) {
            x = loc1[0] + width1 - (loc2[0] + width2);
        } else if (hasFlag(alignment, Gravity.CENTER_HORIZONTAL)) {
            x = loc1[0] + width1 / 2f - (width2 / 2f + loc2[0]);
        }

        if (hasFlag(alignment, Gravity.TOP)) {
            y = loc1[1] - loc2[1];
        } else if (hasFlag(alignment, Gravity.BOTTOM)) {
            y = loc1[1] + height1 - (height2 + loc2[1]);
        } else if (hasFlag(alignment, Gravity.CENTER_VERTICAL)) {
            y = loc1[1] + height1 / 2f - (height2 / 2f + loc2[1]);
        }
        // The delta is measured from current screen positions. Calling again with the same
        // arguments leaves view1 where it is.
        view1.setX(view1.getX() + x + xOffset);
        view1.setY(view1.getY() + y + yOffset);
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
