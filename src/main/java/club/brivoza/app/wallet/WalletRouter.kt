/*
 * Gathers wallet screen launches behind one shared WalletLauncher, so callers need not reference
 * the activity classes. Each method passes its arguments unchanged to the target activity's static
 * start. Variants taking a requestCode let the calling activity match the screen's result when it
 * returns.
 */
package club.brivoza.app.wallet

import android.app.Activity

import club.brivoza.app.wallet.model.entity.SWalletDetailVO
import club.brivoza.app.wallet.ui.activity.EditPayPasswordActivity
import club.brivoza.app.wallet.ui.activity.ForgetPayPasswordActivity
import club.brivoza.app.wallet.ui.activity.PaySecurityActivity
import club.brivoza.app.wallet.ui.activity.SetPayPasswordActivity
import club.brivoza.app.wallet.ui.activity.WalletActivity
import club.brivoza.app.wallet.ui.activity.WalletPayActivity
import club.brivoza.app.wallet.ui.activity.WithdrawActivity
import club.brivoza.app.wallet.ui.activity.WithdrawInputPasswordActivity

object WalletRouter {

    /**
     * Single shared instance; it holds no state, so every call simply forwards.
     */
    val launcher = WalletLauncher()

    class WalletLauncher {

        fun openEditPayPassword(activity: Activity) {
            EditPayPasswordActivity.start(activity)
        }

        fun openWallet(activity: Activity, phone: String) {
            WalletActivity.start(activity, phone)
        }

        fun openSetPayPassword(activity: Activity, requestCode: Int) {
            SetPayPasswordActivity.start(activity, requestCode)
        }

        fun openWithdraw(activity: Activity, phone: String, wallet: SWalletDetailVO) {
            WithdrawActivity.start(activity, phone, wallet)
        }

        // Both amounts and the flag are passed as given; nothing here checks moneyShouldGet
        // against moneyCanWithdraw.
        fun openWithdrawInputPassword(activity: Activity, requestCode: Int, moneyShouldGet: Float, moneyCanWithdraw: Float, canWithdraw: Boolean) {
            WithdrawInputPasswordActivity.start(activity, requestCode, moneyShouldGet, moneyCanWithdraw, canWithdraw)
        }

        fun openPaySecurity(activity: Activity, phone: String, hidePhone: Boolean) {
            PaySecurityActivity.start(activity, phone, hidePhone)
        }

        // validate is the captcha result that WalletDialogs obtains before opening this screen.
        fun openForgetPayPassword(activity: Activity, phone: String, validate: String) {
            ForgetPayPasswordActivity.start(activity, phone, validate)
        }

        // Used both by WalletDialogs.openPayPage and by the confirm dialog's RIGHT button; money
        // and balance are passed as Ints without change.
        fun openWalletPay(activity: Activity, requestCode: Int, productId: String, money: Int, balance: Int) {
            WalletPayActivity.start(activity, requestCode, productId, money, balance)
        }

    }
}
