/*
 * Base fragment that builds its view from a layout id or from createView, then in
 * onActivityCreated runs initView, bindListeners, title-bar lookup, receiver registration and
 * initData, in that order. A title bar is taken from the fragment's own layout or, failing that,
 * borrowed from a host BaseActivity that allows it, and the fragment becomes its listener. Local
 * broadcast actions returned by getReceiverActions are routed to onReceiveBroadcast and
 * unregistered in onDestroy. Visibility, configuration and lifecycle events are forwarded to an
 * ImmersionBar proxy. onFragmentShow and onFragmentHide keep the shared loading dialog up for at
 * least stayThresholdMillis.
 */
package com.ch.chui.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ch.base.LocalBroadcasts;
import com.ch.base.utils.Logger2;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.R;
import com.ch.chui.custom.LoadingHelper;
import com.ch.chui.ui.activity.BaseActivity;
import com.ch.chui.ui.titlebar.SDKTitleBar;
import com.ch.chui.ui.titlebar.TitleBarListener;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionOwner;
import com.gyf.immersionbar.components.SimpleImmersionProxy;

public abstract class BaseFragment extends Fragment implements TitleBarListener, SimpleImmersionOwner {
    /**
     * Created only when getReceiverActions returns a non-empty array, and handed to
     * unregisterReceiver in onDestroy.
     */
    private BroadcastReceiver receiver;
    protected View rootView;
    /**
     * The same root view under the names some fragments use.
     */
    protected View mRootView;
    protected View contentView;

    protected SDKTitleBar titleBar;
    /**
     * The visibility, configuration, activity-created and destroy hooks below each forward to this
     * proxy, which is built around this fragment as its owner.
     */
    private SimpleImmersionProxy immersionProxy = new SimpleImmersionProxy(this);

    protected FragmentActivity activity;
    /**
     * Set once in onCreateView and never reset; read by isVisibleToUser.
     */
    protected boolean viewCreated = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        immersionProxy.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        immersionProxy.onHiddenChanged(hidden);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        immersionProxy.onConfigurationChanged(newConfig);
    }

    /**
     * Returns false here, so a subclass overrides this to opt in to initImmersionBar.
     */
    @Override
    public boolean immersionBarEnabled() {
        return false;
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .init();
    }

    /**
     * Gives 0 when the device supports dark status-bar font, otherwise 0.5.
     */
    public final float getStatusBarAlpha() {
        return ImmersionBar.isSupportStatusBarDarkFont() ? 0f : 0.5f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info("execute onCreateView!!! ");
        View view = null;
        int layoutId = getLayoutId();
        if (layoutId > 0) {
            view = inflater.inflate(layoutId, container, false);
        }
        if (view == null) {
            view = createView(inflater, container, savedInstanceState);
        }
        rootView = view;
        mRootView = view;
        contentView = view;
        viewCreated = true;
        return rootView;
    }

    /**
     * Left empty without calling super; view setup happens in onActivityCreated instead.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        immersionProxy.onActivityCreated(savedInstanceState);
        activity = getActivity();
        initView(rootView);
        bindListeners();

        //store titleBar
        titleBar = rootView.findViewById(R.id.sdk_titlebar);
        if (titleBar == null && activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            if (baseActivity.canFragmentControlSDKTitleBar()) {
                titleBar = baseActivity.getSDKTitleBar();
            }
        }
        if (hasTitleBar()) {
            titleBar.setListener(this);
            onTitleBarReady();
        }
        registerReceivers();
        initData(rootView, savedInstanceState);
    }

    protected abstract void initView(View rootView);

    protected abstract void initData(View rootView, Bundle savedInstanceState);

    protected abstract int getLayoutId();

    protected abstract void bindListeners();

    protected View getRootView() {
        return rootView;
    }

    protected boolean hasTitleBar() {
        return titleBar != null;
    }

    /**
     * Called once from onActivityCreated, only when a title bar was found.
     */
    protected void onTitleBarReady() {

    }

    @Override
    public void onTitleClicked() {

    }

    @Override
    public void onLeftClicked() {

    }

    @Override
    public void onRightClicked() {

    }

    /**
     * Used only when getLayoutId returns zero or less, or its inflation gives null.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * register receiver
     */
    protected void registerReceivers() {
        // A null or empty array means no receiver is created or registered.
        String[] actions = getReceiverActions();
        if (actions == null || actions.length == 0) {
            return;
        }
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VdsAgent.onBroadcastReceiver(this, context, intent);
                // Exceptions from onReceiveBroadcast are caught and printed, so they do not leave
                // onReceive.
                try {
                    onReceiveBroadcast(intent.getAction(), intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        registerReceiver(receiver, actions);
    }

    /**
     * Subclasses return the action strings to listen for; matching broadcasts arrive in
     * onReceiveBroadcast with their action.
     */
    protected String[] getReceiverActions() {
        // normally there should be no receivers.
        return null;
    }

    protected void onReceiveBroadcast(String action, Intent i) {

    }

    @Override
    public void onDestroy() {
        // Only rootView is cleared here, so findView returns null afterwards while mRootView and
        // contentView keep the view.
        super.onDestroy();
        rootView = null;
        unregisterReceiver(receiver);
        immersionProxy.onDestroy();
    }

    protected void registerReceiver(BroadcastReceiver receiver, String... actions) {
        LocalBroadcasts.registerActions(receiver, actions);
    }

    protected void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcasts.unregister(receiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so lazyLoad can run more than once in a fragment's life.
        lazyLoad();
    }

    protected void lazyLoad() {

    }


    public void showLoading() {
        LoadingHelper.getInstance().show(getActivity());
    }

    public void hideLoading() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    public void showToast(String stringToShow) {
        ToastUtils.showShort(stringToShow);
    }

    /**
     * Returns null before onCreateView and after onDestroy; the result type is inferred from the
     * caller.
     */
    public <T extends View> T findView(@IdRes int id) {
        if (rootView == null) {
            return null;
        } else {
            return rootView.findViewById(id);
        }
    }

    /**
     * Created without a Looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DISMISS_DIALOG) {
                LoadingHelper.getInstance().dismiss(getActivity());
            }
        }
    };
    private static final int MSG_DISMISS_DIALOG = 1;
    /**
     * Keeps repeated onFragmentShow calls from showing the dialog again or moving the start time.
     */
    boolean pageShowing = false;
    private long showStartMillis = 0;
    /**
     * Minimum time the loading dialog stays up once shown; subclasses may change it.
     */
    protected long stayThresholdMillis = 300;


    //fragment切换时，获取页面创建时间。设置延迟消失对话框
    public void onFragmentShow() {
        // Without an attached activity there is nowhere to show the dialog, so the call is
        // ignored.
        if (getActivity() == null) {
            return;
        }

        if (!pageShowing) {
            showStartMillis = System.currentTimeMillis();
            //显示对话框
            LoadingHelper.getInstance().show(getActivity());

            pageShowing = true;
        }
    }

    public void onFragmentHide() {
        if (getActivity() == null) {
            return;
        }

        // Example with the 300 ms threshold: shown at 1000 and hidden at 1100 gives a span of 100,
        // so dismissal is posted 200 ms later; hidden at 1500 gives 500, so it is dismissed at
        // once.
        long staySpanTime = System.currentTimeMillis() - showStartMillis;
        pageShowing = false;
        if (staySpanTime > stayThresholdMillis) {
            LoadingHelper.getInstance().dismiss(getActivity());
        } else {
            // dismiss the loading dialog once the minimum showing time has passed
            delayHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, stayThresholdMillis - staySpanTime);
        }
    }

    public boolean isVisibleToUser() {
        // True only when the user-visible hint is set and onCreateView has already run.
        return getUserVisibleHint() && viewCreated;
    }

    public boolean isActivityGone() {
        return getActivity() == null || getActivity().isDestroyed();
    }
}
