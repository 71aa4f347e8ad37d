/*
 * Base click listener that reports every click to VdsAgent. It passes a click on to
 * onDebouncedClick only when more than 1000 ms have passed since the last click it passed on.
 */
package club.brivoza.app.utils;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Calendar;

/**
 * 通用类，封装点击事件的防抖处理
 * 在Button前Click前，如果时间小于一秒钟，直接拦截点击事件。
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    /**
     * Per instance, so each listener debounces on its own. Starting at 0 lets the first click
     * through.
     */
    private long lastClickTime = 0L;

    @Override
    @Instrumented
    public void onClick(View v) {
        // Runs before the time check, so suppressed clicks are reported too.
        VdsAgent.onClick(this, v);
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // A click exactly 1000 ms after the last one passed on is dropped; the timestamp moves
        // only when a click passes.
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            onDebouncedClick(v);
        }
    }

    protected abstract void onDebouncedClick(View view);
}
