/*
 * Binds a phone number to the current account. The user enters phone, area code (picked through
 * AreaCodeActivity), SMS code and password. Sending a code runs three steps: it checks that the
 * number is not already bound, runs a captcha, then requests a BIND_PHONE code, after which a
 * 60-second countdown locks the send button and the phone field. Submitting sends all four values
 * to bindPhone; on success a SUGAR_SESSION_NEW_BIND_SUCCESS broadcast goes out and the screen
 * closes. When launched with FROM set to SHOW_NEXT_TIME it also offers a skip button that records
 * when the user skipped.
 */
package club.brivoza.app.session.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.session.captcha.CaptchaHelper;
import club.brivoza.app.session.model.entity.SPhoneAreaCodeVO;
import club.brivoza.app.session.model.result.BindInfoResult;
import club.brivoza.app.session.model.result.BindPhoneResult;
import club.brivoza.app.ui.activity.AreaCodeActivity;
import club.brivoza.app.utils.PreferenceUtils;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;

/**
 * 绑定手机号码
 */
public class BindMobileActivity extends AppBaseActivity implements
        View.OnClickListener {

    /**
     * Value of the FROM extra that makes the skip button visible.
     */
    public static final int SHOW_NEXT_TIME = 20333;
    /**
     * Request code for the area-code picker, matched in onActivityResult.
     */
    public static final int QUESTCODE = 101;

    public static final String FROM = "FROM";

    TextView sendCodeButton;
    private Button nextTimeButton;

    EditText phoneInput;
    EditText passwordInput;
    EditText checkCodeInput;
    TextView areaCodeText;

    /**
     * Counts 60 s in 1 s ticks; created with the activity and started each time a code is sent
     * successfully.
     */
    CodeCountDownTimer countDownTimer = new CodeCountDownTimer(60000, 1000);

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_mobile_bind;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        sendCodeButton = (TextView) mRootView
                .findViewById(R.id.btn_checkcode);
        nextTimeButton = (Button) mRootView
                .findViewById(R.id.btn_mobile_bind__next_time);
        phoneInput = (EditText) mRootView.findViewById(R.id.tv_phone);
        passwordInput = (EditText) mRootView
                .findViewById(R.id.tv_password);
        checkCodeInput = (EditText) mRootView
                .findViewById(R.id.tv_checkcode);
        areaCodeText = (TextView) mRootView.findViewById(R.id.tv_areaCode);
    }

    @Override
    protected void initListener() {
        sendCodeButton.setOnClickListener(this);
        nextTimeButton.setOnClickListener(this);
        areaCodeText.setOnClickListener(this);
        mRootView.findViewById(R.id.btn_mobile_bind_confirm)
                .setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar
                    .setTitle("绑定手机号码");
        }

        // A missing FROM extra reads as -1 and leaves the skip button in its layout default.
        switch (getIntent().getIntExtra(FROM, -1)) {
            case SHOW_NEXT_TIME:
                nextTimeButton.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_checkcode:
                sendCheckCode();
                break;
            case R.id.btn_mobile_bind_confirm:
                submit();
                break;
            case R.id.btn_mobile_bind__next_time:
                // Stores the skip time in milliseconds under this preference key, then closes
                // without binding.
                PreferenceUtils.putValue("SPKeys_SP_BIND_MOBILE_NEXT_TIME",
                        System.currentTimeMillis());
                finish();
                break;
            case R.id.tv_areaCode:
                AreaCodeActivity.Companion.start(getActivity(),QUESTCODE);
                break;
        }
    }

    /**
     * Checks fields in the order phone, SMS code, password and toasts only the first one missing;
     * the area code is sent as displayed, even if empty.
     */
    protected void submit() {
        String phone = phoneInput.getText().toString();
        String areaCode = areaCodeText.getText().toString();
        String password = passwordInput.getText().toString();
        String checkCode = checkCodeInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("请填写手机号");
        } else if (TextUtils.isEmpty(checkCode)) {
            ToastUtils.showShort("请输入短信验证码");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort("请输入密码");
        } else {
            bindMobile(areaCode,phone,password,checkCode);
        }
    }

    /**
     * Drives the resend button label while a sent code is pending.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the resend button and unlocks the phone field that was disabled when the
            // code was sent.
            resetCodeButton();

            phoneInput.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled again on each tick so the button stays locked for the whole count.
            sendCodeButton.setClickable(false);
            sendCodeButton.setEnabled(false);
            // Integer division gives whole seconds left, e.g. 42700 ms shows 42S.
            sendCodeButton
                    .setText(millisUntilFinished / 1000 + "S");
        }

    }

    /**
     * Sets the resend label and makes the button usable again.
     */
    private void resetCodeButton() {
        sendCodeButton.setText("重新发送");
        sendCodeButton.setClickable(true);
        sendCodeButton.setEnabled(true);
    }

    /**
     * Only the phone is required here; an empty area code is passed on as is.
     */
    protected void sendCheckCode() {
        String phone = phoneInput.getText().toString();
        String areaCode = areaCodeText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("请填写手机号");
        } else {
            sendVerifyCode(phone,areaCode);
        }
    }

    /**
     * Chains three steps: the bind-info query, the captcha, then sendCheckCode. Progress is shown
     * before the query, hidden when the captcha is ready or the query finishes, and shown again
     * around sendCheckCode.
     */
    protected void sendVerifyCode(final String phone, final String areaCode) {
        showProgress();
        SessionComponent.getSessionManager().queryPhoneBindInfo(areaCode,
                phone,
                new ApiCallback<BindInfoResult>() {

                    @Override
                    public void onSuccess(BindInfoResult entity) {
                        handleBindInfo(entity);
                    }

                    protected void handleBindInfo(BindInfoResult result) {
                        // A number that is already bound stops the flow with a toast; a null
                        // result is treated as not bound and proceeds to the captcha.
                        if (result != null && result.binded) {
                            hideProgress();
                            ToastUtils.showShort("该手机号已被注册");
                        } else {
                            CaptchaHelper.Companion.validatePhone(getActivity(),areaCode,phone, new CaptchaHelper.CaptchaAdapter() {
                                @Override
                                public void onReady() {
                                    super.onReady();
                                    hideProgress();
                                }

                                @Override
                                public void onValidateResult(String result, String validate, String message, String token, boolean success) {
                                    // Same captcha rule as the login flow: success with an empty
                                    // validate string stops; otherwise the code request goes ahead
                                    // with the validate value.
                                    if(success){
                                        super.onValidate(result, validate, message);
                                        if(TextUtils.isEmpty(validate)){
                                            return;
                                        }
                                    }

                                    showProgress();
                                    // The code is requested with the BIND_PHONE purpose and the
                                    // captcha validate value.
                                    SessionComponent.getSessionManager()
                                            .sendCheckCode(areaCode,
                                                    phone,
                                                    validate,
                                                    "BIND_PHONE",
                                                    new ApiCallback<CommonResult>() {

                                                        @Override
                                                        public void onSuccess(
                                                                CommonResult entity) {
                                                            super.onSuccess(entity);

                                                            // Starting the countdown and locking the phone field
                                                            // keep the number fixed until the timer's onFinish
                                                            // unlocks it.
                                                            countDownTimer
                                                                    .start();
                                                            phoneInput
                                                                    .setEnabled(false);
                                                            ToastUtils
                                                                    .showShort("验证码已发送到你的设备");
                                                        }

                                                        @Override
                                                        public void onFailed(
                                                                APIStatus status) {
                                                            super.onFailed(status);

                                                            ToastUtils
                                                                    .showShort(status.getMessage());

                                                        }

                                                        @Override
                                                        public void onFinish() {
                                                            // Hides the progress shown just before
                                                            // sendCheckCode.
                                                            hideProgress();
                                                        }

                                                    });
                                }
                            });

                        }
                    }

                    @Override
                    public void onFailed(APIStatus status) {
                        super.onFailed(status);
                    }

                    @Override
                    public void onFinish() {
                        hideProgress();
                    }

                });
    }

    /**
     * Sends the four form values to bindPhone; progress stays visible until the success or failure
     * callback hides it.
     */
    protected void bindMobile(String areaCode,String phone, String password,
                              final String checkCode) {
        showProgress();

        SessionComponent
                .getSessionManager()
                .bindPhone(areaCode,
                        phone,
                        password,
                        checkCode,
                        false,
                        new ApiCallback<BindPhoneResult>() {
                            @Override
                            public void onSuccess(BindPhoneResult entity) {
                                handleBindSuccess(entity);
                            }

                            protected void handleBindSuccess(
                                    BindPhoneResult entity) {

                                super.onSuccess(entity);

                                // Broadcast before finish() so listeners learn of the binding
                                // while this screen closes.
                                LocalBroadcasts.sendAction("SUGAR_SESSION_NEW_BIND_SUCCESS");

                                ToastUtils.showShort("绑定成功");

                                hideProgress();

                                finish();
                            }

                            @Override
                            public void onFailed(APIStatus status) {
                                super.onFailed(status);

                                // On failure the form stays filled so the user can retry after
                                // reading the server message.
                                ToastUtils.showShort(status.getMessage());
                                hideProgress();
                            }

                        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the area-code picker that carries a DATA extra updates the
        // displayed code.
        if(requestCode == QUESTCODE && resultCode == RESULT_OK && data.hasExtra("DATA")){
            SPhoneAreaCodeVO areaCodeVO = (SPhoneAreaCodeVO) data.getSerializableExtra("DATA");
            areaCodeText.setText(areaCodeVO.getAreaCode());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from reaching the views after destroy.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
