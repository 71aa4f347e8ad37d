/*
 * Collects a wallet payment password in a dialog-style screen and submits a withdrawal with it.
 * Callers launch it through start, which packs the amount, the balance and an Alipay flag into the
 * intent. initData reads them back and shows both figures divided by 100. When every password cell
 * is filled, onInputFinish sends applyWithdraw and reports the outcome through setResult before
 * finishing: RESULT_OK on success, or RESULT_CANCELED with an intent whose action names the kind
 * of failure.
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
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.jungly.gridpasswordview.GridPasswordView
import java.text.DecimalFormat

/**
 * 提现输入密码页面
 */
class WithdrawInputPasswordActivity : BaseDialogActivity(), View.OnClickListener, GridPasswordView.OnPasswordChangedListener {

    /**
     * Always two decimals, e.g. a money value of 12345 shows as 123.45 after the division by 100.
     */
    var df = DecimalFormat("0.00")

    override fun provideLayoutResId(): Int {
        return R.layout.activity_input_pay_password
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initListener() {
        findViewById<GridPasswordView>(R.id.gpv_inputPayPassword).setOnPasswordChangedListener(this)
        findViewById<FrameLayout>(R.id.frame_dialog_close).setOnClickListener(this)
    }

    override fun onTextChanged(psw: String) {

    }

    /**
     * The progress shown here is hidden in both callbacks, and both finish the screen, so each
     * completed entry is exactly one attempt.
     */
    override fun onInputFinish(psw: String) {
        showProgress()
        WalletApi.requests.applyWithdraw(money, psw, validateAlipay, object : ApiCallback<SWalletDetailVO>() {

            override fun onSuccess(vo: SWalletDetailVO?) {
                super.onSuccess(vo)
                ToastUtils.showShort("提现申请将在48小时内处理")
                hideProgress()
                setResult(RESULT_OK)
                finish()
            }

            override fun onFailed(error: APIStatus?) {
                super.onFailed(error)
                // A null error sets no result and just closes.
                if (error != null) {
                    // The caller tells a wrong password apart by the intent action alone; no
                    // extras are attached.
                    if (error.msgCode.contains("user.wallet.password.error")) {
                        setResult(Activity.RESULT_CANCELED, Intent(PASSWORD_ERROR))
                    } else if (error.msgCode.contains("user.wallet.withdraw.zfb.warn")) {
                        // The server message and the typed password go back under separate keys,
                        // with the action set to ALIPAY_ERROR.
                        val intent = Intent(ALIPAY_ERROR)
                        intent.putExtra(ALIPAY_ERROR, error.message)
                        intent.putExtra(ALIPAY_ERROR_PASSWORD, psw)
                        setResult(Activity.RESULT_CANCELED, intent)
                    } else {
                        // Other failures only toast and set no result, so the caller receives
                        // Android's default RESULT_CANCELED with no data.
                        ToastUtils.showShort(error.message)
                    }
                }
                hideProgress()
                finish()
            }

        })
    }

    /**
     * Kept in the units that initData divides by 100 for display; money stays 0 if the extras are
     * missing, and that 0 is what onInputFinish would submit.
     */
    private var money = 0f
    private var balance = 0f
    private var validateAlipay = true

    override fun initData(savedInstanceState: Bundle?) {
        val intent = intent
        if (intent != null) {
            // Both MONEY and BALANCE must be present; VALIDATE_ALIPAY is optional and defaults to
            // true.
            if (intent.hasExtra("MONEY") && intent.hasExtra("BALANCE")) {
                money = intent.getFloatExtra("MONEY", 0f)
                balance = intent.getFloatExtra("BALANCE", 0f)
                validateAlipay = intent.getBooleanExtra("VALIDATE_ALIPAY", true)
                findViewById<TextView>(R.id.tv_inputPayPassword_payType_money).setText("${df.format(balance / 100f)}元")
                findViewById<TextView>(R.id.tv_inputPayPassword_money).setText("${df.format(money / 100f)}元")
            } else {
                ToastUtils.showShort("参数错误，请重试！")
            }
        } else {
            ToastUtils.showShort("参数错误，请重试！")
        }
    }

    override fun onClick(v: View) {
        // Matches the close frame by view identity.
        if (v == findViewById<FrameLayout>(R.id.frame_dialog_close)) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    companion object {
        const val PASSWORD_ERROR = "PASSWORD_ERROR";
        const val ALIPAY_ERROR = "ALIPAY_ERROR";
        const val ALIPAY_ERROR_PASSWORD = "ALIPAY_ERROR_PASSWORD"

        /**
         * The extra keys must match those read in initData, and the result arrives in the caller's
         * onActivityResult under requestCode.
         */
        fun start(activity: Activity, requestCode: Int, money: Float, balance: Float, validateAlipay: Boolean) {
            val intent = Intent(activity, WithdrawInputPasswordActivity::class.java)
            intent.putExtra("MONEY", money)
            intent.putExtra("BALANCE", balance)
            intent.putExtra("VALIDATE_ALIPAY", validateAlipay)
            activity.startActivityForResult(intent, requestCode)
        }
    }

}
