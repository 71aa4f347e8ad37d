package com.ch.chui.text;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's visible frame and reports when the soft keyboard comes up or goes away
 * (the frame shrinks or grows by more than a quarter of the screen).
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private View rootView;
    private KeyboardListener listener;
    private boolean visible;

    public KeyboardWatcher(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        if (rootView == null) {
            return;
        }
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        int screenHeight = rootView.getRootView().getHeight();
        int keyboardHeight = screenHeight - frame.bottom;
        boolean nowVisible = screenHeight > 0 && keyboardHeight > screenHeight / 4;
        if (nowVisible != visible) {
            visible = nowVisible;
            if (listener != null) {
                listener.onKeyboardStateChanged(nowVisible, nowVisible ? keyboardHeight : 0);
            }
        }
    }

    public void release() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            rootView = null;
        }
        listener = null;
    }

    public interface KeyboardListener {
        void onKeyboardStateChanged(boolean visible, int height);
    }
}
