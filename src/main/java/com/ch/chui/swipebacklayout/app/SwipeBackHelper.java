/*
 * Does the swipe-back setup shared by the activity classes. initSwipeLayout clears the window and
 * decor backgrounds and inflates the swipe layout without a parent, and attachToActivity later
 * hands the activity to that layout. initSwipeLayout must run first: before it the layout is null,
 * attachToActivity throws and findViewById returns null.
 */
package com.ch.chui.swipebacklayout.app;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.ch.chui.R;
import com.ch.chui.swipebacklayout.SwipeBackLayout;

public class SwipeBackHelper {
    private Activity activity;

    private SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    public void initSwipeLayout() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackgroundDrawable(null);

        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(activity).inflate(R.layout.swipeback_layout, null);
    }

    public void attachToActivity() {
        swipeBackLayout.attachToActivity(activity);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        if (swipeBackLayout != null) {
            return (T) swipeBackLayout.findViewById(id);
        }
        return null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
