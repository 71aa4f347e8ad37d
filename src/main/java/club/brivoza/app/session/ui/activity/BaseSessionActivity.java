/*
 * Shared base for session screens that handles social login and reacts to session broadcasts. A
 * tap on a WeChat, Weibo or QQ button does several things in order: it logs an event, checks the
 * optional agreement box and runs a captcha through CaptchaHelper. It then hands the button id and
 * captcha token to handleLoginClick, which starts the matching login and routes the user by status
 * on success. onReceiveBroadcast closes or reroutes the screen when login succeeds, the session is
 * cleared, a WeChat login reports back, or a login error is broadcast.
 */
package club.brivoza.app.session.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.StatisEvents;
import club.brivoza.app.session.SessionCallback;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.session.captcha.CaptchaHelper;
import club.brivoza.app.session.model.entity.UserTokenVO;
import club.brivoza.app.session.model.result.UserTokenResult;
import club.brivoza.app.ui.activity.LoginAndRegGuideActivity;

import com.ch.base.net.APIStatus;
import com.ch.base.utils.ToastUtils;

public abstract class BaseSessionActivity extends AppBaseActivity
        implements View.OnClickListener {

    /**
     * Extra key under which the WeChat-login broadcast carries the serialized UserTokenVO.
     */
    public static final String Tag = "user";

    /**
     * Left null unless a subclass assigns it; when null the agreement check is skipped.
     */
    protected CheckBox agreementCheckBox;

    @Override
    protected String[] provideBroadcastActions() {
        // Each action listed here is matched in onReceiveBroadcast.
        return new String[]{
                "SUGAR_SESSION_LOGIN_SUCCESS",
                "SUGAR_SESSION_CLEAN",
                "SUGAR_SESSION_WECHAT_LOGIN_LOGOUT",
                "SUGAR_SESSION_LOGIN_ERROR",
        };
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // Compares intent.getAction() rather than the action parameter.
        if (
                "SUGAR_SESSION_LOGIN_SUCCESS"
                        .equals(intent.getAction())) {
            // Login screens themselves stay open on login success; every other session screen
            // closes 300 ms later.
            if (!(this instanceof LoginAndRegGuideActivity)
                    && !(this instanceof LoginActivity)) {
                if (mRootView != null) {
                    mRootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 300);
                }
            }
        }
        else if (
                "SUGAR_SESSION_CLEAN"
                        .equals(intent.getAction())) {
            // Clearing the session closes every session screen, login screens included, after the
            // same 300 ms delay.
            if (mRootView != null) {
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseSessionActivity.this.finish();
                    }
                }, 300);
            }
        }
        else if (
                "SUGAR_SESSION_WECHAT_LOGIN_LOGOUT"
                        .equals(intent.getAction())) {
            // The token arrives as a Serializable extra under Tag and is passed straight to
            // routeByUserStatus.
            SessionComponent.getSessionManager()
                    .routeByUserStatus(getActivity(), (UserTokenVO) intent
                            .getSerializableExtra(Tag));
        }
        else if ("SUGAR_SESSION_LOGIN_ERROR"
                .equals(intent.getAction())) {
            // The status is stored under a key equal to the action name; a missing extra means
            // nothing is handled.
            APIStatus status = (APIStatus) intent.getSerializableExtra(
                    "SUGAR_SESSION_LOGIN_ERROR");

            if (status != null) {
                SessionComponent.getSessionManager().handleLoginError(getActivity(),
                        status, null, null);
            }
        }
    }

    @Override
    protected void initListener() {
        // Layouts may omit any of the three buttons, so each lookup is null-checked before a
        // listener is attached.
        if (findViewById(R.id.btn_login_wechat) != null) {
            findViewById(R.id.btn_login_wechat).setOnClickListener(this);
        }
        if (findViewById(R.id.btn_login_weibo) != null) {
            findViewById(R.id.btn_login_weibo).setOnClickListener(this);
        }
        if (findViewById(R.id.btn_login_qq) != null) {
            findViewById(R.id.btn_login_qq).setOnClickListener(this);
        }
    }

    /**
     * Called only after the captcha step in onClick, with token being the captcha token. WeChat
     * ignores the token and goes through loginWithWechat, which subclasses may override.
     */
    protected void handleLoginClick(int viewId,String token) {
        switch (viewId) {
            case R.id.btn_login_wechat:
                loginWithWechat();
                break;
            case R.id.btn_login_weibo:
                showProgress();
                // Weibo and QQ share one flow: show progress, log in with the token, route by the
                // returned user status on success, and hide progress in each callback.
                SessionComponent.getSessionManager().loginWithWeibo(token, getActivity(),
                        new SessionCallback<UserTokenResult>() {

                            @Override
                            public void onSuccess(UserTokenResult entity) {
                                super.onSuccess(entity);

                                SessionComponent.getSessionManager()
                                        .routeByUserStatus(getActivity(),
                                                entity);
                                hideProgress();
                            }

                            @Override
                            public void onFailed(APIStatus status) {
                                super.onFailed(status);
                                hideProgress();
                            }

                            // Besides hiding progress, this path passes the status to the session
                            // manager's handleLoginError.
                            @Override
                            public void handleOtherFailure(APIStatus status) {
                                hideProgress();

                                SessionComponent.getSessionManager().handleLoginError(getActivity(),
                                        status, null, null);
                            }
                        });

                break;
            case R.id.btn_login_qq:
                showProgress();
                SessionComponent.getSessionManager().loginWithQQ(token, getActivity(),
                        new SessionCallback<UserTokenResult>() {

                            @Override
                            public void onSuccess(UserTokenResult entity) {
                                super.onSuccess(entity);
                                SessionComponent.getSessionManager()
                                        .routeByUserStatus(getActivity(), entity);
                                hideProgress();
                            }

                            @Override
                            public void onFailed(APIStatus status) {
                                super.onFailed(status);
                                hideProgress();
                            }

                            @Override
                            public void handleOtherFailure(APIStatus status) {
                                hideProgress();
                                SessionComponent.getSessionManager().handleLoginError(getActivity(),status,
                                        null, null);
                            }
                        });
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The analytics event is logged before the agreement check, so it records taps even when
        // login is refused.
        switch (v.getId()) {
            case R.id.btn_login_wechat:
                StatisEvents.logEvent(getActivity(),StatisEvents.initialWx);
                break;
            case R.id.btn_login_weibo:
                StatisEvents.logEvent(getActivity(),StatisEvents.initialWb);
                break;
            case R.id.btn_login_qq:
                StatisEvents.logEvent(getActivity(),StatisEvents.initialQq);
                break;
        }
        if (v.getId() == R.id.btn_login_wechat
                || v.getId() == R.id.btn_login_weibo
                || v.getId() == R.id.btn_login_qq) {
            // With no checkbox there is no agreement requirement.
            if (agreementCheckBox != null) {
                if (!agreementCheckBox.isChecked()) {
                    ToastUtils.showShort("请同意用户协议");
                    return;
                }
            }

            // Captured as final so the captcha callback can use it.
            final int viewId = v.getId();



            // Progress stays up until the captcha widget reports ready in onReady.
            showProgress();
            CaptchaHelper.Companion.startValidation(BaseSessionActivity.this, new CaptchaHelper.CaptchaAdapter() {
                @Override
                public void onReady() {
                    super.onReady();

                    hideProgress();
                }

                @Override
                public void onValidateResult(String result, String validate, String message, String token,boolean success) {
                    // A successful validation with an empty validate string stops here. Any other
                    // outcome, including success false, continues to handleLoginClick with
                    // whatever token was returned.
                    if(success){
                        super.onValidate(result, validate, message);

                        if(TextUtils.isEmpty(validate)){
                            return;
                        }
                    }

                    handleLoginClick(viewId,token);
                }
            });
        }
    }

    /**
     * Overridable hook for the WeChat path; the default delegates to the session manager.
     */
    protected void loginWithWechat() {
        SessionComponent.getSessionManager().launchWeChatLogin(getActivity());
    }

}
