/*
 * Turns the base scroll view's raw scroll and touch callbacks into a three-value scroll state
 * reported to a ScrollStateListener. The view registers itself as the superclass's ScrollListener
 * and passes each callback on to an optional outer listener. Each scroll event without a finger
 * down, and each finger release, schedules a 30 ms check on a main-thread handler. That check
 * reports STOP once the scroll position is equal on two checks in a row and no finger is down.
 */
package com.ch.uikit.scrollview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

public class ExtScrollView extends ObservableScrollView implements ScrollListener{
    private ScrollStateListener stateListener;
    private ScrollListener scrollListener;
    private int childHeight;
    private boolean touching = false;
    /**
     * Starts at STOP, so STOP is only reported after some other state has been reported first.
     */
    private int currentState = ScrollState.STOP.ordinal();

    public ExtScrollView(Context context) {
        super(context);
        // Registers through super because this class's own setScrollListener only stores an outer
        // listener to forward to.
        super.setScrollListener(this);
    }

    public ExtScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScrollListener(this);
    }

    public ExtScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScrollListener(this);
    }

    public void setOnScrollListener(ScrollStateListener listener){
        this.stateListener = listener;
    }

    @Override
    public void setScrollListener(ScrollListener listener){
        this.scrollListener = listener;
    }

    @Override
    public void onScrollChanged(int scrollY,boolean clampedX,boolean clampedY) {
        if (scrollListener != null) {
            scrollListener.onScrollChanged(scrollY,clampedX,clampedY);
        }
        // While a finger is down, scrolling reports UP; otherwise it reports DOWN and restarts the
        // stop check.
        if(touching){
            updateScrollState(ScrollState.UP.ordinal());
        }else{
            updateScrollState(ScrollState.DOWN.ordinal());
            postStateCheck();
        }
    }

    @Override
    public void onDownMotionEvent() {
        touching = true;
        if (scrollListener != null) {
            scrollListener.onDownMotionEvent();
        }
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState newScroll) {
        touching = false;
        // Starting the check on release lets a view that is already still reach STOP without any
        // further scroll event.
        postStateCheck();
        if (scrollListener != null) {
            scrollListener.onUpOrCancelMotionEvent(newScroll);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        childHeight = getChildAt(0).getHeight();
    }

    /**
     * 延迟30毫秒后再次获取位置进行比较，用于判断滚动是否停止
     */
    private void postStateCheck(){
        // Removing the pending message first keeps at most one check queued, so a burst of scroll
        // events keeps pushing the check 30 ms later.
        scrollHandler.removeMessages(1);
        scrollHandler.sendEmptyMessageDelayed(1,30);
    }

    private final Handler scrollHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // The MIN_VALUE sentinel never equals a real position, so the first check only records a
        // position and schedules another check.
        private int lastPosition = Integer.MIN_VALUE;
        @Override
        public boolean handleMessage(Message message) {
            boolean isChanged = false;
            if(message.what == 1){
                final int newPosition = getCurrentScrollY();
                // 手指离开屏幕，并且上一个位置等于当前位置，视为停止，发送停止状态回调
                if (!touching && lastPosition == newPosition) {
                    // Resetting the sentinel means the next scroll sequence again needs two
                    // matching checks before STOP.
                    lastPosition = Integer.MIN_VALUE;
                    updateScrollState(ScrollState.STOP.ordinal());
                }else{
                    lastPosition = newPosition;
                    postStateCheck();
                }
                isChanged = true;
            }
            return isChanged;
        }
    });

    /**
     * 更新滚动状态
     */
    private void updateScrollState(int state){
        // Repeated states are dropped, so the listener is only called on a change.
        if(this.currentState != state){
            currentState = state;
            if(stateListener != null){
                stateListener.onScrollStateChanged(this,state);
            }
        }
    }

    public interface ScrollStateListener {
        /**
         * scrollState is the ordinal of a ScrollState value.
         */
        void onScrollStateChanged(ObservableScrollView view, int scrollState);
    }
}
