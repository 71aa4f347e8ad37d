/*
 * Collects a new pay password in two passes on one grid input and submits it only when both passes
 * match. `onePassword` tracks the phase: null means the first entry is being taken, and non-null
 * means the current input is the confirmation. A match goes to `submitPassword`, which calls
 * `WalletApi`. On success it sets `RESULT_OK`, broadcasts `SET_WALLET_PASSWORD` so
 * `PaySecurityActivity` refreshes its list, and finishes. A mismatch colours the input and offers
 * a reset through `resetPasswordInput`, which the left title button also uses during confirmation.
 */
package club.brivoza.app.wallet.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.wallet.WalletApi
import com.ch.base.LocalBroadcasts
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
 * Sets the pay password, which has to be entered twice.
 */
class SetPayPasswordActivity : AppBaseActivity(), GridPasswordView.OnPasswordChangedListener {

    companion object {

        /**
         * Started for a result. `submitPassword` sets `RESULT_OK` on success, and the caller's
         * request code comes back with it.
         */
        fun start(activity: Activity, requestCode: Int) {

            val intent = Intent(activity, SetPayPasswordActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun provideLayoutResId(): Int {

        return R.layout.activity_set_pay_password
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initListener() {
        val passwordGridPasswordView = findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password)
        passwordGridPasswordView.setOnPasswordChangedListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {

        mSDKTitleBar?.setTitle("设置支付密码")
        mSDKTitleBar?.setLeftLabel("取消", null, 0)
    }

    /**
     * Once a first entry is stored, the left button restarts input instead of leaving. It closes
     * the screen only in the first-entry phase.
     */
    override fun onLeftClicked() {
        if (onePassword != null)
            resetPasswordInput()
        else
            super.onLeftClicked()
    }

    /**
     * Null means the first entry has not been taken yet. Both `onInputFinish` and `onLeftClicked`
     * branch on this.
     */
    var onePassword: String? = null
    var confirmPassword: String? = null

    override fun onTextChanged(password: String?) {

    }

    /**
     * Runs when the grid is full. For example, a first entry of 123456 is stored and the grid
     * cleared. A second 123456 matches and is submitted, while 654321 triggers the error colour
     * and a dialog.
     */
    override fun onInputFinish(password: String?) {

        // the first entry is kept, the second one has to match it
        onePassword?.let {
            confirmPassword = password
            if (onePassword == confirmPassword) {
                submitPassword()
            } else {
                findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password).setTextColor(ContextCompat.getColor(activity, R.color.pay_password_error))
                mSDKTitleBar?.setLeftLabel("重新设置", null, 0)

                // The callback ignores which button value it receives and always resets to the
                // first-entry phase.
                DialogUtils.showConfirmDialog(activity, "两次密码不一致，请重设", "重新设置", Consumer<EnumConfirmDialogButton> {
                    resetPasswordInput()
                })
            }
        } ?: run {
            findViewById<TextView>(R.id.tv_setPayPassword_tips).setText("请再次输入密码")
            // Clearing the grid after storing the first entry lets the same view take the
            // confirmation.
            onePassword = password
            findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password).clearPassword()
        }
    }


    private fun submitPassword() {

        // An empty confirmation only shows a toast and sends no request.
        if (TextUtils.isEmpty(confirmPassword)) {

            ToastUtils.showShort("密码不能为空")
        } else {

            WalletApi.requests.setPayPassword(confirmPassword!!, object : ApiCallback<CommonResult>() {

                override fun onSuccess(result: CommonResult?) {
                    super.onSuccess(result)

                    ToastUtils.showShort("设置成功")
                    // The result is set before `finish` so the caller receives `RESULT_OK`.
                    setResult(Activity.RESULT_OK)

                    hideProgress()
                    // Lets `PaySecurityActivity` switch its list to the change/forget entries.
                    LocalBroadcasts.sendAction("SET_WALLET_PASSWORD")
                    AppUtils.hideSoftInput(activity, findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password), false)
                    finish()
                }

                override fun onFailed(status: APIStatus?) {
                    super.onFailed(status)

                    if (status != null) {
                        // Both stored passwords are kept on failure, so the screen stays in the
                        // confirmation phase.
                        ToastUtils.showShort(status.message)
                    }
                    hideProgress()
                }
            })
        }
    }

    /**
     * Clears both entered passwords and restarts the input.
     */
    private fun resetPasswordInput() {
        // Clearing both makes the next `onInputFinish` count as a first entry again.
        onePassword = null
        confirmPassword = null
        findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password).setTextColor(findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password).getTextColor())
        // Replaces the repeat-entry prompt with the original tip text from resources.
        findViewById<TextView>(R.id.tv_setPayPassword_tips).setText(resources.getString(R.string.tv_setPayPassword_tips_text))
        findViewById<GridPasswordView>(R.id.gpv_setPayPassword_password).clearPassword()

        // Restores the cancel label that a mismatch replaced.
        mSDKTitleBar?.setLeftLabel("取消", null, 0)
    }
}
