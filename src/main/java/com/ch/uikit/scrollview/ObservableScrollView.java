package com.ch.uikit.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its ScrollListener of every scroll (with whether the last over-scroll
 * hit an edge), of the finger going down, and of its release with the direction of the last scroll.
 */
public class ObservableScrollView extends ScrollView {
    private ScrollListener scrollListener;
    private int currentScrollY;
    private ScrollState scrollState = ScrollState.STOP;
    private boolean clampedX;
    private boolean clampedY;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public int getCurrentScrollY() {
        return currentScrollY;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        this.clampedX = clampedX;
        this.clampedY = clampedY;
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        currentScrollY = t;
        if (t > oldt) {
            scrollState = ScrollState.UP;
        } else if (t < oldt) {
            scrollState = ScrollState.DOWN;
        }
        if (scrollListener != null) {
            scrollListener.onScrollChanged(t, clampedX, clampedY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    scrollState = ScrollState.STOP;
                    scrollListener.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    scrollListener.onUpOrCancelMotionEvent(scrollState);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
