/*
 * Runs the change-pay-password screen as a three-stage flow on one grid password input. First the
 * current password is checked with the server, then a new password is entered twice, and a
 * matching pair is sent as the update. The active stage is read only from which of the three
 * nullable fields are still null, so each onInputFinish call routes itself by that state. The tip
 * text and the title-bar left label change with each stage. resetPasswordInput rewinds to the
 * first new-password entry.
 */
package club.brivoza.app.wallet.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.widget.TextView

import androidx.core.content.ContextCompat

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R

import club.brivoza.app.wallet.WalletApi
import club.brivoza.app.wallet.model.entity.SWalletRecordVO

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.DialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.jungly.gridpasswordview.GridPasswordView

import io.reactivex.functions.Consumer

/**
 * 修改支付密码
 */
class EditPayPasswordActivity : AppBaseActivity(), GridPasswordView.OnPasswordChangedListener
{
    // Set only after the server accepts the entry; while it is null, every finished entry is sent
    // for verification.
    private var oldPassword: String? = null
    // First entry of the new password; once non-null it marks the confirmation stage and makes the
    // left button rewind instead of close.
    private var onePassword: String? = null
    // Second entry, compared with onePassword and sent as the new password.
    private var confirmPassword: String? = null

    override fun provideLayoutResId(): Int {
        return R.layout.activity_set_pay_password
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initListener() {
        findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password).setOnPasswordChangedListener(this)
        // Initial prompt asks for the password currently in use, matching the first stage.
        findViewById<TextView>(R.id.tv_setPayPassword_tips).text = "请输入正在使用的支付密码"
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar?.setTitle("修改支付密码")
        mSDKTitleBar?.setLeftLabel("取消", null, 0)
    }

    // Once a first new password exists, the left label returns to re-entering it rather than
    // leaving the screen.
    override fun onLeftClicked() {
        if (onePassword != null) {
            resetPasswordInput()
        } else {
            super.onLeftClicked()
        }
    }

    override fun onTextChanged(psw: String?) {
        if (psw != null && psw.isNotEmpty()) {
            if (psw.length != findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password).getPasswordLength()) {
                findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password).setTextColor(findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password).getTextColor())
            }
        }
    }

    override fun onInputFinish(psw: String?) {
        if (psw != null) {
            if (oldPassword == null) {
                // old password input

                showProgress()
                // Progress is hidden in onFinish, so it clears after both success and failure.
                WalletApi.requests.checkPayPassword(psw, object : ApiCallback<SWalletRecordVO>() {

                    override fun onSuccess(vo: SWalletRecordVO?) {
                        super.onSuccess(vo)

                        // Recorded only on success, which moves the next finished entry into the
                        // new-password stage.
                        oldPassword = psw
                        findViewById<TextView>(R.id.tv_setPayPassword_tips).text = "请设置新的支付密码"
                        findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password).clearPassword()
                    }

                    override fun onFailed(status: APIStatus?) {
                        super.onFailed(status)

                        if (status != null) {
                            ToastUtils.showShort(status.message)
                        }

                        // On rejection oldPassword stays null, so the cleared grid is again
                        // treated as a current-password attempt.
                        findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password).setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.pay_password_error
                            )
                        )
                        findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password).clearPassword()
                    }

                    override fun onFinish() {
                        super.onFinish()

                        hideProgress()
                    }
                })
                return
            }

            if (onePassword == null) {
                // first password input

                Handler().postDelayed({
                    findViewById<TextView>(R.id.tv_setPayPassword_tips).text = "请再次输入密码"
                    onePassword = psw
                    findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password).clearPassword()
                }, 200)

                return
            }

            // confirm password
            confirmPassword = psw
            // Matching entries go to the server. Otherwise the grid turns the error colour, the
            // left label becomes a reset action, and the dialog's button clears both new entries.
            if (onePassword == confirmPassword) {
                submitNewPassword()
            } else {
                findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password).setTextColor(ContextCompat.getColor(activity, R.color.pay_password_error))
                mSDKTitleBar?.setLeftLabel("重新设置", null, 0)

                if (DialogUtils.showConfirmDialog(activity, "两次密码不一致，请重设", "重新设置", Consumer<EnumConfirmDialogButton> {
                        resetPasswordInput()
                }) == null) {
                    ToastUtils.showShort("操作异常，请重试")
                }
            }

            return
        }
        // Reached only when the view reports a null password.
        ToastUtils.showShort("操作异常，请重试")
    }

    /**
     * 提交新密码
     */
    private fun submitNewPassword() {
        if (!TextUtils.isEmpty(oldPassword) || !TextUtils.isEmpty(confirmPassword)) {
            // On success the screen sets RESULT_OK, hides the keyboard and closes. On failure the
            // fields are kept, so the next finished entry is again compared with onePassword.
            WalletApi.requests.updatePayPassword(oldPassword!!, confirmPassword!!, object : ApiCallback<CommonResult>() {
                override fun onSuccess(result: CommonResult?) {
                    super.onSuccess(result)

                    ToastUtils.showShort("修改密码成功")
                    setResult(RESULT_OK)

                    hideProgress()
                    AppUtils.hideSoftInput(activity, findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password), false)
                    finish()
                }

                override fun onFailed(status: APIStatus?) {
                    super.onFailed(status)

                    if (status != null) {
                        ToastUtils.showShort(status.message)
                    }

                    hideProgress()
                }
            })
            return
        }

        ToastUtils.showShort("密码不能为空")
    }

    // Keeps oldPassword, so the user restarts at the first new-password entry without verifying
    // the current one again.
    private fun resetPasswordInput() {
        onePassword = null
        confirmPassword = null
        findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password).setTextColor(findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password).getTextColor())
        findViewById<TextView>(R.id.tv_setPayPassword_tips).text = "请设置新的支付密码"
        findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password).clearPassword()
        mSDKTitleBar?.setLeftLabel("取消", null, 0)
    }

    companion object
    {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, EditPayPasswordActivity::class.java))
        }
    }


}
