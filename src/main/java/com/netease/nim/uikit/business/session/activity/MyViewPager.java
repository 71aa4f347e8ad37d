/*
 * ViewPager whose paging can be switched off at runtime. Any IllegalArgumentException thrown while
 * handling touches becomes a false return instead of propagating. The enabled flag starts true in
 * both constructors, gates interception and touch handling, and is changed only through
 * setEnableViewPagerSlip.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

    /**
     * In the code, true hands touches to ViewPager as usual, while false makes the pager neither
     * intercept nor consume them, so swipes do not page but children still get their events.
     */
    private boolean enabled;//是否拦截触摸事件，false:拦截，不允许滑动，true不拦截，允许滑动

    public MyViewPager(Context context) {
        super(context);
        enabled = true;
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        enabled = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException from the normal dispatch is swallowed, and the event is
        // reported as unhandled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (enabled) {
                return super.onTouchEvent(ev);
            }else{
                return false;
            }
        } catch (java.lang.IllegalArgumentException e) {
            return false;
        }
    }
    /**
     * 是否拦截
     * 拦截:会走到自己的onTouchEvent方法里面来
     * 不拦截:传递给子对象,会走到子对象的onTouch方法，但是不会走我们自己的onTouchEvent方法
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (enabled) {
                return super.onInterceptTouchEvent(ev);
            } else {
                // Not intercepting leaves the gesture with the children, and because onTouchEvent
                // also returns false, the pager never starts a drag.
                return false;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void setEnableViewPagerSlip(boolean b) {
        enabled = b;
    }

}
