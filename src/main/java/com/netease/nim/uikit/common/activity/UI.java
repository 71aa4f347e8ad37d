package com.netease.nim.uikit.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * The kit's base screen: remembers whether it has been destroyed, swaps fragments into a container
 * and hands out a main-thread handler.
 */
public abstract class UI extends AppCompatActivity {
    private boolean destroyed;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    protected final Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** The kit's screens have no swipe-back gesture, so it stays off whatever is asked. */
    public void setSwipeBackEnable(boolean enable) {
    }

    public boolean isDestroyedCompatible() {
        return destroyed || isFinishing();
    }

    protected void switchContent(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }
}
