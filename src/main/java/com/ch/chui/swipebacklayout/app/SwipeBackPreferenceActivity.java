/*
 * Adds the same swipe-back behavior to a PreferenceActivity through SwipeBackHelper. The layout is
 * inflated in onCreate, attached in onPostCreate, and searched by findViewById when the activity's
 * own views lack an id. Unlike SwipeBackActivity, it has no status bar or keyboard handling, and
 * scrollToFinishActivity calls the layout directly.
 */
package com.ch.chui.swipebacklayout.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import com.ch.chui.swipebacklayout.SwipeBackLayout;

public class SwipeBackPreferenceActivity extends PreferenceActivity{
    private SwipeBackHelper helper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new SwipeBackHelper(this);
        helper.initSwipeLayout();
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        helper.attachToActivity();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v == null && helper != null)
            return helper.findViewById(id);
        return v;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return helper.getSwipeBackLayout();
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
