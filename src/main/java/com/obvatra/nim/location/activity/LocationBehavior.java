/*
 * App bar behavior that never intercepts touch events, so gestures on the app bar pass through to
 * its children instead of being claimed.
 */
package com.obvatra.nim.location.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.yuruiyin.appbarlayoutbehavior.AppBarLayoutBehavior;

public class LocationBehavior extends AppBarLayoutBehavior {

    public LocationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        //不拦截触摸事件
        return false;
    }

}
