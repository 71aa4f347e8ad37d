/*
 * A dialog-style screen that shows a title and tips from the intent and offers three choices. The
 * user can open the my-sweet page, recharge, or cancel. Recharging first requests buySweetPre for
 * the given action, then opens the sweet pay flow with that result. The screen closes itself when
 * the update-sweet broadcast arrives, for example after a purchase elsewhere updates the balance.
 */
package club.brivoza.app.common.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import club.brivoza.app.R
import club.brivoza.app.config.model.entity.EnumSweetActions
import club.brivoza.app.pay.model.entity.SBuySweetPreVO
import club.brivoza.app.pay.PayModule
import club.brivoza.app.ui.activity.BaseDialogActivity
import club.brivoza.app.usercenter.UserCenterProvider
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils

class UseAliasDialogActivity : BaseDialogActivity(), View.OnClickListener {

    companion object {
        const val TITLE = "TITLE"
        const val TIPS = "TIPS"
        const val ACTION = "ACTION"
    }

    /**
     * Read from the ACTION extra in initData. It is used both for the pre-purchase request and for
     * the pay flow.
     */
    private lateinit var action: EnumSweetActions


    override fun provideLayoutResId(): Int {
        return R.layout.activity_use_alias_dialog
    }

    override fun initView(bundle: Bundle?) {
    }

    override fun initListener() {
    }

    override fun initData(bundle: Bundle?) {
        // A missing title or tips extra shows as empty text.
        val title = intent.getStringExtra(TITLE) ?: ""
        val tips = intent.getStringExtra(TIPS) ?: ""
        // ACTION is required, because the cast to a non-null type throws when the extra is
        // missing.
        action = intent.getSerializableExtra(ACTION) as EnumSweetActions
        val tvUseAliasDialogTitle = findViewById<TextView>(R.id.tv_use_alias_dialog_title)
        tvUseAliasDialogTitle.text = title
        findViewById<TextView>(R.id.tv_use_alias_dialog_tips).text = tips

        findViewById<TextView>(R.id.tv_use_alias_dialog_my_sweet).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_use_alias_dialog_recharge).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_use_alias_dialog_cancel).setOnClickListener(this)
    }

    /**
     * Only this action is returned to the base class as a broadcast of interest.
     */
    override fun provideBroadcastActions(): Array<String?>? {
        return arrayOf("Broadcast_UPDATE_SWEET")
    }

    /**
     * The update broadcast closes the dialog. Any other action goes to the base class handler.
     */
    override fun onReceiveBroadcast(action: String?, intent: Intent?) {
        when (action) {
            "Broadcast_UPDATE_SWEET" -> {
                this.finish()
            }
            else -> {
                super.onReceiveBroadcast(action, intent)
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == findViewById<TextView>(R.id.tv_use_alias_dialog_my_sweet)) {
            UserCenterProvider.obtainFlow().openMySweet(this.activity)
        } else if (v == findViewById<TextView>(R.id.tv_use_alias_dialog_recharge)) {
            // The progress indicator stays up until the callback's onFinish hides it.
            showProgress()
            PayModule.obtainController().buySweetPre(action, object : ApiCallback<SBuySweetPreVO>() {
                override fun onSuccess(result: SBuySweetPreVO) {
                    super.onSuccess(result)
                    // The pay flow gets the pre-purchase result together with the same action that
                    // started the request.
                    PayModule.obtainFlow().openSweetPay(activity, result, action)
                }

                override fun onFailed(status: APIStatus) {
                    super.onFailed(status)
                    // The server's status message is shown as a short toast.
                    ToastUtils.showShort(status.message)
                }

                override fun onFinish() {
                    super.onFinish()
                    hideProgress()
                }
            })
        } else if (v == findViewById<TextView>(R.id.tv_use_alias_dialog_cancel)) {
            this.finish()
        }
    }
}
