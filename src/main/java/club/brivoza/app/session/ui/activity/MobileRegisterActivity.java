/*
 * Runs the phone registration screen, which first sends an SMS code and then creates the account.
 * Tapping the code button checks that the phone is not already bound and shows a phone captcha. A
 * valid token then asks the server to send the code, and success starts a 60-second
 * ResendCodeTimer that locks the button and the phone field. Tapping next with the agreement
 * ticked validates the fields, throttles repeat submissions, runs a second captcha and calls
 * register. A finished account goes home, any other goes to gender selection, and the screen
 * closes in both cases.
 */
package club.brivoza.app.session.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.club.ClubHost;
import club.brivoza.app.session.SessionCallback;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.session.captcha.CaptchaHelper;
import club.brivoza.app.session.model.entity.SPhoneAreaCodeVO;
import club.brivoza.app.session.model.result.BindInfoResult;
import club.brivoza.app.session.model.result.UserTokenResult;
import club.brivoza.app.ui.activity.AreaCodeActivity;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.ch.webview.WebHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 手机号注册第一界面
 */
public class MobileRegisterActivity extends BaseSessionActivity implements View.OnClickListener {

    /**
     * Request code for the area-code picker, checked again in onActivityResult.
     */
    public static final int QUESTCODE = 101;
    /**
     * Counts down 60 000 ms in 1 000 ms steps; it is created with the activity, started only after
     * a code is sent, and cancelled in onDestroy.
     */
    ResendCodeTimer countDownTimer = new ResendCodeTimer(60 * 1000, 1000);
    TextView areaCodeText;
    // 获取验证码
    TextView sendCodeButton;
    EditText phoneEdit;
    // 密码
    EditText passwordEdit;
    EditText checkCodeEdit;
    /**
     * Starts true; initListener only wires the agreement and privacy links to onClick while it is
     * set.
     */
    boolean showAgreementLinks = true;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_mobile_register;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        this.sendCodeButton = (TextView) mRootView.findViewById(R.id.btn_checkcode);
        this.phoneEdit = (EditText) mRootView.findViewById(R.id.tv_phone);
        this.passwordEdit = (EditText) mRootView.findViewById(R.id.tv_password);
        this.checkCodeEdit = (EditText) mRootView.findViewById(R.id.tv_checkcode);
        this.areaCodeText = (TextView) mRootView.findViewById(R.id.tv_areaCode);
        agreementCheckBox = (CheckBox) mRootView.findViewById(R.id.protocol_cb);
    }

    @Override
    protected void initListener() {
        super.initListener();
        this.sendCodeButton.setOnClickListener(this);
        mRootView.findViewById(R.id.btn_next).setOnClickListener(this);

        if (showAgreementLinks) {
            findViewById(R.id.tv_protocol_text).setOnClickListener(this);
            findViewById(R.id.tv_privacy_policy_text).setOnClickListener(this);
        }


        areaCodeText.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("注册");
        }
        // Prefills the phone and area code when the starting intent carries them; missing extras
        // leave the layout's values in place.
        String phone = getIntent().getStringExtra("phone");
        if (phone != null) {
            phoneEdit.setText(phone);
        }

        String areaCode = getIntent().getStringExtra("areaCode");
        if (areaCode != null) {
            areaCodeText.setText(areaCode);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Dispatches by view id, and ids not matched here go to the parent's onClick.
        if (v.getId() == R.id.btn_checkcode) {
            onSendCodeClick();
        } else if (v.getId() == R.id.btn_next) {
            if (agreementCheckBox.isChecked()) {
                submitRegistration();
            } else {
                ToastUtils.showShort("请同意用户协议");
            }
        } else if (v.getId() == R.id.tv_protocol_text) {
            WebHelper.openUrl(this, "https://app.example/user-agreement.html");
        } else if (v.getId() == R.id.tv_privacy_policy_text) {
            WebHelper.openUrl(this, "https://app.example/privacy-policy.html");
        } else if (v.getId() == R.id.tv_areaCode) {
            AreaCodeActivity.Companion.start(getActivity(), QUESTCODE);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Time of the last accepted submission; its starting value of zero lets the first tap through.
     */
    private long lastSubmitTime = 0L;

    protected void submitRegistration() {
        String phone = this.phoneEdit.getText().toString();
        String areaCode = this.areaCodeText.getText().toString();
        String password = this.passwordEdit.getText().toString();
        String shortMsgCode = this.checkCodeEdit.getText().toString();

        // Checks run in the order phone, SMS code, password, length, and stop at the first
        // failure; a 5-character password gets the minimum-length toast, while a 6-character one
        // passes.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("请填写手机号");
            return;
        } else if (TextUtils.isEmpty(shortMsgCode)) {
            ToastUtils.showShort("请输入短信验证码");
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort("请输入密码");
            return;
        } else if (password.length() < 6) {
            ToastUtils.showShort("登陆密码不得少于6位");
            return;
        }
        // The throttle applies only after validation passes. With a tap accepted at t, a tap at
        // t+1500 ms is refused with a toast, while one at t+2500 ms is accepted and becomes the
        // new reference time.
        long now = System.currentTimeMillis();
        if (now - this.lastSubmitTime > 2000) {
            lastSubmitTime = now;
        } else {
            showToast("请勿频繁操作");
            return;
        }

        registerWithCode(areaCode, phone, password, shortMsgCode);
    }

    /**
     * Progress shown here is hidden by each register callback; the captcha token is passed first,
     * followed by the form values.
     */
    protected void registerWithCode(String areaCode, String phone, String password, String shortMsgCode) {
        showProgress();
        CaptchaHelper.Companion.verify(this, captchaToken -> {
            SessionComponent.getSessionManager().register(captchaToken, areaCode, phone, password, shortMsgCode, new SessionCallback<UserTokenResult>() {
                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                    hideProgress();
                }

                @Override
                public void handleOtherFailure(APIStatus status) {
                    // Failures outside the base handling show the server message directly.
                    ToastUtils.showShort(status.getMessage());
                    hideProgress();
                }

                @Override
                public void onSuccess(UserTokenResult data) {
                    super.onSuccess(data);
                    hideProgress();
                    // A null result leaves the screen open with progress already hidden. Otherwise
                    // isFinished picks the home flow or the gender step, and this screen is
                    // finished in both branches.
                    if (data != null) {
                        if (data.isFinished()) {
                            ClubHost.currentFlow().startHome(getActivity());
                            finish();
                        } else {
                            SessionComponent.getNavigator().startGender(getActivity(), true);
                            finish();
                        }

                    }
                }
            });
        });
    }

    /**
     * Three chained steps share one progress indicator. The bind query hides it when it ends, the
     * captcha hides it when it is ready, and it is shown again before the send request, which
     * hides it when that request ends.
     */
    protected void checkBindingAndSendCode(String phone, String areaCode) {
        showProgress();
        SessionComponent.getSessionManager().queryPhoneBindInfo(areaCode, phone, new ApiCallback<BindInfoResult>() {
            @Override
            public void onFinish() {
                hideProgress();
            }

            @Override
            public void onSuccess(BindInfoResult data) {
                // A bound number stops here with a toast; a null result counts as not bound and
                // goes on to the captcha.
                if (data != null && data.binded) {
                    hideProgress();
                    ToastUtils.showShort("该手机号已被注册");
                } else {
                    CaptchaHelper.Companion.validatePhone(getActivity(), areaCode, phone, new CaptchaHelper.CaptchaAdapter() {
                        @Override
                        public void onReady() {
                            // Hides progress once the captcha reports it is ready.
                            super.onReady();
                            hideProgress();
                        }

                        @Override
                        public void onValidateResult(String data, String captchaToken, String result, String codeInfo, boolean isLocal) {
                            // Local results pass through the adapter's onValidate first and stop
                            // when no token came back. Non-local results go straight to the send
                            // request with whatever token they carry.
                            if (isLocal) {
                                super.onValidate(data, captchaToken, result);
                                if (TextUtils.isEmpty(captchaToken)) {
                                    return;
                                }
                            }

                            showProgress();
                            SessionComponent.getSessionManager().sendRegisterCode(areaCode, phone, captchaToken, new ApiCallback<CommonResult>() {
                                @Override
                                public void onFinish() {
                                    hideProgress();
                                }

                                @Override
                                public void onFailed(APIStatus status) {
                                    super.onFailed(status);
                                    ToastUtils.showShort(status.getMessage());
                                }

                                @Override
                                public void onSuccess(CommonResult data) {
                                    super.onSuccess(data);
                                    // Starting the countdown and disabling the phone field keeps
                                    // the number fixed until the timer ends, when
                                    // ResendCodeTimer.onFinish re-enables both.
                                    countDownTimer.start();
                                    phoneEdit.setEnabled(false);
                                    ToastUtils.showShort("验证码已发送到你的设备");
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                // Only the base failure handling runs here; progress is hidden by onFinish.
                super.onFailed(status);
            }
        });
    }

    /**
     * Only the phone is checked before the request; the area code is taken from its label as it
     * is.
     */
    protected void onSendCodeClick() {
        if (TextUtils.isEmpty(this.phoneEdit.getText().toString())) {
            ToastUtils.showShort("请填写手机号");
            return;
        }
        requestSmsCode();

    }

    /**
     * Restores the code button with the resend label and makes it clickable again; called when the
     * countdown ends.
     */
    private void resetSendCodeButton() {
        this.sendCodeButton.setText("重新发送");
        this.sendCodeButton.setClickable(true);
        this.sendCodeButton.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QUESTCODE && resultCode == RESULT_OK) {
            // Replaces the area code label with the picker's choice from the DATA extra.
            if (data.hasExtra("DATA")) {
                SPhoneAreaCodeVO areaCodeVO = (SPhoneAreaCodeVO) data.getSerializableExtra("DATA");

                areaCodeText.setText(areaCodeVO.getAreaCode());

            }
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so its callbacks cannot touch the views after the activity is
        // gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true, getStatusBarAlpha())
                .keyboardEnable(false)
                .init();
    }

    /**
     * Drives the code button during the cooldown; as an inner class it reaches the activity's
     * button and phone field directly.
     */
    class ResendCodeTimer extends CountDownTimer {


        public ResendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onFinish() {
            resetSendCodeButton();
            phoneEdit.setEnabled(true);
        }

        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            sendCodeButton.setEnabled(false);
            // Shows whole seconds left, truncated, so 59 400 ms remaining displays 59S; clickable
            // and enabled are both cleared on every tick.
            sendCodeButton.setText(millisUntilFinished / 1000 + "S");
        }
    }

    private void requestSmsCode() {
        // Reads both fields at tap time and passes them to the bind check.
        checkBindingAndSendCode(phoneEdit.getText().toString(), areaCodeText.getText().toString());
    }
}
