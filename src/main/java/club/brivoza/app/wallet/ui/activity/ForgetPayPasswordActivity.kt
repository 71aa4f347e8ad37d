/*
 * Runs the forgot-payment-password flow as one screen whose single grid password input is reused
 * for three steps: the SMS code, the new password, and its confirmation. On entry, `initData`
 * refreshes the user, and `UserInfoCallback` stores the phone and area code and calls
 * `sendValidateCode`. A successful send starts a 60-second countdown on the resend button.
 * `onInputFinish` picks the step from `phoneCode` and `newPassword`: null `phoneCode` means the
 * digits are checked as a code, and `SetPasswordCallback` then stores them. Resending goes through
 * `CaptchaHelper` first, and `ValidateCallback` supplies a fresh `mValidate` before sending again.
 */
package club.brivoza.app.wallet.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.session.captcha.CaptchaHelper
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.wallet.WalletApi
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.DialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.jungly.gridpasswordview.GridPasswordView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_forget_pay_password.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class ForgetPayPasswordActivity : AppBaseActivity(), View.OnClickListener, GridPasswordView.OnPasswordChangedListener {

    /**
     * Assigned only in `UserInfoCallback.onSuccess`, so it stays uninitialized when the intent has
     * no "PHONE" extra; `onClick` checks `isInitialized` before a resend.
     */
    lateinit var areaCode: String
    lateinit var phone: String
    /**
     * Taken first from the intent's "validate" extra, then replaced by each captcha result in
     * `ValidateCallback`; it is sent along with every code request.
     */
    lateinit var mValidate: String
    /**
     * Null while the screen is still on the code step; `SetPasswordCallback` sets it only after
     * the server accepts the code. After that, `onInputFinish` treats input as a password.
     */
    var phoneCode: String? = null
    /**
     * Non-null means the user is on the confirm step; `onLeftClicked` and `resetInputs` use it to
     * step back.
     */
    private var newPassword: String? = null
    private var confirmPassword: String? = null

    private var countDown: Int = 0
    /**
     * Handle of the running countdown; it is disposed here in `onDestroy`, before a new countdown
     * starts, and when the count reaches zero.
     */
    private var actionCountDownDisposable: Disposable? = null

    override fun provideLayoutResId(): Int {
        return R.layout.activity_forget_pay_password
    }

    override fun onDestroy() {
        actionCountDownDisposable?.dispose()
        super.onDestroy()
    }

    override fun initView(bundle: Bundle?) {

    }

    override fun initListener() {
        gpv_setPayPassword_password.setOnPasswordChangedListener(this)
        btn_forgetPayPassword_resend.setOnClickListener(this)
    }

    override fun initData(bundle: Bundle?) {
        mSDKTitleBar?.setTitle("忘记支付密码")
        mSDKTitleBar?.setLeftLabel("取消", null, 0)

        intent?.let {
            mValidate = it.getStringExtra("validate")
            if (it.hasExtra("PHONE")) {
                // The user refresh is what triggers the first code send, so without a "PHONE"
                // extra no code is sent until the user taps resend.
                UserModule.sharedController().refreshUser(UserInfoCallback(it, this))
            }
        }
    }

    override fun onClick(v: View?) {
        if (v === btn_forgetPayPassword_resend) {
            // resend
            if (!::phone.isInitialized || !::areaCode.isInitialized) {
                ToastUtils.showShort("操作异常，请重试")
                return
            }
            showProgress()
            // The progress spinner shown above is hidden by `ValidateCallback.onReady`, or by
            // `sendValidateCode`'s `onFinish` after validation.
            CaptchaHelper.startValidation(activity, ValidateCallback(this))
        }
    }

    override fun onLeftClicked() {
        // On the confirm step the left label has been changed to a reset action, so the tap
        // restarts password entry instead of closing the screen.
        if (newPassword != null) {
            // 重新输入
            resetInputs()
        } else {
            super.onLeftClicked()
        }
    }

    /// GridPasswordView onPasswordChanged
    override fun onTextChanged(s: String?) {
        // 输入每位数字隐藏验证码错误提示
        if (s != null && s.isNotEmpty() && s.length != gpv_setPayPassword_password.getPasswordLength()) {
            gpv_setPayPassword_password.setTextColor(gpv_setPayPassword_password.getTextColor())
            tv_forgetPayPassword_codeError.visibility = View.GONE
        }
    }
    /// GridPasswordView onInputFinish
    override fun onInputFinish(password: String?) {
        if (password != null) {
            // Stage is chosen by state: no `phoneCode` means code check, no `newPassword` means
            // first password entry, otherwise confirmation.
            if (phoneCode == null) {
                showProgress()
                // The digits typed here are the SMS code, not a password; `SetPasswordCallback`
                // keeps them as `phoneCode` only if the check succeeds.
                WalletApi.requests.fetchForgetCheckcode(password, SetPasswordCallback(password, this))
            } else if (newPassword == null) {
                tv_setPayPassword_tips.text = "请再次输入密码"
                newPassword = password
                gpv_setPayPassword_password.clearPassword()
            } else {
                confirmPassword = password
                if (newPassword == confirmPassword) {
                    submitNewPassword()
                } else {
                    gpv_setPayPassword_password.setTextColor(ContextCompat.getColor(activity, R.color.pay_password_error))
                    mSDKTitleBar?.setLeftLabel("重新设置", null, 0)
                    // A null return from `showConfirmDialog` is treated as a failure to show the
                    // dialog, and the generic retry toast appears instead; otherwise pressing its
                    // button runs `resetInputs`.
                    if (DialogUtils.showConfirmDialog(activity, "两次密码不一致，请重设", "重新设置", Consumer<EnumConfirmDialogButton> {
                                resetInputs()
                            }) == null) {
                        ToastUtils.showShort("操作异常，请重试")
                    }
                }
            }
        } else {
            ToastUtils.showShort("操作异常，请重试")
        }
    }

    /**
     * Shared by the initial send and every captcha-validated resend; success dims the button and
     * starts the countdown, failure makes the button clickable again, and `onFinish` hides the
     * progress in either case.
     */
    fun sendValidateCode() {
        WalletApi.requests.sendPayPasswordCode(areaCode, phone, mValidate, object : ApiCallback<CommonResult>() {

            override fun onSuccess(result: CommonResult?) {
                super.onSuccess(result)
                btn_forgetPayPassword_resend.alpha = 0.5f
                startCountDown()
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }

            override fun onFailed(apiStatus: APIStatus?) {
                super.onFailed(apiStatus)
                btn_forgetPayPassword_resend.isClickable = true
                if (apiStatus != null) {
                    ToastUtils.showShort(apiStatus.message)
                }
            }
        })
    }

    private fun submitNewPassword() {
        if (TextUtils.isEmpty(phoneCode) && TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.showShort("密码不能为空")
            return
        }
        WalletApi.requests.resetPayPassword(phoneCode!!, confirmPassword!!, object : ApiCallback<CommonResult>() {

            override fun onSuccess(result: CommonResult?) {
                super.onSuccess(result)
                ToastUtils.showShort("修改密码成功")
                // `RESULT_OK` tells a caller that started this screen for a result that the reset
                // went through.
                setResult(Activity.RESULT_OK)
                hideProgress()
                AppUtils.hideSoftInput(activity, gpv_setPayPassword_password, false)
                finish()
            }

            override fun onFailed(apiStatus: APIStatus?) {
                super.onFailed(apiStatus)
                if (apiStatus != null) {
                    btn_forgetPayPassword_resend.isClickable = true
                    ToastUtils.showShort(apiStatus.message)
                }
                hideProgress()
            }
        })
    }

    /**
     * Returns to the first-password step but keeps `phoneCode`, so the SMS code is not asked for
     * again.
     */
    private fun resetInputs() {
        newPassword = null
        confirmPassword = null
        gpv_setPayPassword_password.setTextColor(gpv_setPayPassword_password.getTextColor())
        tv_setPayPassword_tips.text = "请设置新的支付密码"
        gpv_setPayPassword_password.clearPassword()
        mSDKTitleBar?.setLeftLabel("取消", null, 0)
    }

    /// 开始倒计时
    private fun startCountDown() {
        btn_forgetPayPassword_resend.isClickable = false
        if (actionCountDownDisposable != null)
            actionCountDownDisposable!!.dispose()

        // Ticks every 100 ms starting at once; 60*1000/100+1 = 601 ticks, t = 0..600, covering 0
        // to 60 seconds.
        actionCountDownDisposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                .take(60 * 1000 / 100 + 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(Function<Long, Int> { t ->
                    countDown = Math.round((t * 100 / 1000).toFloat())
                    60 - countDown
                })
                .subscribe(Consumer<Int> { t ->
                    if (t > 0) {
                        btn_forgetPayPassword_resend.text = String.format("重新发送验证码(%s)", t)
                    } else {
                        // 计时到零
                        btn_forgetPayPassword_resend.isClickable = true
                        btn_forgetPayPassword_resend.alpha = 1f
                        btn_forgetPayPassword_resend.text = "重新发送验证码"

                        // The zero value arrives on the final tick, so disposing here only clears
                        // the subscription early.
                        actionCountDownDisposable?.let {
                            it.dispose()
                        }
                    }
                })
    }

    /** ********** 回调 ********** */

    private class SetPasswordCallback(private val phoneCode: String,
                                      private val activity: ForgetPayPasswordActivity) : ApiCallback<CommonResult>() {

        /**
         * Here `phoneCode` is the code just accepted by the server; storing it moves
         * `onInputFinish` to the password steps, and hiding the resend button ends code sending on
         * this screen.
         */
        override fun onSuccess(result: CommonResult?) {
            super.onSuccess(result)
            activity.phoneCode = phoneCode
            activity.tv_setPayPassword_tips.text = "请设置新的支付密码"
            activity.mSDKTitleBar?.setTitle("修改支付密码")
            activity.gpv_setPayPassword_password.clearPassword()
            activity.btn_forgetPayPassword_resend.visibility = View.GONE
        }

        override fun onFailed(apiStatus: APIStatus?) {
            super.onFailed(apiStatus)
            if (apiStatus != null) {
                ToastUtils.showShort(apiStatus.message)
            }
            activity.btn_forgetPayPassword_resend.isClickable = true
            activity.tv_forgetPayPassword_codeError.visibility = View.VISIBLE
            // Marks the rejected code in the error colour and clears it so the user can type the
            // code again; `onTextChanged` removes the error on the next digit.
            activity.gpv_setPayPassword_password.setTextColor(ContextCompat.getColor(activity.activity, R.color.pay_password_error))
            activity.gpv_setPayPassword_password.clearPassword()
        }

        override fun onFinish() {
            super.onFinish()
            activity.hideProgress()
        }
    }

    private class UserInfoCallback(private val intent: Intent, private val activity: ForgetPayPasswordActivity) : ApiCallback<BaseUserVO>() {

        override fun onSuccess(user: BaseUserVO) {
            // Masking needs a phone of at least 11 characters: indexes 0–2 and 9–10 are kept, e.g.
            // "12345678901" shows as "123*****01".
            activity.phone = intent.getStringExtra("PHONE")
            activity.areaCode = user.areaCode
            activity.tv_setPayPassword_tips.text = String.format("我们已将验证码发送到你的手机号码\n%s",
                    activity.phone.substring(0, 3) + "*****" + activity.phone.substring(9, 11))
            // Kept unclickable while the first code is sent; `startCountDown` or a failed send
            // decides when it becomes clickable again.
            activity.btn_forgetPayPassword_resend.isClickable = false

            activity.showProgress()
            activity.sendValidateCode()
        }
    }

    private class ValidateCallback(private val activity: ForgetPayPasswordActivity) : CaptchaHelper.CaptchaAdapter() {

        override fun onReady() {
            super.onReady()
            activity.hideProgress()
        }

        /**
         * When `validated` is true and `validate` is empty, the method returns without sending,
         * and the progress shown by `onClick` stays visible.
         */
        override fun onValidateResult(result: String?, validate: String?, message: String?, extra: String?, validated: Boolean) {
            if (validated) {
                super.onValidate(result, validate, message)

                if (TextUtils.isEmpty(validate)) {
                    return
                }
            }

            activity.mValidate = validate!!

            // View updates are posted to the main dispatcher, while `sendValidateCode` is called
            // directly on the callback's thread.
            GlobalScope.launch(Dispatchers.Main) {
                activity.gpv_setPayPassword_password.setTextColor(activity.gpv_setPayPassword_password.getTextColor())
                activity.tv_forgetPayPassword_codeError.visibility = View.GONE
                activity.showProgress()
            }
            activity.sendValidateCode()
        }
    }

    companion object {

        /**
         * The only extras this screen reads are these two keys, which must match the strings used
         * in `initData` and `UserInfoCallback`.
         */
        fun start(activity: Activity, phone: String, validate: String) {
            val intent = Intent(activity, ForgetPayPasswordActivity::class.java)
            intent.putExtra("PHONE", phone)
            intent.putExtra("validate", validate)
            activity.startActivity(intent)
        }
    }
}
