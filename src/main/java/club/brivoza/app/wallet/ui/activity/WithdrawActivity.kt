/*
 * Runs the withdrawal screen: it shows the payout account from the wallet passed in the launching
 * intent, takes an amount in yuan, and asks the server for the fee on each edit. Confirming checks
 * the amount against the balance and minimum and then opens the password screen with request code
 * 111. That screen's result comes back through onActivityResult, which may open a wrong-password
 * or suspect-account dialog. Those dialogs can retry, edit the account or submit directly through
 * requestWithdraw. Amounts go to the server in cents, while the field and withdrawMoney hold yuan.
 */
package club.brivoza.app.wallet.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.moment.utils.ClickSpanMovementMethod
import club.brivoza.app.session.captcha.CaptchaHelper
import club.brivoza.app.utils.ConfirmDialog
import club.brivoza.app.wallet.WalletApi
import club.brivoza.app.wallet.WalletDialogs
import club.brivoza.app.wallet.WalletRouter
import club.brivoza.app.wallet.model.entity.SWalletDetailVO
import club.brivoza.app.wallet.model.entity.SWalletWithdrawTipsVO
import club.brivoza.app.wallet.model.entity.WalletAlipay

import com.ch.base.LocalBroadcasts
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.DialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.ch.webview.WebHelper

import io.reactivex.functions.Consumer

import java.io.Serializable
import java.math.BigDecimal

/**
 * 提现
 */
class WithdrawActivity : AppBaseActivity(), View.OnClickListener {
    /**
     * Set only in initData from the "DATA" extra and read by every later step. Its wallet and
     * limitMin are compared against cents, and its walletAlipay is what the labels show and what
     * AlipayEditListener replaces.
     */
    private lateinit var wallet: SWalletDetailVO
    /**
     * The amount in yuan parsed by validateInput. submitWithdraw and the direct-submit button
     * reuse it, so both send the last validated value rather than what the field holds now.
     */
    private var withdrawMoney = 0f
    /**
     * From the "PHONE" extra; passed only to the forgot-password screen.
     */
    private lateinit var phone: String

    override fun provideLayoutResId(): Int {
        return R.layout.activity_withdraw
    }

    /**
     * Nothing to set up here; initListener and initData fill the screen.
     */
    override fun initView(savedInstanceState: Bundle?) {}

    override fun initListener() {
        findViewById<Button>(R.id.btn_withdraw_confirm).setOnClickListener(this)
        findViewById<EditText>(R.id.et_withdraw_money).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            // Each setText below fires this watcher again, and the trimmed text then passes
            // unchanged. For example, "12.345" has its point at 2 and 3 digits after it, so it is
            // cut to subSequence(0, 5) = "12.34" with the cursor moved to the end.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // at most two decimal places, and a leading "." becomes "0."
                if (charSequence.toString().contains(".")) {
                    if (charSequence.length - 1 - charSequence.toString().indexOf(".") > 2) {
                        val sequence = charSequence.toString().subSequence(0,
                                charSequence.toString().indexOf(".") + 2 + 1)
                        findViewById<EditText>(R.id.et_withdraw_money).setText(sequence)
                        findViewById<EditText>(R.id.et_withdraw_money).setSelection(sequence.length)
                    }
                    if (charSequence.toString().indexOf(".") == 0) {
                        findViewById<EditText>(R.id.et_withdraw_money).setText("0.")
                        findViewById<EditText>(R.id.et_withdraw_money).setSelection("0.".length)
                    }
                }
            }

            // An empty field hides the fee row. Otherwise the text is parsed as a double, with a
            // lone "." read as 0.
            override fun afterTextChanged(editable: Editable?) {
                if (TextUtils.isEmpty(editable)) {
                    findViewById<LinearLayout>(R.id.ll_withdraw_real_money).setVisibility(View.GONE)
                } else {
                    val money = if (findViewById<EditText>(R.id.et_withdraw_money).getText().toString() == ".") {
                        0.00
                    } else {
                        findViewById<EditText>(R.id.et_withdraw_money).getText().toString().toDouble()
                    }
                    // Only a positive amount asks for the fee. The amount goes on in cents,
                    // rounded to the nearest cent, e.g. 12.34 becomes 1234. Every edit sends its own
                    // request.
                    if (100 * money > 0) {
                        this@WithdrawActivity.getWalletWithdrawTips(Math.round(money * 100).toInt(), findViewById<TextView>(R.id.tv_withdraw_real_brokerage))
                    } else {
                        findViewById<LinearLayout>(R.id.ll_withdraw_real_money).setVisibility(View.GONE)
                    }
                }
            }
        })
    }

    /**
     * The left label replaces the back caption with a cancel text; the screen cannot proceed
     * without both extras.
     */
    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar?.setTitle("提现")
        mSDKTitleBar?.setLeftLabel("取消", null, 0)

        val intent = intent
        if (intent != null) {
            // Both extras are needed because wallet and phone are lateinit. Without them the
            // screen toasts and closes before anything reads them.
            if (intent.hasExtra("DATA") && intent.hasExtra("PHONE")) {
                phone = intent.getStringExtra("PHONE")
                wallet = intent.getSerializableExtra("DATA") as SWalletDetailVO

                // Either field of walletAlipay may be null, and so may walletAlipay itself, which
                // leaves the label empty.
                findViewById<TextView>(R.id.tv_withdraw_alipay_account).text = wallet.walletAlipay?.account
                findViewById<TextView>(R.id.tv_withdraw_alipay_name).text = wallet.walletAlipay?.name
            } else {
                ToastUtils.showShort("参数错误，请重试")
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  intent: Intent?) {
        when (requestCode) {
            // Code 111 is the one submitWithdraw launches the password screen with. RESULT_OK
            // means the withdrawal went through, so the wallet refresh broadcast is sent and the
            // screen closes.
            111 -> {
                if (resultCode == Activity.RESULT_OK) {
                    LocalBroadcasts.sendAction("Broadcast_UPDATE_WALLET")
                    finish()
                }
                // A cancelled result only matters when it carries an action. PASSWORD_ERROR
                // reopens the retry dialog, and ALIPAY_ERROR passes the server text and the
                // entered password on, so the user can submit without retyping. Any other action,
                // or no intent, leaves the screen as is.
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (intent != null) {
                        when (intent.action) {
                            "PASSWORD_ERROR" -> showPasswordErrorDialog()
                            "ALIPAY_ERROR" -> showAlipayConfirm(intent.getStringExtra("ALIPAY_ERROR"), intent.getStringExtra("ALIPAY_ERROR_PASSWORD"))
                            else -> {
                            }
                        }
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    override fun onClick(view: View) {
        // Only the confirm button is registered with this listener.
        if (view == findViewById<Button>(R.id.btn_withdraw_confirm)) {
            if (validateInput()) {
                submitWithdraw(true)
            }
        }
    }

    /**
     * Checks the field in order: it must not be empty, then the amount in cents must not exceed
     * the balance, then the minimum applies. For example, a balance of 5000 with an entry of 60
     * gives 6000 > 5000, so the user sees "余额不足". As a side effect it stores the parsed amount in
     * withdrawMoney.
     */
    private fun validateInput(): Boolean {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_withdraw_money).text.toString())) {
            ToastUtils.showShort("请输入有效的提现金额")
            return false
        } else {
            withdrawMoney = findViewById<EditText>(R.id.et_withdraw_money).text.toString().toFloat()

            if (withdrawMoney * 100 > (wallet.wallet ?: 0)) {
                ToastUtils.showShort("余额不足")
                return false
            } else {
                val min = wallet.limitMin
                if (min != null) {
                    // limitMin is taken as cents, and the toast shows it in yuan, e.g. 1000
                    // shows "10" and 150 shows "1.5".
                    val limit = min.toInt()
                    if (withdrawMoney * 100 < limit) {
                        ToastUtils.showShort("最少提现" + BigDecimal(limit).movePointLeft(2).stripTrailingZeros().toPlainString() + "元哦")
                        return false
                    }
                } else {
                    if (withdrawMoney <= 0) {
                        ToastUtils.showShort("提现要大于0元哦")
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Hands the password screen the amount and the balance, both in cents as floats. The result
     * returns to onActivityResult under 111. Every call here passes true.
     */
    private fun submitWithdraw(showInput: Boolean) {
        WalletRouter.launcher.openWithdrawInputPassword(activity, 111, withdrawMoney * 100, (wallet.wallet ?: 0).toFloat(), showInput)
    }

    /**
     * money is in cents. Each response, success or failure, writes into the same row and text
     * view, so whichever response is handled last decides what is shown.
     */
    fun getWalletWithdrawTips(money: Int, tv_withdraw_real_brokerage: TextView) {
        WalletApi.requests.getWithdrawTips(money, object : ApiCallback<SWalletWithdrawTipsVO>() {
            override fun onSuccess(withdrawTips: SWalletWithdrawTipsVO?) {
                super.onSuccess(withdrawTips)

                if (withdrawTips != null) {
                    findViewById<LinearLayout>(R.id.ll_withdraw_real_money).setVisibility(View.VISIBLE)

                    // The fixed prefix "扣除手续费后到账" is 8 characters, so the amount text starts at
                    // index 8. The color span covers exactly the amount's string length from
                    // there.
                    val tip = String.format("扣除手续费后到账%s元。为什么要收手续费？", withdrawTips.realMoney / 100)
                    val builder = SpannableStringBuilder(tip)
                    tv_withdraw_real_brokerage.setText(builder)
                    builder.setSpan(ForegroundColorSpan(Color.parseColor("#FFFC6656")), 8, (withdrawTips.realMoney / 100).toString().length + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                    val clickableSpan = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            WebHelper.openUrl(activity, "http://media.app.example/static/withdraw.html")
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = Color.parseColor("#62B6FF")
                            ds.isUnderlineText = false
                        }
                    }

                    // The link span is placed by finding the question phrase in the built text, so
                    // the two literals must stay identical. The text is set again after the spans
                    // are added, and ClickSpanMovementMethod lets taps reach the ClickableSpan.
                    val start = builder.toString().indexOf("为什么要收手续费？")
                    builder.setSpan(clickableSpan, start, start + "为什么要收手续费？".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tv_withdraw_real_brokerage.setText(builder)
                    tv_withdraw_real_brokerage.movementMethod = ClickSpanMovementMethod()

                }
            }

            // A server message replaces the fee text in the same row. A null status or message
            // leaves the row as it was.
            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                if (status != null) {
                    val message = status.message
                    if (message != null) {
                        findViewById<LinearLayout>(R.id.ll_withdraw_real_money).setVisibility(View.VISIBLE)
                        tv_withdraw_real_brokerage.setText(message)
                    }
                }
            }
        })
    }

    /**
     * 密码错误弹窗
     */
    private fun showPasswordErrorDialog() {
        // MIDDLE is the forgot-password choice and RIGHT is retry, while any other button does
        // nothing. Retry runs validateInput again first, because the field may have changed since
        // the last attempt.
        DialogUtils.showConfirmDialog(activity, "支付密码错误，请重试", "忘记密码", "重试", Consumer<EnumConfirmDialogButton> { enumConfirmDialogButton ->
            if (enumConfirmDialogButton != null) {
                when (enumConfirmDialogButton) {
                    EnumConfirmDialogButton.MIDDLE
                    ->//忘记密码,查询验证码id
                    {
                        // The progress indicator stays up until the captcha reports ready. A
                        // successful check with a non-empty challengeId opens the forgot-password
                        // screen for the stored phone.
                        this@WithdrawActivity.showProgress()
                        CaptchaHelper.startValidation(this@WithdrawActivity.activity, object : CaptchaHelper.CaptchaAdapter() {
                            override fun onReady() {
                                super.onReady()
                                this@WithdrawActivity.hideProgress()
                            }

                            override fun onValidateResult(validate: String?, challengeId: String?, gtUserId: String?, message: String?, success: Boolean) {
                                if (success) {
                                    super.onValidate(validate, challengeId, gtUserId)
                                    if (!TextUtils.isEmpty(challengeId)) {
                                        WalletRouter.launcher.openForgetPayPassword(this@WithdrawActivity.activity, phone, challengeId!!)
                                    }
                                } else {
                                    WalletRouter.launcher.openForgetPayPassword(this@WithdrawActivity.activity, phone, challengeId!!)
                                }
                            }
                        })
                    }
                    EnumConfirmDialogButton.RIGHT
                    ->//重试前先合法性校验
                    {
                        if (validateInput()) {
                            submitWithdraw(true)
                        }
                    }
                    else -> {
                    }
                }
            }
        })
    }


    /**
     * 是否修改支付宝信息
     */
    private fun showAlipayConfirm(msg: String?, pass: String) {
        ConfirmDialog.create(activity)
                .setTitleText("支付宝账号疑似无效")
                .setMessage("帐号：" + wallet.walletAlipay?.account + "\n" + "姓名：" + wallet.walletAlipay?.name)
                .setDescription(msg)
                .setConfirmButton("修改支付宝", AlipayEditListener())
                .setCancelButton("确定提交", object : ConfirmDialog.DialogButtonListener {
                    override fun onButtonClick(view: View?, text: String?, dialog: ConfirmDialog?): Boolean {
                        requestWithdraw(withdrawMoney * 100, pass)
                        return true
                    }
                })
                .setCancelTextColor("#5856D6")
                .setCloseButton()
                .show()
    }


    /**
     * money is in cents. On success it toasts, broadcasts the wallet refresh and closes the
     * screen.
     */
    private fun requestWithdraw(money: Float, pass: String) {
        showProgress()
        WalletApi.requests.applyWithdraw(money, pass, false, object : ApiCallback<SWalletDetailVO>() {
            override fun onSuccess(vo: SWalletDetailVO?) {
                super.onSuccess(vo)
                ToastUtils.showShort("提现申请将在48小时内处理")
                LocalBroadcasts.sendAction("Broadcast_UPDATE_WALLET")
                finish()
            }

            override fun onFailed(error: APIStatus?) {
                super.onFailed(error)
                if (error != null) {
                    // Errors are routed by substring of msgCode. A password error reopens the
                    // retry dialog, and the account warning reopens the confirm dialog with the
                    // same password. Either one returns early, so the screen stays open.
                    if (error.msgCode.contains("user.wallet.password.error")) {
                        showPasswordErrorDialog()
                        return
                    } else if (error.msgCode.contains("user.wallet.withdraw.zfb.warn")) {
                        showAlipayConfirm(error.message, pass)
                        return
                    } else {
                        ToastUtils.showShort(error.message)
                    }
                }
                // The screen closes after any failure that shows no dialog.
                finish()
            }

            // Hides the indicator that showProgress raised at the start of requestWithdraw.
            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }

        })

    }


    /**
     * Prefills the input dialog with the current account and name, or empty strings when absent.
     * On confirmation it replaces wallet.walletAlipay with a new object and refreshes both labels.
     * The change exists only in this in-memory wallet; nothing is sent from here.
     */
    private inner class AlipayEditListener : ConfirmDialog.DialogButtonListener {
        override fun onButtonClick(view: View?, text: String?, dialog: ConfirmDialog?): Boolean {
            WalletDialogs.showAccountInputDialog(activity, wallet.walletAlipay?.account
                    ?: "", wallet.walletAlipay?.name ?: "") { yes, account, name ->
                if (yes) {
                    val alipay = WalletAlipay()
                    alipay.account = account
                    alipay.name = name
                    wallet.walletAlipay = alipay
                    findViewById<TextView>(R.id.tv_withdraw_alipay_account).text = wallet.walletAlipay?.account
                    findViewById<TextView>(R.id.tv_withdraw_alipay_name).text = wallet.walletAlipay?.name
                }
            }
            return true
        }
    }

    companion object {
        /**
         * The extra keys "PHONE" and "DATA" must match the ones initData checks. The wallet is
         * passed as a Serializable extra.
         */
        fun start(activity: Activity, phone: String, wallet: SWalletDetailVO) {
            val intent = Intent(activity, WithdrawActivity::class.java)
            intent.putExtra("PHONE", phone)
            intent.putExtra("DATA", wallet as Serializable)
            activity.startActivity(intent)
        }
    }
}
