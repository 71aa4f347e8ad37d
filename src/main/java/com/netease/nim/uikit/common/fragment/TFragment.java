package com.netease.nim.uikit.common.fragment;

import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;

/** The kit's base fragment: a main-thread handler and a check that the fragment still has its screen. */
public abstract class TFragment extends Fragment {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    protected final Handler getHandler() {
        return HANDLER;
    }

    protected final boolean isDestroyed() {
        return destroyed || getActivity() == null;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
