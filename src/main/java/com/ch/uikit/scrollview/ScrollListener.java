/*
 * Raw scroll and touch callbacks that ExtScrollView both receives from its superclass and
 * forwards.
 */
package com.ch.uikit.scrollview;

public interface ScrollListener {
    /**
     * 滚动回调
     */
    void onScrollChanged(int scrollY, boolean clampedX, boolean clampedY);

    /**
     * 手指按下
     */
    void onDownMotionEvent();

    /**
     * 手指抬起或取消
     */
    void onUpOrCancelMotionEvent(ScrollState newState);
}
