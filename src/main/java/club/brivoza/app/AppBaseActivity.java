/*
 * Base activity for the app's screens. On creation it loads the shared config into mSConfig, sends
 * the app through WelcomeActivity when the process-wide app state is still APP_STATE_NONE, and
 * registers a local receiver for session-expiry and logout actions until onDestroy unregisters it.
 * The isFront flag, kept by onResume and onPause, decides whether the expiry dialog may appear.
 * checkPermission requests permissions and routes results and rationales into the overridable
 * onPermissionSuccess and onPermissionFailed hooks, after resetting LocationConfig when a location
 * permission is refused. BaseActivity's layout and setup steps are forwarded to getLayoutId,
 * initViews and setupListeners.
 */
package club.brivoza.app;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.config.ConfigComponent;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.nim.account.AccountSession;
import club.brivoza.app.session.ui.activity.ActivateAccountActivity;
import club.brivoza.app.session.ui.activity.LoginActivity;
import club.brivoza.app.ui.activity.LoginAndRegGuideActivity;

import com.ch.base.BaseApplication;
import com.ch.base.LocalBroadcasts;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogFactory;
import com.ch.chui.ui.activity.BaseActivity;
import com.ch.chui.ui.titlebar.SDKTitleBar;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.support.permission.BaseMPermission;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AppBaseActivity extends BaseActivity {

    private static final String ONCREATE_TAG = "onCreate ";
    private static final String FINISH_TAG = "finish ";

    private static final String BUGLY_TAG = "crash-debug";
    /**
     * 登录异常对话框
     */
    DialogFactory dialogBuilder;
    /**
     * Built once by showFinishDialog and reused on later calls, so the title and message from the
     * first call stay for the activity's lifetime.
     */
    protected Dialog mFinishDialog;
    /**
     * The toast last shown by showToast, kept so the next message can cancel it instead of
     * queueing behind it.
     */
    Toast lastToast;

    public static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_DATA = "EXTRA_DATA";
    /**
     * True between onResume and onPause. The session-expiry handler shows its dialog only while
     * this is set, so a background screen never raises one.
     */
    public boolean isFront = false;
    public static final String RETURN_INTENT = "RETURN_INTENT ";

    /**
     * 返回按钮带回的intent
     */
    public Intent returnIntent = null;
    private BroadcastReceiver mAppBaseReceiver;


    /**
     * Set only by the loadConfig success callback and left untouched on failure, so code reading
     * it must allow for null.
     */
    protected SConfigVO mSConfig;

    /**
     * The layout's title bar under the name screens of the getLayoutId template use; it is found
     * as soon as the content view is set, so initViews can use it.
     */
    protected SDKTitleBar titleBar;

    /**
     * The inflated root of the layout, under the name screens of that template use.
     */
    protected View contentView;



    @Override
    protected void onCreate( Bundle savedInstanceState) {

        // Requested before super.onCreate, so the config load has started before the base class
        // builds the page and calls the subclass setup hooks.
        ConfigComponent.getConfigController().loadConfig(new club.brivoza.app.config.ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO data) {
                mSConfig = data;
            }

            @Override
            public void onFailed() {

            }
        });

        super.onCreate(savedInstanceState);

        PushAgent.getInstance(this).onAppStart();

        Log.e("sugar", ONCREATE_TAG + ":" + this.getClass().getSimpleName());

        // mRootView is expected to be set by BaseActivity's onCreate by this point. The listener
        // is a field initializer, so it already exists here, and it fires onPageViewLayout after
        // the first layout pass.
        if (mRootView != null){
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(rootLayoutListener);
        }

        // A caller can pass an Intent under RETURN_INTENT. onLeftClicked and onBackPressed start
        // it before this screen closes.
        if (getIntent().hasExtra(RETURN_INTENT)) {
            returnIntent = getIntent().getParcelableExtra(RETURN_INTENT);
        }

        // WelcomeActivity marks the launcher pass. The next AppBaseActivity created then moves the
        // state on to APP_STATE_IS_RUNNING.
        if (this instanceof WelcomeActivity) {
            AppApplicationLike.mAppState = AppApplicationLike.APP_STATE_IS_LAUNCHER;
        }


        // If no launcher pass has set the static state yet, the screen hands off to
        // WelcomeActivity and finishes. onCreate still goes on to register the receiver, and
        // onDestroy unregisters it.
        if (AppApplicationLike.mAppState == AppApplicationLike.APP_STATE_NONE) {
            WelcomeActivity.newInstance(this);
            finish();
        } else if (AppApplicationLike.mAppState == AppApplicationLike.APP_STATE_IS_LAUNCHER) {
            AppApplicationLike.mAppState = AppApplicationLike.APP_STATE_IS_RUNNING;
        }

        // These actions are sent through LocalBroadcasts. The shown code sends
        // SUGAR_SESSION_LOGOUT from the expiry dialog, and this receiver takes no action on
        // Broadcast_APP_HIDE.
        String[] actions = new String[]{
                "SUGAR_SESSION_TOKEN_LOGOUT", "SUGAR_SESSION_LOGOUT" ,
                "Broadcast_APP_HIDE"};
        mAppBaseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VdsAgent.onBroadcastReceiver(this, context, intent);

                // Token expiry is ignored while the current screen is one of the login or
                // activation screens. This stops those screens from redirecting to themselves.
                if ("SUGAR_SESSION_TOKEN_LOGOUT".equals(intent.getAction())) {
                    //todo 结合前后台考虑是否需要
                    if (!(AppBaseActivity.this.getActivity() instanceof  LoginAndRegGuideActivity) && !
                            (AppBaseActivity.this.getActivity() instanceof LoginActivity)
                            && !(AppBaseActivity.this.getActivity() instanceof ActivateAccountActivity)) {

                        // The work is posted to the application handler, so the logout, toast and
                        // dialog run as a separate step after onReceive returns.
                        BaseApplication.getHandler().post(new Runnable() {
                            @Override
                            public void run() {

                                // The IM session is logged out before the user sees anything,
                                // whichever branch follows.
                                NIMClient.getService(AuthService.class).logout();
                                if (AppBaseActivity.this.getActivity() instanceof WelcomeActivity) {
                                    ToastUtils.showShort("你当前的登录状态已失效，请重新登录");
                                    LoginAndRegGuideActivity.Companion.start(AppBaseActivity.this.getActivity());
                                    AppBaseActivity.this.finish();
                                } else {
                                    // Only the foreground screen shows the dialog. Because
                                    // dialogBuilder stays non-null after the first time, later
                                    // expiry broadcasts to the same instance show nothing.
                                    if (isFront) {
                                        if (dialogBuilder == null) {
                                            dialogBuilder = new DialogFactory(AppBaseActivity.this.getActivity());
                                            dialogBuilder.setTitle("提示");
                                            dialogBuilder.setMessage("你当前的登录状态已失效，请重新登录");
                                            // Pressing OK opens the login guide and broadcasts
                                            // SUGAR_SESSION_LOGOUT. Every registered screen that
                                            // is not a login screen then runs the logout branch
                                            // below and finishes itself.
                                            dialogBuilder.setPositiveButton("确定",

                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        @Instrumented
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            VdsAgent.onClick(this, dialog, which);

                                                            LoginAndRegGuideActivity.Companion.start(AppBaseActivity.this.getActivity());
                                                            LocalBroadcasts.sendAction("SUGAR_SESSION_LOGOUT");
                                                        }
                                                    });
                                            // The dialog can't be cancelled, so the user must
                                            // press OK to leave it.
                                            dialogBuilder.setCancelable(false);
                                            Dialog dialog = dialogBuilder.create();
                                            dialog.show();
                                            VdsAgent.showDialog(dialog);
                                        }
                                    }
                                }

                            }
                        });
                    }
                } else if ("SUGAR_SESSION_LOGOUT".equals(intent.getAction())) {
                    // The same login-screen exclusion applies here, so the guide screen that was
                    // just started survives the broadcast.
                    if (!(AppBaseActivity.this.getActivity() instanceof  LoginAndRegGuideActivity)
                        && !(AppBaseActivity.this.getActivity() instanceof LoginActivity)
                            && !(AppBaseActivity.this.getActivity() instanceof ActivateAccountActivity)){

                                // Starts the guide, writes empty session values through
                                // AccountSession and logs out of IM.
                                LoginAndRegGuideActivity.Companion.start(AppBaseActivity.this.getActivity());

                                AccountSession.saveSession("","");

                            NIMClient.getService(AuthService.class).logout();

                            // The finish is posted to the handler rather than called inside
                            // onReceive.
                            BaseApplication.getHandler()
                                    .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getActivity().finish();
                                        }
                                    });
                }
            }
            }
        };

        // Registration happens once per onCreate, and onDestroy pairs it with
        // unregisterLocalReceiver.
        registerLocalBroadcastReceiver(mAppBaseReceiver, actions);

    }


    @Override
    public void onLeftClicked() {
        super.onLeftClicked();
        // The returned Intent starts first, with a slide animation, and then this screen finishes
        // in every case.
        if (returnIntent != null) {
            startActivity(returnIntent);
            overridePendingTransition(R.anim.left_enter, R.anim.right_exit);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The Intent is started before super.onBackPressed, which normally finishes this activity.
        if (returnIntent != null) {
            startActivity(returnIntent);
            overridePendingTransition(R.anim.left_enter, R.anim.right_exit);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page-start and page-end analytics calls use the concrete subclass name, so each
        // screen is counted on its own.
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); //手动统计页面
        MobclickAgent.onResume(this); //统计时长
        isFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
        isFront = false;
        // Hides the soft keyboard whenever the screen leaves the foreground.
        AppUtils.hideSoftInput(getActivity(), mRootView, false);

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Guards rootLayoutListener so onPageViewLayout runs only once per activity, even if the
     * listener fires again before it is removed.
     */
    protected boolean isRootViewLayout = false;

    /**
     * Global layout callbacks can repeat on every layout change. The listener removes itself after
     * the first one it handles.
     */
    ViewTreeObserver.OnGlobalLayoutListener rootLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (!isRootViewLayout) {
                isRootViewLayout = true;
                onPageViewLayout();
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(rootLayoutListener);
            }
        }
    };

    /**
     * Hook for subclasses that need measured view sizes. It is called once after the root view's
     * first global layout.
     */
    protected void onPageViewLayout() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLocalReceiver(mAppBaseReceiver);

    }

    /**
     * Called from the rationale callback in checkPermission. For request codes 101 or 208,
     * location is reset when a location permission is among those requested. Denied permissions
     * from the requested set are then passed to onPermissionFailed.
     */
    protected void onShowRequestPermissionRationale(final int requestCode,final Rationale rationale, final String... permission) {
        // 101 / 208: location request codes
        if (requestCode == 101 || requestCode == 208){

            if (permission != null){

                ArrayList<String> locationPermission = new ArrayList<>();
                locationPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                locationPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                // The scan stops at the first location permission, so resetLocation runs at most
                // once per call.
                for (String str : permission){
                    if (locationPermission.contains(str)){
                        LocationConfig.resetLocation();
                        break;
                    }
                }
            }
            onPermissionFailed(requestCode, BaseMPermission.getDeniedPermissions(getActivity(), permission));
        }else {

            onPermissionFailed(requestCode, BaseMPermission.getDeniedPermissions(getActivity(), permission));
        }
    }

    /**
     * Shared by every checkPermission call. The requestCode it gets back tells subclasses which
     * request finished.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            onPermissionSuccess(requestCode, grantedPermissions);
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Unlike the rationale path, this resets location for any request code whenever a
            // coarse or fine location permission was denied.
            if (deniedPermissions != null){

                ArrayList<String> locationPermission = new ArrayList<>();
                locationPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                locationPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                for (String str : deniedPermissions){
                    if (locationPermission.contains(str)){
                        LocationConfig.resetLocation();
                        break;
                    }
                }
            }
            onPermissionFailed(requestCode, deniedPermissions);
        }
    };

    /**
     * Example: checkPermission(101, ACCESS_FINE_LOCATION). A grant reaches
     * onPermissionSuccess(101, granted). A denial resets location and reaches
     * onPermissionFailed(101, denied). A rationale prompt goes to
     * onShowRequestPermissionRationale.
     */
    public void checkPermission(final int requestCode, final String... permission) {
        AndPermission.with(AppBaseActivity.this.getActivity())
                .requestCode(requestCode)
                .permission(permission)
                .callback(permissionListener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // The varargs from the outer call are captured, because the rationale
                        // callback gets only the code and the Rationale.
                        onShowRequestPermissionRationale(requestCode, rationale, permission);
                    }
                }).start();
    }

    /**
     * Empty hook for subclasses. It receives the request code and the list of granted permissions.
     */
    public void onPermissionSuccess(int requestCode, List<String> grantedPermissions) {

    }

    /**
     * Empty hook for subclasses. It is reached both from denial callbacks and from the rationale
     * path.
     */
    public void onPermissionFailed(int requestCode, List<String> deniedPermissions) {

    }

    /**
     * The cancel label goes on the positive button, which only dismisses. The finish label goes on
     * the negative button, which dismisses and finishes the activity.
     */
    public void showFinishDialog(String title, String message, String finish, String cancel) {
        if (mFinishDialog == null) {
            DialogFactory builder = new DialogFactory(AppBaseActivity.this.getActivity());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(finish, new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    dialog.dismiss();
                    AppBaseActivity.this.finish();
                }
            });
            mFinishDialog = builder.create();
            mFinishDialog.show();
            VdsAgent.showDialog(mFinishDialog);
        } else if (!mFinishDialog.isShowing()) {
            mFinishDialog.show();
            VdsAgent.showDialog(mFinishDialog);
        }
    }

    /**
     * Null or empty messages are dropped.
     */
    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // Cancelling the earlier toast makes rapid calls replace the message instead of
            // stacking toasts.
            if (lastToast != null) {
                lastToast.cancel();
                lastToast = null;
            }
            lastToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            lastToast.show();
            VdsAgent.showToast(lastToast);
        }
    }

    /**
     * Does nothing when the id is not found under mRootView. setGone behaves the same way.
     */
    public void setVisible(int viewID) {
        if (getView(viewID) != null) {
            View view = getView(viewID);
            view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(view, View.VISIBLE);
        }
    }

    public void setGone(int viewID) {
        if (getView(viewID) != null) {
            View view = getView(viewID);
            view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view, View.GONE);
        }
    }

    /**
     * The lookup is limited to mRootView, and the return type is inferred from the caller's
     * variable, so a wrong type fails at the call site.
     */
    public <T extends View> T getView(int viewId) {
        return mRootView.findViewById(viewId);
    }

    /*
     * Screens written against the getLayoutId / initViews / setupListeners template get it here:
     * BaseActivity's steps call through to those names unless a screen overrides the steps itself.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        contentView = view;
        titleBar = (SDKTitleBar) findViewById(R.id.sdk_titlebar);
    }

    protected void onShowLoading() {
        showProgress();
    }

    protected void onHideLoading() {
        hideProgress();
    }

    /**
     * Bridges BaseActivity's layout step to getLayoutId. initView and initListener do the same for
     * initViews and setupListeners.
     */
    @Override
    protected int provideLayoutResId() {
        return getLayoutId();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initViews(savedInstanceState);
    }

    @Override
    protected void initListener() {
        setupListeners();
    }

    /**
     * Returns 0 unless a subclass overrides it or overrides provideLayoutResId directly.
     */
    protected int getLayoutId() {
        return 0;
    }

    protected void initViews(Bundle savedInstanceState) {
    }

    protected void setupListeners() {
    }
}
