/*
 * Runs an SMS-verified unbinding screen for the phone number passed in INTENT_MOBILE. A send-code
 * click goes through sendCheckCode and checkBindInfo. That path asks the session manager whether
 * the number is bound, runs a captcha on it, then requests an UNBIND_PHONE code and starts a
 * one-minute countdown that locks the send button. A next click goes through submit and
 * unbindMobile, which send the number, the fixed country code and the typed code. They broadcast
 * success or failure and close the screen on success. showProgress and hideProgress bracket each
 * network step.
 */
package club.brivoza.app.session.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.session.captcha.CaptchaHelper;
import club.brivoza.app.session.model.result.BindInfoResult;
import club.brivoza.app.session.model.result.BindPhoneResult;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Deprecated
public class UnBindMobileActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Its label and enabled state are set by the countdown while it runs and by
     * resetSendCodeButton once it ends.
     */
    TextView sendCodeButton;
    EditText checkCodeInput;

    /**
     * Replaced in initView by the intent extra, which may be null; every later check uses
     * TextUtils.isEmpty, which treats null and empty alike.
     */
    String mobile = "";
    public static final String INTENT_MOBILE = "INTENT_MOBILE";

    /**
     * Nothing in this class changes it, so the bind query, the code request and the unbind call
     * all use this same country code.
     */
    String countryCode = "+86";


    /**
     * Built with the activity: 60 000 ms in total with a tick about every 1 000 ms, so the button
     * counts down seconds for one minute.
     */
    CheckCodeCountDownTimer countDownTimer = new CheckCodeCountDownTimer(60 * 1000, 1000);

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_mobile_unbind;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Must be read before the tip text below is built, because getSPhone masks this field.
        mobile = getIntent().getStringExtra(INTENT_MOBILE);
        ((TextView) mRootView.findViewById(R.id.tips_input_mobile)).setText("你需要使用原绑定的手机号码" + getSPhone() + "接收验证短信");
        sendCodeButton = (TextView) mRootView.findViewById(R.id.btn_checkcode);
        checkCodeInput = (EditText) mRootView.findViewById(R.id.tv_checkcode);
    }

    @Override
    protected void initListener() {
        sendCodeButton.setOnClickListener(this);
        mRootView.findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("解除绑定手机号码");
        }
        // The callback overrides no method, so this screen itself reacts to no outcome of the
        // token check.
        SessionComponent.getSessionManager().checkToken(new ApiCallback<CommonResult>() {
        });
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Other view ids fall through both branches and do nothing.
        if (view.getId() == R.id.btn_checkcode) {
            sendCheckCode();
        } else if (view.getId() == R.id.btn_next) {
            submit();
        }
    }


    @Override
    protected void onDestroy() {
        // Cancelling stops later onTick and onFinish calls, which would otherwise keep changing
        // sendCodeButton after the screen is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Undoes what onTick sets: the label becomes the resend text and the button takes clicks
     * again.
     */
    private void resetSendCodeButton() {
        sendCodeButton.setText("重新发送");
        sendCodeButton.setClickable(true);
        sendCodeButton.setEnabled(true);
    }

    protected void sendCheckCode() {

        // mobile comes only from the intent, so this toast appears when the extra was absent or
        // empty, not because of anything the user typed.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showShort("请填写手机号");
            return;
        }


        checkBindInfo(mobile, countryCode);

    }

    protected void submit() {
        String checkCode = checkCodeInput.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showShort("请填写手机号");
            return;
        }


        // The mobile check runs first, so when both values are missing the user sees only the
        // phone prompt.
        if (TextUtils.isEmpty(checkCode)) {
            ToastUtils.showShort("请输入短信验证码");
            return;
        }

        unbindMobile(countryCode, mobile, checkCode);

    }


    protected void checkBindInfo(final String mobile, final String countryCode) {

        showProgress();
        ApiCallback<BindInfoResult> cb = new ApiCallback<BindInfoResult>() {

            @Override
            public void onSuccess(BindInfoResult data) {
                // A null body ends the flow without a toast; hideProgress is not called on this
                // path, only in onFinish below.
                if (null == data) {
                    return;
                }

                if (data.binded) {

                    // The progress indicator shown at the start of checkBindInfo stays up until
                    // the captcha reports onReady.
                    CaptchaHelper.Companion.validatePhone(UnBindMobileActivity.this, countryCode, mobile, new CaptchaHelper.CaptchaAdapter() {
                        @Override
                        public void onReady() {
                            super.onReady();
                            hideProgress();
                        }

                        @Override
                        public void onValidateResult(String captchaId, String validate, String message, String message2, boolean success) {

                            // Only a successful result with an empty validate stops here; a result
                            // with success false still goes on to request the code, passing the
                            // validate value it received.
                            if (success) {
                                super.onValidate(captchaId, validate, message);

                                if (TextUtils.isEmpty(validate)) {
                                    return;
                                }

                            }

                            // Shown again because onReady hid it; onFinish of the code request
                            // hides it.
                            showProgress();

                            SessionComponent.getSessionManager().sendCheckCode(countryCode, mobile, validate, "UNBIND_PHONE", new ApiCallback<CommonResult>() {
                                @Override
                                public void onSuccess(CommonResult data) {
                                    super.onSuccess(data);
                                    // The countdown starts only after the request succeeds, so
                                    // after a failed send the button stays clickable for another
                                    // try.
                                    countDownTimer.start();
                                }

                                @Override
                                public void onFailed(APIStatus status) {
                                    super.onFailed(status);
                                    ToastUtils.showShort(status.getMessage());
                                }

                                @Override
                                public void onFinish() {
                                    hideProgress();
                                }
                            });
                        }
                    });

                } else {
                    // A number that is not bound ends here with the not-registered toast, and no
                    // captcha is shown.
                    hideProgress();
                    ToastUtils.showShort("该手机号还未注册");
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
        };


        // Starts the chain above: the captcha and the code request run only from inside this
        // call's callback.
        SessionComponent.getSessionManager().queryPhoneBindInfo(countryCode, mobile, cb);

    }

    protected void unbindMobile(String countryCode, String mobile, String checkCode) {

        showProgress();
        ApiCallback<BindPhoneResult> cb = new ApiCallback<BindPhoneResult>() {

            @Override
            public void onSuccess(BindPhoneResult data) {
                super.onSuccess(data);
                // Local broadcast that other screens can listen for; the failure path sends the
                // matching FAILED action instead.
                LocalBroadcasts.sendAction("SUGAR_SESSION_NEW_BIND_SUCCESS");
                ToastUtils.showShort("解除成功");
                hideProgress();
                // The screen closes only on success; on failure it stays open so the user can try
                // again.
                finish();
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                LocalBroadcasts.sendAction("SUGAR_SESSION_NEW_BIND_FAILED");
                hideProgress();
            }
        };

        SessionComponent.getSessionManager().unbindPhone(countryCode, mobile, checkCode, cb);

    }


    /**
     * A non-static inner class, so every callback writes directly to the activity's
     * sendCodeButton.
     */
    class CheckCodeCountDownTimer extends CountDownTimer {

        public CheckCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            resetSendCodeButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 不能点击
            sendCodeButton.setClickable(false);
            sendCodeButton.setEnabled(false);
            // Whole seconds by integer division: 59 400 ms left shows as 59S.
            sendCodeButton.setText(millisUntilFinished / 1000 + "S");
        }
    }

    public String getSPhone() {
        String sphone = mobile;

        // Null, empty and any number shorter than 8 characters are returned unchanged.
        if (!TextUtils.isEmpty(mobile) && mobile.length() >= 8) {

            String prefix = mobile.substring(0, 3);

            // Characters at index 3 through 7 are hidden: 12345678901 gives 123*****901, and a
            // number of exactly 8 characters gives 123*****.
            String suffix = mobile.substring(8, mobile.length());

            sphone = prefix + "*****" + suffix;

        }

        return sphone;
    }

}
