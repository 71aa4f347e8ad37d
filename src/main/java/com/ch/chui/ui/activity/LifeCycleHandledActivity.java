/*
 * Wraps each Activity lifecycle callback with before and after calls to an optional
 * LifeCycleHandler, and calls super in every case. Each override asks the handler with BEFORE,
 * runs super, then asks with AFTER unless the first answer was true. With no handler set, only
 * super runs.
 */
package com.ch.chui.ui.activity;

import android.os.Bundle;

import com.ch.chui.swipebacklayout.app.SwipeBackActivity;

/**
 * 使用LifeCycleHandler的BaseActivity
 */
public abstract class LifeCycleHandledActivity extends SwipeBackActivity {
    protected LifeCycleHandler mLifeCycleHandler;

    /**
     * Values passed as the handler's before argument.
     */
    private final static boolean BEFORE = true;
    private final static boolean AFTER = false;

    /**
     * 绑定生命周期处理器
     */
    protected void setLifeCycleEventHandler(LifeCycleHandler handler) {
        // The handler is read when each callback runs, so a handler set after onCreate has started
        // misses that create call. BaseActivity.onCreate calls super first, so a handler set in
        // its initView or initData sees only later callbacks.
        mLifeCycleHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // true from the BEFORE call skips the AFTER call; super is always called. The AFTER return
        // value is ignored. Android requires these callbacks to reach Activity's own implementation.
        boolean intercepted = mLifeCycleHandler != null && mLifeCycleHandler.interceptCreate(BEFORE);
        super.onCreate(savedInstanceState);
        if (!intercepted && mLifeCycleHandler != null) {
            mLifeCycleHandler.interceptCreate(AFTER);
        }
    }

    @Override
    protected void onDestroy() {
        // BaseActivity.onDestroy and onStart call super first, so these hooks run before that
        // class's own work in those callbacks.
        boolean intercepted = mLifeCycleHandler != null && mLifeCycleHandler.interceptDestroy(BEFORE);
        super.onDestroy();
        if (!intercepted && mLifeCycleHandler != null) {
            mLifeCycleHandler.interceptDestroy(AFTER);
        }
    }

    @Override
    protected void onStart() {
        boolean intercepted = mLifeCycleHandler != null && mLifeCycleHandler.interceptStart(BEFORE);
        super.onStart();
        if (!intercepted && mLifeCycleHandler != null) {
            mLifeCycleHandler.interceptStart(AFTER);
        }
    }

    @Override
    protected void onStop() {
        boolean intercepted = mLifeCycleHandler != null && mLifeCycleHandler.interceptStop(BEFORE);
        super.onStop();
        if (!intercepted && mLifeCycleHandler != null) {
            mLifeCycleHandler.interceptStop(AFTER);
        }
    }

    @Override
    protected void onPause() {
        boolean intercepted = mLifeCycleHandler != null && mLifeCycleHandler.interceptPause(BEFORE);
        super.onPause();
        if (!intercepted && mLifeCycleHandler != null) {
            mLifeCycleHandler.interceptPause(AFTER);
        }
    }

    @Override
    protected void onResume() {
        boolean intercepted = mLifeCycleHandler != null && mLifeCycleHandler.interceptResume(BEFORE);
        super.onResume();
        if (!intercepted && mLifeCycleHandler != null) {
            mLifeCycleHandler.interceptResume(AFTER);
        }
    }

    @Override
    protected void onRestart() {
        boolean intercepted = mLifeCycleHandler != null && mLifeCycleHandler.interceptRestart(BEFORE);
        super.onRestart();
        if (!intercepted && mLifeCycleHandler != null) {
            mLifeCycleHandler.interceptRestart(AFTER);
        }
    }
}
