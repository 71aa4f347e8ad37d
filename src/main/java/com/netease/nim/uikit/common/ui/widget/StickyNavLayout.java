/*
 * A vertical LinearLayout that moves its first child (the header) out of view by scrolling itself,
 * between 0 and the header's measured height, while its last child (the content) fills the rest of
 * the view. dispatchTouchEvent can cancel a child's gesture and replay it as a new DOWN.
 * onInterceptTouchEvent claims vertical drags past the touch slop. onTouchEvent scrolls by the
 * finger's delta and, on release, either snaps to the nearer edge or starts a fling. Every scroll
 * goes through the overridden scrollTo, which clamps the offset, updates isTopHidden and notifies
 * the listener.
 */
package com.netease.nim.uikit.common.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;

import com.netease.nim.uikit.R;

/**
 * 嵌套滑动的逻辑
 */

public class StickyNavLayout extends LinearLayout {
    private static final String TAG = "StickyNavLayout";
    /**
     * Called from scrollTo on every call, with whether the header is fully hidden and how far it
     * has scrolled.
     */
    private OnStickStateChangeListener listener;

    /**
     * Set once a move passes mTouchSlop, in either onInterceptTouchEvent or onTouchEvent, and
     * cleared on UP or CANCEL; onTouchEvent scrolls only while it is set.
     */
    private boolean mDragging;
    /**
     * Read from the auto_stick attribute, default true; on release it chooses snapping to an edge
     * over flinging.
     */
    private boolean mAutoStick;
    /**
     * Id of the first pointer at DOWN; the Y velocity is read for this finger.
     */
    private int mPointerId;
    private int mTouchSlop;
    private int mMaxVelocity; //松开手后允许的最大速度
    private VelocityTracker mVelocityTracker;
    private FlingAnimation flingAnimation; //松开手后的流动动画
    /**
     * Latest Y velocity in pixels per second, capped at mMaxVelocity and measured on each move;
     * the fling starts from its negation because the scroll offset grows as the finger moves up.
     */
    private float mVelocityY;


    /**
     * Y of the last handled event; dispatchTouchEvent, onInterceptTouchEvent and onTouchEvent all
     * write it, so each delta is measured from whichever of them saw the previous event.
     */
    private float mLastY;

    private boolean mHideHeader;  // 是否需要支持进入聊天页面隐藏header view
    /**
     * Refreshed on every measure, and used by scrollTo as the upper bound of the scroll offset.
     */
    private int mTopViewHeight; // header的高度
    private View mTop; // 顶部的View
    private View mContentView; // 放在最底部的内容view

    private boolean isTopHidden = false; //是否隐藏了顶部的布局（已滚动到header高度）
    private boolean isInControl = false; //是否已在dispatch中接管了事件
    private boolean isSticky; //是否由dispatch重新发送了DOWN事件

    /**
     * onTouchEvent applies moves only while this is true.
     */
    private boolean isScroll = true; //是否允许滚动


    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyNavLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
        setOrientation(LinearLayout.VERTICAL);
        // Slop and maximum fling velocity come from the platform, already scaled to the screen
        // density.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaxVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    private void init(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StickyNavLayout);
        mAutoStick = ta.getBoolean(R.styleable.StickyNavLayout_auto_stick, true);
        mHideHeader = ta.getBoolean(R.styleable.StickyNavLayout_hide_header, false);
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // At least two children are required: the first is the header and the last is the content.
        if (getChildCount() < 2) {
            throw new IllegalArgumentException("Must have more than 2 child views");
        }
        mTop = getChildAt(0);
        mContentView = getChildAt(getChildCount() - 1);
    }

    /**
     * Obtains a tracker on first use and feeds it every event onTouchEvent receives, so the
     * velocity covers the gesture since the last release.
     */
    private void acquireVelocityTracker(final MotionEvent event) {
        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);//添加运动轨迹
    }

    /**
     * Runs on UP or CANCEL; the next event obtains a fresh tracker.
     */
    private void releaseVelocityTracker() {
        if (null != mVelocityTracker) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mTopViewHeight = mTop.getMeasuredHeight();
        int childHeight = getMeasuredHeight();

        // 内容view的高度设为本布局的高度减去上下边距
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContentView.getLayoutParams();
        // Example: a 1000px layout with content margins of 10 and 20 gives a content height of
        // 970, so the content alone fills the view once the header has scrolled away.
        final int h = childHeight - params.topMargin - params.bottomMargin;
        if (params.height != h) {
            params.height = h;
            // The new params are applied after this layout pass rather than during measuring.
            // Because params.height already equals h, later measures skip this branch. When
            // hide_header is set, the header is hidden right after the resize.
            post(new Runnable() {
                @Override
                public void run() {
                    mContentView.setLayoutParams(params);
                    if (mHideHeader) {
                        hideHeader();
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;

                // 这个时候InterceptTouchEvent不起作用，会在这个里面判断进行move事件传递
                if (!isInControl && mContentView.canScrollVertically(-1) && isTopHidden && dy > 0) {
                    isInControl = true;
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    // The copy is taken after the action was changed to CANCEL, which is why it
                    // has to be set back to DOWN.
                    MotionEvent ev2 = MotionEvent.obtain(ev);//copy了一个
                    dispatchTouchEvent(ev);
                    ev2.setAction(MotionEvent.ACTION_DOWN);
                    isSticky = true;
                    return dispatchTouchEvent(ev2);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dy = y - mLastY;

                //距离太短，不认可操作，直接返回，不再分发事件
                if (isSticky && Math.abs(dy) <= mTouchSlop) {
                    isSticky = false;
                    return true;
                }
                isSticky = false;
                return super.dispatchTouchEvent(ev);
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling so the finger takes over from the current
                // offset.
                if (null != flingAnimation) {
                    flingAnimation.cancel();
                }
                mLastY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                if (Math.abs(dy) > mTouchSlop) {
                    mDragging = true;

                    //顶部隐藏时，内容还能向上滚动或者不是往下拉，就不拦截
                    if (isTopHidden && (mContentView.canScrollVertically(-1) || !isTopHidden || !(dy > 0))) {
                        break;
                    }
                    // Resetting here makes onTouchEvent's first delta start from this point, so
                    // the view does not jump by the slop distance.
                    mLastY = y;
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:
                mDragging = false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        acquireVelocityTracker(event);
        VelocityTracker verTracker = mVelocityTracker;//拿到当前的mVelocityTracker

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (null != flingAnimation) {
                    flingAnimation.cancel();
                }
                mLastY = y;
                mPointerId = event.getPointerId(0);
                // Returning true on DOWN keeps the rest of the gesture coming to this layout.
                return true;

            case MotionEvent.ACTION_MOVE:
                // A unit of 1000 gives the velocity in pixels per second.
                verTracker.computeCurrentVelocity(1000, mMaxVelocity);
                mVelocityY = verTracker.getYVelocity(mPointerId);
                if (isScroll) {
                    float dy = y - mLastY;

                    if (!mDragging && Math.abs(dy) > mTouchSlop) {
                        mDragging = true;
                    }
                    if (mDragging) {
                        // The scroll is the negative of dy: a finger moving down 30px (dy = 30)
                        // scrolls by -30 and reveals 30px of header, and scrollTo clamps the
                        // result.
                        scrollBy(0, (int) -dy);

                        //顶部已经隐藏，而且还在往上滑，交还事件控制
                        if (getScrollY() == mTopViewHeight && dy < 0) {
                            isInControl = false;
                            return true;
                        } else {
                            isSticky = false;
                        }
                    }
                    mLastY = y;
                }

                break;
            case MotionEvent.ACTION_UP:
                mDragging = false;
                releaseVelocityTracker();
                if (mAutoStick) {
                    scrollToNearByEdge();
                } else {
                    //松手后按速度做流动动画
                    flingAnimation = new FlingAnimation(this, DynamicAnimation.SCROLL_Y);
                    // SCROLL_Y drives setScrollY, which goes through the overridden scrollTo, so
                    // clamping and listener calls still apply; a friction of 1.1 slows the fling a
                    // little faster than the default of 1.
                    flingAnimation.setStartVelocity(-mVelocityY).setFriction(1.1f).start();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                releaseVelocityTracker();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Snaps to fully hidden when more than 40% of the header has scrolled away, and otherwise to
     * fully shown, over 200ms with deceleration. Example: with a 200px header, scrollY 90 gives
     * 0.45 and animates to 200, while scrollY 80 gives exactly 0.4, which is not above the
     * threshold, so it returns to 0.
     */
    private void scrollToNearByEdge() {
        int dest;
        if ((float) getScrollY() / mTopViewHeight > 0.4f) {
            dest = mTopViewHeight;
        } else {
            dest = 0;
        }
        if (dest < 0) {
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(getScrollY(), dest);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(200L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                scrollTo(0, value);
            }
        });
        valueAnimator.start();
    }

    /**
     * Jumps straight to the hidden offset without animation.
     */
    public void hideHeader() {
        scrollTo(0, mTopViewHeight);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Keeps the offset within 0..mTopViewHeight, so only the header ever scrolls out of view.
        if (y < 0) y = 0;
        if (y > mTopViewHeight) y = mTopViewHeight;
        // The real scroll is skipped when the offset is unchanged, but the state and the listener
        // are still updated.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }

        //滚动到header高度时，顶部即为隐藏
        isTopHidden = getScrollY() == mTopViewHeight;
        if (listener != null) {
            listener.isStick(isTopHidden);
            listener.scrollPercent((float)getScrollY()/mTopViewHeight);
        }
    }

    public void setOnStickStateChangeListener(OnStickStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * isStick gets whether the header is fully hidden; scrollPercent gets scrollY divided by the
     * header height, from 0 when shown to 1 when hidden.
     */
    public interface OnStickStateChangeListener {
        void isStick(boolean isTopHidden);
        void scrollPercent(float percent);
    }

}
