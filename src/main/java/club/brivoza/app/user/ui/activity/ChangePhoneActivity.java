/*
 * Lets the user replace their phone number using an SMS code. Sending a code first asks the server
 * whether the number is already bound, then runs a captcha check, and only then requests a code
 * with the "UPDATE_PHONE" purpose. A successful send starts a 60-second countdown that disables
 * the send button and the phone field. Confirm submits phone, area code and code, copies the
 * returned phone fields into the cached user info, sets RESULT_OK and closes. The area code text
 * is set by AreaCodeActivity through onActivityResult with request code QUESTCODE.
 */
package club.brivoza.app.user.ui.activity;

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
import club.brivoza.app.user.UserModule;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;

public class ChangePhoneActivity extends AppBaseActivity implements View.OnClickListener {
    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_change_phone;
    }

    EditText phoneInput;
    EditText codeInput;
    TextView sendCodeButton;
    Button confirmButton;

    @Override
    protected void initView(Bundle savedInstanceState) {
        phoneInput = (EditText) findViewById(R.id.et_change_phone_phone);
        codeInput = (EditText) findViewById(R.id.et_change_phone_checkcode);
        sendCodeButton = (TextView) findViewById(R.id.btn_change_phone_checkcode);
        confirmButton = (Button) findViewById(R.id.btn_change_phone_confirm);
        areaCodeView = (TextView) findViewById(R.id.tv_change_phone_areaCode);
    }

    @Override
    protected void initListener() {
        // All three views share this activity's onClick, which dispatches on view id.
        sendCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        areaCodeView.setOnClickListener(this);
    }

    /**
     * Holds the chosen area code as text; the text is sent as is with every request, and only
     * onActivityResult changes it.
     */
    TextView areaCodeView;
    @Override
    protected void initData(Bundle savedInstanceState) {
        mSDKTitleBar.setTitle("更换手机号码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_phone_checkcode:
                sendCheckCode();
                break;
            case R.id.btn_change_phone_confirm:
                // Values are read at click time; only phone and code are checked for empty, and
                // the area code is sent even if blank.
                String phone = phoneInput.getText().toString();
                String areaCode = areaCodeView.getText().toString();
                String smsCode = codeInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请填写手机号");
                    break;
                }
                if (TextUtils.isEmpty(smsCode)) {
                    ToastUtils.showShort("");
                    break;
                }

                // onFinish below hides this progress, so it clears whether the update succeeds or
                // fails.
                showProgress();
                SessionComponent.getSessionManager().updatePhone(phone, smsCode, areaCode, new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The untyped callback result is cast to BindPhoneResult; any other type
                        // would throw ClassCastException.
                        BindPhoneResult data = (BindPhoneResult) result;
                        handlePhoneBound(data);
                    }

                    public void handlePhoneBound(BindPhoneResult data) {
                        super.onSuccess(data);
                        // The cached user info is updated only when it exists; otherwise only the
                        // result code tells the caller that the number changed.
                        if(UserModule.sharedController().getUserInfo() !=null) {
                            UserModule.sharedController().getUserInfo().phone = data.phone;
                            UserModule.sharedController().getUserInfo().bindPhoneToShow = data.bindPhoneToShow;
                        }
                        // RESULT_OK tells a caller that started this screen for a result that the
                        // phone was changed.
                        setResult(RESULT_OK);
                        ToastUtils.showShort("");
                        finish();
                    }

                    @Override
                    public void onFailed(APIStatus error) {
                        super.onFailed(error);
                        ToastUtils.showShort(error.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideProgress();
                    }
                });
                break;
            case R.id.tv_change_phone_areaCode:
                // The request code lets onActivityResult recognize the area-code reply.
                AreaCodeActivity.Companion.start(getActivity(), QUESTCODE);
                break;
        }
    }

    /**
     * 0X65 is 101 decimal and must match the check in onActivityResult.
     */
    public static final int QUESTCODE = 0X65;

    /**
     * Only emptiness of the phone is checked here; the format is left to the server.
     */
    private void sendCheckCode() {
        String phone = phoneInput.getText().toString();
        String areaCode = areaCodeView.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("请填写手机号");
            return;
        }
        checkPhoneAndSendCode(phone, areaCode);
    }


    private void checkPhoneAndSendCode(String phone, String areaCode) {
        // Progress is hidden either in onFinish or earlier in onReady, once the captcha is ready
        // to show.
        showProgress();
        SessionComponent.getSessionManager().queryPhoneBindInfo(areaCode, phone, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                BindInfoResult bindInfoResult = (BindInfoResult) result;
                handleBindInfo(bindInfoResult);
            }

            public void handleBindInfo(BindInfoResult data) {
                // A null result is treated as not bound, so the flow continues to the captcha.
                if (data != null && data.binded) {
                    hideProgress();
                    ToastUtils.showShort("该手机号已被注册");
                } else {
                    CaptchaHelper.Companion.validatePhone(getActivity(), areaCode, phone, new CaptchaHelper.CaptchaAdapter() {
                        @Override
                        public void onReady() {
                            // Hiding progress when the captcha is ready keeps the spinner from
                            // covering the captcha UI.
                            super.onReady();
                            hideProgress();
                        }

                        @Override
                        public void onValidateResult(String result, String validate, String message, String businessId, boolean isValidated) {
                            // Only the validated path checks the token; when isValidated is false
                            // the block is skipped and sendCheckCode is called with validate as
                            // received.
                            if (isValidated) {
                                super.onValidate(result, validate, message);
                                // without a captcha token no SMS code is requested
                                if (TextUtils.isEmpty(validate)) {
                                    return;
                                }
                            }
                            showProgress();
                            SessionComponent.getSessionManager().sendCheckCode(areaCode, phone, validate, "UPDATE_PHONE", new ApiCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    CommonResult data = (CommonResult) result;
                                    handleSent(data);
                                }

                                public void handleSent(CommonResult data) {
                                    super.onSuccess(data);
                                    // The timer runs 60000 ms with a tick every 1000 ms, and its
                                    // onFinish undoes the locks set here.
                                    countDownTimer.start();
                                    // The phone field is locked so the number cannot be edited
                                    // while the code sent for it is pending.
                                    phoneInput.setEnabled(false);
                                    showToast("验证码已发送");
                                }

                                @Override
                                public void onFailed(APIStatus error) {
                                    super.onFailed(error);
                                    ToastUtils.showShort(error.getMessage());
                                }

                                @Override
                                public void onFinish() {
                                    hideProgress();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onFailed(APIStatus error) {
                // This failure path shows no toast of its own; onFinish still hides the progress.
                super.onFailed(error);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    /**
     * One timer instance serves the whole activity; starting it again restarts the 60-second
     * window.
     */
    CodeCountDownTimer countDownTimer = new CodeCountDownTimer(60000, 1000);

    class CodeCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end the button text is cleared and the button and phone field become usable
            // again.
            sendCodeButton.setText("");
            sendCodeButton.setClickable(true);
            sendCodeButton.setEnabled(true);
            phoneInput.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            sendCodeButton.setEnabled(false);
            // Integer division truncates, e.g. 59987 ms left shows "59".
            sendCodeButton.setText((millisUntilFinished / 1000) + "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QUESTCODE) {
            if (resultCode == RESULT_OK) {
                // The chosen area code arrives as an SPhoneAreaCodeVO under key "DATA", and only
                // its area code string is shown.
                if (data.hasExtra("DATA")) {
                    SPhoneAreaCodeVO areaCodeVO = (SPhoneAreaCodeVO) data.getSerializableExtra("DATA");
                    areaCodeView.setText(areaCodeVO.getAreaCode());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before super.onDestroy so no later tick or finish touches the
        // views of a destroyed activity.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
