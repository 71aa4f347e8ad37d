/*
 * Runs the password sign-in screen: phone number, password and area code are read from the layout,
 * and the next button only proceeds when the agreement box is ticked. login() checks that both
 * fields are non-empty, shows progress and asks CaptchaHelper for a token. The token callback
 * calls requestLogin, which sends the credentials to the session manager. The area code comes from
 * its label, which onActivityResult updates when the picker started with QUESTCODE returns.
 * Success routes the user by account status, while other failures go to the session manager's
 * login error handling.
 */
package club.brivoza.app.session.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.session.SessionCallback;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.session.captcha.CaptchaHelper;
import club.brivoza.app.session.model.entity.SPhoneAreaCodeVO;
import club.brivoza.app.session.model.result.UserTokenResult;
import club.brivoza.app.ui.activity.AreaCodeActivity;
import club.brivoza.app.utils.DebouncedClickListener;

import com.ch.base.net.APIStatus;
import com.ch.base.utils.ToastUtils;
import com.ch.webview.WebHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.immersionbar.ImmersionBar;

public class LoginActivity extends BaseSessionActivity implements View.OnClickListener {

    /**
     * Request code for the area-code picker; onActivityResult only accepts results carrying this
     * value.
     */
    public static final int QUESTCODE = 101;

    TextView areaCodeText;
    EditText usernameEdit;
    EditText passwordEdit;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        this.usernameEdit = (EditText) mRootView.findViewById(R.id.tv_username);
        this.passwordEdit = (EditText) mRootView.findViewById(R.id.tv_password);
        this.areaCodeText = (TextView) mRootView.findViewById(R.id.tv_areaCode);

        // agreementCheckBox is inherited from BaseSessionActivity; onClick reads it, so it must be
        // set here before any tap on the next button.
        agreementCheckBox = (CheckBox) mRootView.findViewById(R.id.protocol_cb);
    }

    @Override
    protected void initListener() {
        // Keeps the base class's listener setup before this screen adds its own.
        super.initListener();
        mRootView.findViewById(R.id.btn_next).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_password).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_areaCode).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_register).setOnClickListener(this);
        // The agreement and privacy links use DebouncedClickListener instead of this activity's
        // onClick, so they never reach the switch in onClick.
        mRootView.findViewById(R.id.tv_protocol_text).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                WebHelper.openUrl(getActivity(), "https://app.example/user-agreement.html");
            }
        });
        mRootView.findViewById(R.id.tv_privacy_policy_text).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                WebHelper.openUrl(getActivity(), "https://app.example/privacy-policy.html");
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("登录");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Moves focus to the parent layout when the screen is paused, taking it off the username
        // and password fields.
        mRootView.findViewById(R.id.login_parent_layout).requestFocus();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before dispatching on the view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_next:
                // Login is only attempted with the agreement box ticked; otherwise a toast asks
                // the user to accept the agreement.
                if (agreementCheckBox.isChecked()) {
                    login();
                } else {
                    ToastUtils.showShort("请同意用户协议");
                }
                break;
            case R.id.btn_password: // 忘记密码
                SessionComponent.getNavigator().startFindPassword(getActivity());
                break;
            case R.id.btn_register: // 注册
                SessionComponent.getNavigator().startMobileRegister(getActivity());
                break;
            case R.id.tv_areaCode:
                AreaCodeActivity.Companion.start(getActivity(), QUESTCODE);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void login() {
        String username = this.usernameEdit.getText().toString();
        String password = this.passwordEdit.getText().toString();
        // Fields are checked username first, so only the first empty one is reported; the text is
        // sent as typed, without trimming.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showShort("请输入手机号");
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort("请输入密码");
            return;
        }
        // Progress is shown before the captcha step and is hidden only by the login callbacks in
        // requestLogin.
        showProgress();

        // The lambda captures the username and password read at this tap, so the request uses
        // those values even if the fields change during the captcha.
        CaptchaHelper.Companion.verify(this, captchaToken ->
                requestLogin(captchaToken, username, password)
        );
    }

    private void requestLogin(String captchaToken, String username, String password) {
        // The area code is read from its label at request time, so it holds the last value chosen
        // in the picker, or the layout's default if none was chosen.
        SessionComponent.getSessionManager().login(captchaToken, username, password, this.areaCodeText.getText().toString(), new SessionCallback<UserTokenResult>() {
            @Override
            public void handleOtherFailure(APIStatus status) {
                // Passes the status, together with the username and the current area code, to the
                // session manager's login error handling.
                SessionComponent.getSessionManager().handleLoginError(getActivity(), status, username, areaCodeText.getText().toString());
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                // Hides progress after the base failure handling has run.
                hideProgress();
            }

            @Override
            public void onSuccess(UserTokenResult data) {
                super.onSuccess(data);
                // 登录成功
                SessionComponent.getSessionManager().routeByUserStatus(getActivity(), data);
                hideProgress();
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        // Sets a white status bar with dark icons, fits content to the system windows and turns
        // off ImmersionBar's keyboard handling.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true, getStatusBarAlpha())
                .keyboardEnable(false)
                .init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QUESTCODE && resultCode == RESULT_OK) {
            // The picker returns an SPhoneAreaCodeVO under the DATA extra; only its area code
            // string is kept, and it replaces the label text.
            if (data.hasExtra("DATA")) {
                SPhoneAreaCodeVO areaCodeVO = (SPhoneAreaCodeVO) data.getSerializableExtra("DATA");

                areaCodeText.setText(areaCodeVO.getAreaCode());

            }
        }

    }

}
