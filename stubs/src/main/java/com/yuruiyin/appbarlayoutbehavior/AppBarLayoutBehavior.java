// Stand-in for AppbarLayoutBehavior (com.yuruiyin.appbarlayoutbehavior, JitPack only, served by no registry):
// an AppBarLayout behaviour that stops the bar's running fling as soon as the user touches it again, so the
// bar does not keep moving under the finger.
package com.yuruiyin.appbarlayoutbehavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

public class AppBarLayoutBehavior extends AppBarLayout.Behavior {

    public AppBarLayoutBehavior() {
    }

    public AppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stopFling();
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    /** The fling's scroller is the material HeaderBehavior's own field; it is reached by name. */
    private void stopFling() {
        try {
            Field field = AppBarLayout.Behavior.class.getSuperclass().getSuperclass().getDeclaredField("scroller");
            field.setAccessible(true);
            OverScroller scroller = (OverScroller) field.get(this);
            if (scroller != null && !scroller.isFinished()) {
                scroller.abortAnimation();
            }
        } catch (ReflectiveOperationException | ClassCastException e) {
            // Another material version: the fling just runs out.
        }
    }
}
