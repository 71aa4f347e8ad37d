/*
 * Base for the app's screens. onCreate sets content from a layout id or a supplied view, calls the
 * subclass hooks in a fixed order, wires an optional title bar and toolbar, and registers local
 * broadcasts. It also shows a loading dialog that stays up for a minimum time. Results pass
 * between screens through a static map of callbacks keyed by the target class's simple name,
 * delivered once as RESULT_OK by setSGResult or as RESULT_CANCELED on finish or back press.
 */
package com.ch.chui.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.ch.base.LocalBroadcasts;
import com.ch.chui.R;
import com.ch.chui.custom.LoadingHelper;
import com.ch.chui.ui.titlebar.SDKTitleBar;
import com.ch.chui.ui.titlebar.TitleBarListener;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * activity基类
 */
public abstract class BaseActivity extends LifeCycleHandledActivity implements TitleBarListener {
    protected BaseActivity mActivity;
    protected Toolbar mToolBar;
    protected View mRootView;
    /**
     * Set by the show methods. hideProgress clears it at once even when the dismiss is still
     * delayed, and after showProgress the dialog's dismiss listener also clears it.
     */
    public boolean isShowProgressing = false;
    /**
     * Message 1 is the delayed dismiss posted by hideProgress. onDestroy and a new show remove it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                LoadingHelper.getInstance().dismiss(getActivity());
            }
        }

        ;
    };
    /**
     * Time of the last show. Together with mWaitTimes, in milliseconds, it sets the minimum time
     * the dialog stays up.
     */
    private long mShowTimes = 0;
    protected long mWaitTimes = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取layoutId
        int rootViewId = provideLayoutResId();
        mActivity = this;
        // When a layout id and provideContentView both yield a view, the provided view replaces
        // the inflated one; with neither, no content is set here. Each setContentView also
        // reapplies the status bar setup.
        if (rootViewId > 0) {
            mRootView = getLayoutInflater().inflate(rootViewId, null);
            setContentView(mRootView);
        }
        View rootView = provideContentView();
        if (rootView != null) {
            mRootView = rootView;
            setContentView(mRootView);
        }

        //1.初始化view
        initView(savedInstanceState);
        //2.初始化监听事件
        initListener();
        // The title bar is looked up only after initView and initListener, so mSDKTitleBar is
        // still null inside them. A subclass that overrides hasSDKTitleBar to return true needs
        // sdk_titlebar in its layout, or setListener throws.
        mSDKTitleBar = (SDKTitleBar) findViewById(R.id.sdk_titlebar);

        if (hasSDKTitleBar()) {
            mSDKTitleBar.setListener(this);
            initSDKTitleBar();
        }

        // Only the presence of app_toolbar decides the toolbar setup: initToolbar runs before
        // setSupportActionBar and setupToolbar runs after it.
        mToolBar = (Toolbar) findViewById(R.id.app_toolbar);
        if (mToolBar != null) {
            initToolbar(mToolBar);
            setSupportActionBar(mToolBar);
            setupToolbar(mToolBar);
        }

        //4.初始化广播
        initBroadcast();
        //5.初始化数据
        initData(savedInstanceState);
    }

    /**
     * 初始化toolbar，在setSupportActionBar之前调用
     */
    protected void initToolbar(Toolbar toolbar) {
    }

    /**
     * 设置toolbar，在setSupportActionBar之后调用
     */
    protected void setupToolbar(Toolbar toolbar) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isCpEnabled()) {
            enterPage();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isCpEnabled()) {
        }
    }

    /**
     * 埋点相关
     * <p>
     * 是否开启cp埋点
     */
    protected boolean isCpEnabled() {
        return true;
    }

    protected void enterPage() {
        String pageName = getStatisticsPageName();
        if (pageName != null && pageName.length() != 0) {
        }
    }

    /**
     * @return 埋点相关
     * 给其返回一个界面名，默认是""
     */
    protected String getStatisticsPageName() {
        return "";
    }

    /**
     * @return rootView
     */
    protected View getRootView() {
        return mRootView;
    }

    //标题栏

    /**
     * 是否使用标题栏
     */
    protected boolean hasSDKTitleBar() {
        return mSDKTitleBar != null;
    }

    /**
     * 是否使用toolbar
     */
    protected boolean hasToolBar() {
        return false;
    }

    /**
     * 初始化自定义标题栏
     */
    protected void initSDKTitleBar() {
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
     * @return fragment是否使用SDKTitleBar
     */
    public boolean canFragmentControlSDKTitleBar() {
        return true;
    }

    public SDKTitleBar mSDKTitleBar;

    public SDKTitleBar getSDKTitleBar() {
        return mSDKTitleBar;
    }

    //标题栏end

    protected View provideContentView() {
        return null;
    }

    private BroadcastReceiver mPrReceiver;

    protected void initBroadcast() {
        String[] actions = provideBroadcastActions();
        // With no actions, no receiver is created and mPrReceiver stays null.
        if (actions == null || actions.length == 0)
            return;
        mPrReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VdsAgent.onBroadcastReceiver(this, context, intent);
                onReceiveBroadcast(intent.getAction(), intent);
            }
        };
        registerLocalBroadcastReceiver(mPrReceiver, actions);
    }

    /**
     * 提供需要接收的广播action
     */
    protected String[] provideBroadcastActions() {
        return null;
    }

    /**
     * 广播接收处理
     */
    protected void onReceiveBroadcast(String action, Intent intent) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This drops any pending callback without invoking it, except on a configuration change,
        // where the recreated screen keeps it. Only finish or back press deliver RESULT_CANCELED.
        if (!isChangingConfigurations()) {
            sResultMap.remove(getClass().getSimpleName());
        }
        // Removing message 1 keeps a delayed dismiss from reaching handleMessage after the
        // activity is destroyed.
        mHandler.removeMessages(1);
        unregisterLocalReceiver(mPrReceiver);
    }

    protected void registerLocalBroadcastReceiver(BroadcastReceiver receiver, String... actions) {
        LocalBroadcasts.registerActions(receiver, actions);
    }

    protected void registerLocalBroadcastReceiver(BroadcastReceiver receiver, IntentFilter... filters) {
        LocalBroadcasts.registerFilters(receiver, filters);
    }

    protected void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcasts.unregister(receiver);
    }

    @Override
    public void onBackPressed() {
        // cancelSGResult removes the callback before super runs. If super finishes the activity,
        // finish calls cancelSGResult again and finds nothing, so the caller hears RESULT_CANCELED
        // once. An IllegalStateException from either call is printed and swallowed.
        try {
            cancelSGResult();
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    protected abstract int provideLayoutResId();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initListener();

    protected abstract void initData(Bundle savedInstanceState);

    public FragmentActivity getActivity() {
        return this;
    }

    public void showProgress() {
        // Repeated calls while a dialog is showing do nothing. Removing message 1 keeps a delayed
        // dismiss from an earlier hideProgress from closing the new dialog.
        if (!isShowProgressing) {
            mHandler.removeMessages(1);
            mShowTimes = System.currentTimeMillis();
            Dialog dialog = com.ch.chui.custom.LoadingHelper.getInstance().show(this);
            if (dialog != null) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isShowProgressing = false;
                    }
                });
            }
            isShowProgressing = true;
        }
    }

    public void showProgressNoCancel() {
        if (!isShowProgressing) {
            mHandler.removeMessages(1);
            mShowTimes = System.currentTimeMillis();
            LoadingHelper.getInstance().show(this, null);
            isShowProgressing = true;
        }
    }

    public void hideProgress() {
        isShowProgressing = false;
        long currentTimes = System.currentTimeMillis();
        // Example with mWaitTimes at 300: shown at 1000 and hidden at 1100, only 100 ms have
        // passed, so message 1 is posted for 200 ms. Hidden at 1400, 400 ms have passed and the
        // dialog is dismissed at once.
        if (currentTimes - mShowTimes > mWaitTimes) {
            LoadingHelper.getInstance().dismiss(this);
        } else {
            mHandler.sendEmptyMessageDelayed(1, mWaitTimes - (currentTimes - mShowTimes));
        }
    }

    /**
     * Holds one pending callback per simple class name. Registering twice for the same class
     * replaces the first callback, and classes with the same simple name in different packages
     * share a slot.
     */
    private static Map<String, ResultCallback> sResultMap = new HashMap<String, ResultCallback>();

    public void setSGResult(Object data) {
        // Removing before invoking delivers the result once, so the later finish finds no entry
        // and sends no RESULT_CANCELED.
        ResultCallback onResultCallback = sResultMap.remove(getClass().getSimpleName());
        if (onResultCallback != null) {
            onResultCallback.onResult(Activity.RESULT_OK, data);
        }
    }

    protected void cancelSGResult() {
        ResultCallback onResultCallback = sResultMap.remove(getClass().getSimpleName());
        if (onResultCallback != null) {
            onResultCallback.onResult(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void finish() {
        cancelSGResult();
        super.finish();
    }

    /**
     * Register before starting an activity of class cls. That activity's setSGResult, finish or
     * back press then answers this callback.
     */
    public static void setResultCallBack(Class cls, com.ch.chui.ui.activity.BaseActivity.ResultCallback onResultCallback) {
        sResultMap.put(cls.getSimpleName(), onResultCallback);
    }

    public interface ResultCallback<T> {
        void onResult(int resultCode, T data);
    }
}
