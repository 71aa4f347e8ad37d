/*
 * Reuses the phone registration screen for resetting a forgotten password. For a logged-in user it
 * pre-fills and locks the phone and area code, and it turns off showAgreementLinks. It overrides
 * two steps of the inherited flow: sending a code now requires the number to be already registered
 * and requests a reset-password code, and the final submit calls resetPassword instead of
 * registering. On success the user is told to log in with the new password and the screen closes.
 */
package club.brivoza.app.session.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import club.brivoza.app.R;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.session.captcha.CaptchaHelper;
import club.brivoza.app.session.model.result.BindInfoResult;
import club.brivoza.app.user.UserModule;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 重置密码
 */
public class FindPasswordActivity extends MobileRegisterActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // With no logged-in user both fields stay editable and are filled by hand.
        if (UserModule.sharedController().getUser() != null) {
            if (!TextUtils.isEmpty(UserModule.sharedController().getUser().phone)) {
                phoneEdit.setText(UserModule.sharedController().getUser().phone);
                // Half-transparent grey (alpha 0x80) marks the field as fixed; it is also
                // disabled.
                phoneEdit.setTextColor(Color.parseColor("#80333333"));
                phoneEdit.setEnabled(false);
            }

            String areaCode = UserModule.sharedController().getUser()
                    .getAreaCode();
            // The area code is locked only when the user has one; otherwise the picker stays
            // usable.
            if (!TextUtils.isEmpty(areaCode)) {
                areaCodeText.setText(areaCode);
                areaCodeText.setEnabled(false);
            }
        }

        // Set after super.initView, so only code that reads the flag later sees false.
        showAgreementLinks = false;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_mobile_password;
    }

    /**
     * Only sets the title; the parent's initData is not called.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("重置密码");
        }
    }

    /**
     * Inverts the registration check, so only a number that is already bound may receive a reset
     * code. A null result does nothing at all: no toast and no captcha.
     */
    @Override
    protected void checkBindingAndSendCode(final String phone,final String areaCode) {
        SessionComponent
                .getSessionManager()
                .queryPhoneBindInfo(areaCode,phone,
                        new ApiCallback<BindInfoResult>() {

                            @Override
                            public void onSuccess(BindInfoResult entity) {
                                handleBindInfo(entity);
                            }

                            protected void handleBindInfo(BindInfoResult result) {
                                if (result != null) {
                                    if (!result.binded) {
                                        ToastUtils.showShort("该手机号还未注册");
                                    } else {
                                        CaptchaHelper.Companion.validatePhone(FindPasswordActivity.this.getActivity(),areaCode,phone, new CaptchaHelper.CaptchaAdapter() {
                                            @Override
                                            public void onReady() {
                                                super.onReady();
                                                hideProgress();
                                            }

                                            @Override
                                            public void onValidateResult(String result, String validate, String message, String token, boolean success) {
                                                // Same captcha rule as elsewhere: success with an
                                                // empty validate string stops, and any other outcome
                                                // requests the code.
                                                if(success){
                                                    super.onValidate(result, validate, message);
                                                    if(TextUtils.isEmpty(validate)){
                                                        return;
                                                    }
                                                }

                                                showProgress();
                                                // Requests the reset code with the captcha validate
                                                // value; success starts the inherited countdown and
                                                // locks the phone field.
                                                SessionComponent
                                                        .getSessionManager()
                                                        .sendResetPasswordCode(areaCode,
                                                                phone,
                                                                validate,
                                                                new ApiCallback<CommonResult>() {

                                                                    @Override
                                                                    public void onSuccess(
                                                                            CommonResult entity) {
                                                                        super.onSuccess(entity);

                                                                        countDownTimer
                                                                                .start();
                                                                        phoneEdit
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
                                                                        // Hides the progress shown just before the
                                                                        // reset-code request.
                                                                        hideProgress();
                                                                    }

                                                                });
                                            }
                                        });

                                    }
                                }
                            }
                        });
    }

    /**
     * Keeps the inherited submit validation but sends the values to resetPassword, where password
     * is the new password to set.
     */
    @Override
    protected void registerWithCode(String areaCode,String phone, final String password,
                                    final String checkCode) {
        showProgress();

        SessionComponent
                .getSessionManager()
                .resetPassword(areaCode,
                        phone,
                        password,
                        checkCode,
                        new ApiCallback<CommonResult>() {
                            @Override
                            public void onSuccess(CommonResult entity) {
                                handleResetSuccess(entity);
                            }

                            // Success toasts, hides progress and closes; failure shows the server
                            // message and keeps the form open.
                            protected void handleResetSuccess(CommonResult entity) {

                                super.onSuccess(entity);

                                ToastUtils.showShort("重置密码成功，请用新密码登录");

                                hideProgress();

                                finish();
                            }

                            @Override
                            public void onFailed(APIStatus status) {
                                super.onFailed(status);

                                ToastUtils.showShort(status.getMessage());
                                hideProgress();
                            }

                        });

    }

    /**
     * White status bar with dark icons and fitsSystemWindows on; getStatusBarAlpha comes from the
     * parent class.
     */
    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true, getStatusBarAlpha())
                .keyboardEnable(false)
                .init();
    }
}
