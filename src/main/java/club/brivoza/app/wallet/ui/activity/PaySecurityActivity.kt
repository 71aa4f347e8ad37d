/*
 * Shows a list of pay-password actions that depends on whether a pay password already exists, and
 * sends each tap to the matching wallet screen. `start()` puts the phone and the flag into the
 * intent, and `initData` reads them back to fill the adapter. That list has either two entries
 * (change, forget) or one (create). `onItemClick` reads each tapped position against the same
 * flag, so the list contents and `hasPassword` must change together. A `SET_WALLET_PASSWORD` local
 * broadcast flips the flag and swaps in the two-entry list without reopening the screen.
 */
package club.brivoza.app.wallet.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.session.captcha.CaptchaHelper
import club.brivoza.app.wallet.WalletRouter
import club.brivoza.app.wallet.ui.adapter.PaySecurityAdapter
import com.chad.library.adapter.base.BaseQuickAdapter

class PaySecurityActivity : AppBaseActivity(), BaseQuickAdapter.OnItemClickListener {


    companion object {

        /**
         * `initData` reads both extras back under these same keys, so renaming a key here alone
         * leaves the list empty or `phone` unset.
         */
        fun start(activity: Activity, phone: String, hasPassword: Boolean) {
            val intent = Intent(activity, PaySecurityActivity::class.java)
            intent.putExtra("HAS_PASSWORD", hasPassword)
            intent.putExtra("PHONE", phone)
            activity.startActivity(intent)
        }
    }

    /**
     * Decides both what the list shows and what each tapped position means in `onItemClick`. It is
     * only changed together with the adapter data.
     */
    private var hasPassword = false
    /**
     * Assigned only when the `PHONE` extra is present. It is read only in the forget-password
     * path, where it is passed on with the captcha code.
     */
    private lateinit var phone: String

    private val adapter = PaySecurityAdapter()

    override fun provideLayoutResId(): Int {

        return R.layout.activity_pay_security
    }

    override fun initView(savedInstanceState: Bundle?) {

        val mRecyclerView = findViewById<RecyclerView>(R.id.recyc_pay_security_content)
        mRecyclerView.layoutManager = LinearLayoutManager(activity)

        // Binds the adapter to the same RecyclerView found above, so the layout manager set there
        // applies.
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyc_pay_security_content))
    }

    override fun initListener() {

        adapter.setOnItemClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {

        val intent = intent
        if (intent != null) {

            if (intent.hasExtra("PHONE")) {
                phone = intent.getStringExtra("PHONE")
            }
            // The list and title are filled only when this extra exists, so without it the list
            // stays empty.
            if (intent.hasExtra("HAS_PASSWORD")) {

                hasPassword = intent.getBooleanExtra("HAS_PASSWORD", false)

                // With a password, position 0 is change and position 1 is forget. Without one, the
                // only entry is create at position 0.
                val data = ArrayList<String>()
                if (hasPassword) {
                    data.add("修改支付密码")
                    data.add("忘记支付密码")
                } else {


                    data.add("创建支付密码")
                }
                adapter.setNewData(data)

                mSDKTitleBar?.setTitle("支付安全")
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

        // Position 0 means change here but create in the else branch, because each branch follows
        // the list built for that flag.
        if (hasPassword) {

            // 0: change the pay password, 1: forgot it (captcha validation first)
            when (position) {
                0 -> {
                    WalletRouter.launcher.openEditPayPassword(activity)
                }
                1 -> {
                    // The progress indicator stays up until the captcha reports `onReady`.
                    showProgress()
                    CaptchaHelper.startValidation(activity, object : CaptchaHelper.CaptchaAdapter() {
                        override fun onReady() {
                            super.onReady()
                            hideProgress()
                        }

                        // The forget-password screen opens with phone and code only when the token
                        // is ok and the code is non-empty; in every other case the tap does
                        // nothing further.
                        override fun onValidateResult(captchaId: String?, code: String?, session: String?, errorMsg: String?, okToken: Boolean) {
                            if (okToken) {
                                super.onValidate(captchaId, code, session)
                                if (!TextUtils.isEmpty(code)) {
                                    WalletRouter.launcher.openForgetPayPassword(activity, phone, code!!)
                                }
                            }
                        }
                    })
                }
            }
        } else {
            // Without a password, any tap is the single create entry. The set screen is opened
            // with a request code.
            WalletRouter.launcher.openSetPayPassword(activity, 111)
        }
    }

    /**
     * Registering this action is what routes it to `onReceiveBroadcast`. `SetPayPasswordActivity`
     * sends it after a successful save.
     */
    override fun provideBroadcastActions(): Array<String>? {

        return arrayOf("SET_WALLET_PASSWORD")
    }

    override fun onReceiveBroadcast(action: String?, broadcastIntent: Intent?) {

        when (action) {
            "SET_WALLET_PASSWORD" -> {
                // Rebuilds the same two-entry list as `initData`'s password branch, so positions
                // in `onItemClick` line up with the flag.
                hasPassword = true
                val data = ArrayList<String>()
                data.add("修改支付密码")
                data.add("忘记支付密码")
                adapter.setNewData(data)
            }
            else -> super.onReceiveBroadcast(action, broadcastIntent)
        }
    }
}
