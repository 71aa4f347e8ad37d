/*
 * View helpers. makeVisible ignores null and sets visibility only when the view is not already
 * visible.
 */
package com.ch.chui.util;

import android.graphics.Rect;
import android.view.View;

public final class ViewUtils {

    /**
     * Each thread gets its own scratch Rect. It is emptied on every get, so a caller never sees
     * bounds left by an earlier use.
     */
    private static final ThreadLocal<Rect> tempRect = new ThreadLocal<Rect>() {
        @Override
        protected Rect initialValue() {
            return new Rect();
        }

        @Override
        public Rect get() {
            Rect rect = super.get();
            rect.setEmpty();
            return rect;
        }
    };

    public static void makeVisible(View view) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
