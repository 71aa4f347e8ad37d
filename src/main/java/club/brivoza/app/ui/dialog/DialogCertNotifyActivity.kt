/*
 * A dialog-styled activity that shows the result of a certification submission, chosen by the
 * integer passed under CERT_CODE. initData reads the code and then requests the user's
 * certification info. The icon, text and button label are filled in from onFinish of that request,
 * so they show the layout defaults until it completes. Code -2 needs the fetched info to show the
 * waiting days and closes itself without it. Both clickable views simply finish the activity.
 */
package club.brivoza.app.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import club.brivoza.app.R
import club.brivoza.app.ui.activity.BaseDialogActivity
import club.brivoza.app.user.UserModule
import club.brivoza.app.usercenter.model.result.SCertNewVO

import com.ch.base.net.ApiCallback

/**
 * 说明：用于认证信息提交之后结果的提示
 * -2 审核失败 -1 资料不符合要求 2认证成功
 */
class DialogCertNotifyActivity : BaseDialogActivity(), View.OnClickListener {

    /**
     * Defaults to 0 when the extra is missing. Codes other than -2, -1 and 2 leave the layout's
     * default content.
     */
    private var certCode : Int = 0

    override fun provideLayoutResId(): Int {
        return R.layout.dialog_cert_notify
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initListener() {
        findViewById<Button>(R.id.button_dialog_yes).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.frame_dialog_close).setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        certCode = intent.getIntExtra(CERT_CODE, 0)

        // onFinish reads certInfo, which only onSuccess assigns. After a failed request it stays
        // null.
        UserModule.sharedController().getCertInfo(object : ApiCallback<SCertNewVO>() {
            override fun onSuccess(vo: SCertNewVO?) {
                super.onSuccess(vo)
                certInfo = vo
            }

            override fun onFinish() {
                super.onFinish()
                when (certCode) {
                    -2 -> {
                        //失败
                        if (certInfo == null) {
                            finish()
                        } else {
                            findViewById<ImageView>(R.id.iv_dialog_icon).setImageResource(R.drawable.img_identificationfail)
                            findViewById<TextView>(R.id.tv_dialog_content).text = "很遗憾，你的认证没有通过\n你可以${certInfo?.nextApplyDayCount}天后再次提交认证"
                            findViewById<Button>(R.id.button_dialog_yes).text = "查看详情"
                        }
                    }
                    -1 -> {
                        //资料不符合
                        findViewById<ImageView>(R.id.iv_dialog_icon).setImageResource(R.drawable.img_identificationunmatch)
                        findViewById<TextView>(R.id.tv_dialog_content).text = "你提交的资料不符合认证条件，\n请修改后重新提交"
                        findViewById<Button>(R.id.button_dialog_yes).text = "查看详情"
                    }
                    2 -> {
                        //成功
                        findViewById<ImageView>(R.id.iv_dialog_icon).setImageResource(R.drawable.img_identificationsuccess)
                        findViewById<TextView>(R.id.tv_dialog_content).text = "你的认证审核已经通过！\n你已解锁SUGAR的最高权限"
                        findViewById<Button>(R.id.button_dialog_yes).text = "我知道了"

                    }
                }
            }
        })

    }

    /**
     * Stays null until the certification request succeeds.
     */
    private var certInfo : SCertNewVO? = null

    override fun onClick(v: View) {
        when (v) {
            // Views are matched by identity against the same findViewById lookups made in
            // initListener.
            findViewById<Button>(R.id.button_dialog_yes) -> {
                // Every branch ends in finish(), whatever certInfo holds.
                when (certCode) {
                    -1, -2 -> {
                        if (certInfo == null) {
                            finish()
                        } else {
                            finish()
                        }
                    }
                    else -> {
                        finish()
                    }
                }
            }
            findViewById<FrameLayout>(R.id.frame_dialog_close) -> {
                finish()
            }
        }
    }

    companion object {
        /**
         * Intent extra key the caller must set to -2, -1 or 2 for a result to be shown.
         */
        const val CERT_CODE : String = "CERT_CODE"
    }
}
