/*
 * Collects the pay password for a wallet purchase on a dialog-style screen and reports the outcome
 * to the caller through the activity result. The caller passes product id, price and balance as
 * extras. Once the grid is filled, the password is checked with the server, and only if that
 * succeeds is the payment request sent with the same password. Success returns RESULT_OK; the
 * cancel paths return RESULT_CANCELED with a CANCEL_CODE extra: 0 for close or back, 1 for price
 * above balance, 2 for a rejected password and 3 for a failed payment.
 */
package club.brivoza.app.wallet.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import club.brivoza.app.R
import club.brivoza.app.ui.activity.BaseDialogActivity
import club.brivoza.app.wallet.WalletApi
import club.brivoza.app.wallet.model.entity.SWalletDetailVO
import club.brivoza.app.wallet.model.entity.SWalletRecordVO
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.jungly.gridpasswordview.GridPasswordView
import java.text.DecimalFormat

/**
 * 钱包支付输入密码页
 */
class WalletPayActivity : BaseDialogActivity(), View.OnClickListener, GridPasswordView.OnPasswordChangedListener {

    companion object Launcher {

        /**
         * money and balance travel as Ints and are divided by 100 for display, so the caller
         * passes them in that raw unit.
         */
        fun start(activity: Activity, requestCode: Int, productId: String, money: Int, balance: Int) {
            val intent = Intent(activity, WalletPayActivity::class.java)
            intent.putExtra("PRODUCT_ID", productId)
            intent.putExtra("MONEY", money)
            intent.putExtra("BALANCE", balance)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private lateinit var productId: String
    private var money = 0
    private var balance = 0

    /**
     * Always shows two decimals: a balance of 1999 displays as 19.99元 and 5 as 0.05元.
     */
    var df = DecimalFormat("0.00")

    override fun provideLayoutResId(): Int {
        return R.layout.activity_input_pay_password
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_pay_title).text = "支付金额"
    }

    override fun initListener() {
        findViewById<GridPasswordView>(R.id.gpv_inputPayPassword)
                .setOnPasswordChangedListener(this)
        findViewById<FrameLayout>(R.id.frame_dialog_close).setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        val intent = intent
        if (intent != null) {
            // All three extras are required. If any is missing, only a toast is shown, productId
            // stays unset and the screen stays open without amounts.
            if (intent.hasExtra("MONEY")
                    && intent.hasExtra("BALANCE")
                    && intent.hasExtra("PRODUCT_ID")) {
                productId = intent.getStringExtra("PRODUCT_ID")
                money = intent.getIntExtra("MONEY", 0)
                balance = intent.getIntExtra("BALANCE", 0)
                val balanceFloat = balance / 100.0f
                findViewById<TextView>(R.id.tv_inputPayPassword_payType_money).text = "${df.format(balanceFloat)}元"
                val moneyFloat = money / 100.0f
                findViewById<TextView>(R.id.tv_inputPayPassword_money).text = "${df.format(moneyFloat)}元"
            } else {
                ToastUtils.showShort("参数错误，请重试！")
            }
        } else {
            ToastUtils.showShort("参数错误，请重试！")
        }
    }

    override fun onClick(v: View) {
        // Views are matched by identity against the close button, which is looked up again on each
        // click.
        when (v) {
        // 关闭
            findViewById<FrameLayout>(R.id.frame_dialog_close) -> {
                setCancelResult(0)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        setCancelResult(0)
        super.onBackPressed()
    }

    override fun onTextChanged(psw: String?) {}

    override fun onInputFinish(psw: String) {
        // Records code 1 as the pending result. The password check still runs, and a later
        // setResult on success or failure replaces it.
        if (money > balance) {
            setCancelResult(1)
        }
        showProgress()
        WalletApi.requests.checkPayPassword(psw, object : ApiCallback<SWalletRecordVO>() {

            // The check's response body is ignored; success alone triggers the payment with the
            // same password.
            override fun onSuccess(records: SWalletRecordVO?) {
                super.onSuccess(records)
                payWithPassword(psw)
            }

            override fun onFailed(apiStatus: APIStatus?) {
                super.onFailed(apiStatus)
                if (apiStatus != null) {
                    ToastUtils.showShort(apiStatus.message)
                }
                hideProgress()
                setCancelResult(2)
                finish()
            }
        })
    }

    private fun setCancelResult(cancelCode: Int) {
        // Each cancelled exit stores its reason in the CANCEL_CODE extra of the result intent.
        setResult(RESULT_CANCELED, Intent().putExtra("CANCEL_CODE", cancelCode))
    }

    private fun payWithPassword(psw: String) {
        WalletApi.requests.payWallet(productId, psw, object : ApiCallback<SWalletDetailVO>() {
            override fun onSuccess(walletDetail: SWalletDetailVO?) {
                super.onSuccess(walletDetail)
                hideProgress()
                setResult(RESULT_OK)
                finish()
            }

            override fun onFailed(apiStatus: APIStatus?) {
                super.onFailed(apiStatus)
                if (apiStatus != null) {
                    ToastUtils.showShort(apiStatus.message)
                }
                setCancelResult(3)
                hideProgress()
                finish()
            }
        })
    }
}
