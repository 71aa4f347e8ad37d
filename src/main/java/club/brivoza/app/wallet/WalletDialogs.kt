/*
 * Entry points that other screens use to start wallet flows. They open wallet screens through
 * WalletRouter and show a confirm dialog whose buttons lead either to payment or, after a captcha,
 * to the forgotten-password screen. They also collect Alipay account details and save them through
 * WalletApi. Each method does nothing when the activity is null. The account dialog reports its
 * outcome through the onSuccess lambda rather than a return value.
 */
package club.brivoza.app.wallet

import android.app.Activity
import android.content.DialogInterface
import android.text.TextUtils

import androidx.core.app.ComponentActivity

import club.brivoza.app.session.captcha.CaptchaHelper
import club.brivoza.app.utils.DialogInputListener
import club.brivoza.app.utils.InputDialogUtils

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.ToastUtils
import com.ch.chui.custom.LoadingHelper
import com.ch.chui.dialog.DialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton

import io.reactivex.functions.Consumer

object WalletDialogs {

    /**
     * 打开钱包界面
     */
    @JvmStatic
    fun openWalletPage(activity: Activity?, phone: String) {
        // A null activity makes this a no-op; the phone is passed on for the wallet screen.
        activity?.let { WalletRouter.launcher.openWallet(it, phone) }
    }

    /**
     * 打开(需要)支付界面
     */
    fun openPayPage(activity: Activity?, requestCode: Int, productId: String, money: Int, balance: Int) {
        activity?.let {
            WalletRouter.launcher.openWalletPay(activity, requestCode, productId, money, balance)
        }
    }

    /**
     * 展示支付确认界面
     */
    fun showPayConfirmDialog(activity: ComponentActivity?, requestCode: Int, phone: String, productId: String, money: Int, balance: Int) {
        activity?.let {
            // RIGHT opens the payment screen with the same arguments, and MIDDLE starts the
            // captcha. Any other button, including null, does nothing.
            DialogUtils.showConfirmDialog(it, "", "", "", Consumer<EnumConfirmDialogButton?> { button ->
                when (button) {
                    EnumConfirmDialogButton.RIGHT -> WalletRouter.launcher.openWalletPay(activity, requestCode, productId, money, balance)
                    EnumConfirmDialogButton.MIDDLE -> {
                        // The loading indicator covers captcha preparation and is dismissed in
                        // onReady.
                        LoadingHelper.getInstance().show(it)

                        CaptchaHelper.startValidation(it, object : CaptchaHelper.CaptchaAdapter() {
                            override fun onReady() {
                                super.onReady()
                                LoadingHelper.getInstance().dismiss(it)
                            }

                            override fun onValidateResult(token: String?, validate: String?, challenge: String?, seccode: String?, isJis: Boolean) {
                                // On the isJis path, the base onValidate runs first and the screen
                                // opens only for a non-empty validate. The other path opens it
                                // directly, asserting validate is non-null.
                                if (isJis) {
                                    super.onValidate(token, validate, challenge)
                                    if (!TextUtils.isEmpty(validate)) {
                                        WalletRouter.launcher.openForgetPayPassword(activity, phone, validate!!)
                                    }
                                } else {
                                    WalletRouter.launcher.openForgetPayPassword(activity, phone, validate!!)
                                }
                            }
                        })

                    }
                    else -> {
                    }
                }
            })
        }
    }

    /**
     * 展示提现账户填写
     */
    fun showAccountInputDialog(activity: Activity?, account: String, name: String, onSuccess: (success: Boolean, account: String, name: String) -> Unit) {
        activity?.let {
            // The existing account and name prefill the two input lines.
            InputDialogUtils.showInputDialog(activity, "", account, name, "支付宝邮箱或手机", "", object : DialogInputListener {
                override fun onInputConfirmed(dialogInterface: DialogInterface, lineOneText: String, lineTwoText: String) {
                    // Blank input, after trimming, is rejected before any request. The lambda gets
                    // false plus the untrimmed text.
                    if (TextUtils.isEmpty(lineOneText.trim())) {
                        ToastUtils.showShort("")
                        onSuccess.invoke(false, lineOneText, lineTwoText)
                        return
                    }

                    if (TextUtils.isEmpty(lineTwoText.trim())) {
                        ToastUtils.showShort("")
                        onSuccess.invoke(false, lineOneText, lineTwoText)
                        return
                    }

                    // Trimmed values are sent to the server, while the lambda still receives the
                    // untrimmed text.
                    WalletApi.requests.setAlipaySetting(lineOneText.trim(), lineTwoText.trim(), object : ApiCallback<CommonResult>() {
                        override fun onSuccess(t: CommonResult?) {
                            super.onSuccess(t)
                            // The dialog closes only on success; on failure it stays open with the
                            // entered text.
                            dialogInterface.cancel()
                            ToastUtils.showShort("")
                            onSuccess.invoke(true, lineOneText, lineTwoText)
                        }

                        override fun onFailed(status: APIStatus?) {
                            super.onFailed(status)
                            // The lambda is told false first; a toast with the server message
                            // follows only when a status is present.
                            onSuccess.invoke(false, lineOneText, lineTwoText)
                            if (status != null) {
                                ToastUtils.showShort(status.message)
                            }
                        }
                    })
                }
            })
        }
    }
}
