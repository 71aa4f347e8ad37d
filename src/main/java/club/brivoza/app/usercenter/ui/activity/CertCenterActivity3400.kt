/*
 * Shows the user's certification status screen. On start it ensures config and asks UserModule for
 * the certification record, stores it in certResult, and updateCertViews redraws status labels,
 * buttons, the red dot and the header from it. Taps open the real-person screen for a result
 * (REQ_CODE), open the sugar screen, or close the page. A BROADCAST_CERT_CHANGE broadcast reloads
 * the record, and a RESULT_OK return from the real-person screen finishes this activity. The red
 * dot depends on the UserStorage key "SPKeys_SP_REAL_CERT_RED", which onClick writes and
 * updateCertViews reads.
 */
package club.brivoza.app.usercenter.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.common.StatisEvents
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.user.UserBroadcasts
import club.brivoza.app.user.UserActionConstants
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.ui.dialog.UserLimitDialogs
import club.brivoza.app.usercenter.model.result.SCertNewVO
import club.brivoza.app.utils.UserStorage

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.gyf.immersionbar.ImmersionBar

class CertCenterActivity3400 : AppBaseActivity(), View.OnClickListener {

    /**
     * Holds the last record from getCertInfo and is replaced on each successful reload. It stays
     * null until the first success; while null, updateCertViews draws nothing and the sugar button
     * skips the real-cert prompt.
     */
    internal var certResult: SCertNewVO? = null

    override fun provideLayoutResId(): Int {
        return R.layout.activity_cert_center3400
    }

    override fun initView(bundle: Bundle?) {

    }

    /**
     * The three certification buttons and back all share this activity as listener, and onClick
     * tells them apart by view id.
     */
    override fun initListener() {
        (findViewById<View>(R.id.btn_cert_real) as ConstraintLayout).setOnClickListener(this)
        (findViewById<View>(R.id.btn_cert_sugar) as ConstraintLayout).setOnClickListener(this)
        (findViewById<View>(R.id.btn_cert_real_update) as ConstraintLayout).setOnClickListener(this)
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
    }

    override fun initData(bundle: Bundle?) {
        ConfigComponent.getConfigController().ensureConfig()

        loadCertResult()
    }

    private fun loadCertResult() {
        // The progress shown here is hidden again in onFinish.
        showProgress()
        UserModule.sharedController().getCertInfo(object : ApiCallback<SCertNewVO>() {
            override fun onSuccess(vo: SCertNewVO) {
                super.onSuccess(vo)
                certResult = vo
                updateCertViews()
            }

            // On failure certResult keeps its previous value and the views are not redrawn; only a
            // toast with the status message is shown.
            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                ToastUtils.showShort(status?.message)
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }

    /**
     * Views are only set here, never reset to a default, so repeated reloads build on whatever the
     * previous call left visible.
     */
    private fun updateCertViews() {
        if (certResult != null) {
            // certs1: -1 needs changes, 0/1 may reapply after a delay, 2 certified, 3 under review
            when (certResult!!.certs1) {
                0 -> {
                    // For example, nextApplyDayCount 3 gives "(3天后可申请)". A count of 0 or less
                    // leaves the label unchanged.
                    if (certResult!!.nextApplyDayCount > 0) {
                        (findViewById<View>(R.id.des_cert_sugar_status) as TextView).text = "(" + certResult?.nextApplyDayCount + "天后可申请)"
                    }
                }
                1 -> {
                    if (certResult!!.nextApplyDayCount > 0) {
                        (findViewById<View>(R.id.des_cert_sugar_status) as TextView).text = "(" + certResult?.nextApplyDayCount + "天后可申请)"
                    }
                }
                // For status 3 the channel picks the label: "rich" gets one text, and every other
                // channel gets the other.
                3 -> if (certResult!!.channel == "rich") {
                    (findViewById<View>(R.id.des_cert_sugar_status) as TextView).text = "(订单确认中)"
                } else {
                    (findViewById<View>(R.id.des_cert_sugar_status) as TextView).text = "(资料审核中)"
                }
                // When fully sugar-certified, items 3 and 4 are unlocked and the header gets the
                // sugar text and icon.
                2 -> {
                    updateCertItemsTwo()
                    (findViewById<View>(R.id.description_cert_center) as TextView).visibility = View.VISIBLE
                    (findViewById<View>(R.id.description_cert_center) as TextView).text = "你已通过SUGAR认证"
                    (findViewById<View>(R.id.icon_cert_center) as ImageView).setImageResource(R.drawable.img_sugarauthentication_past)
                }
                -1 -> (findViewById<View>(R.id.des_cert_sugar_status) as TextView).text = "(资料待修改)"
                else -> {
                }
            }
            // The sugar entry is hidden only for status 2. Every other value, including unknown
            // ones, keeps it visible.
            if (certResult!!.certs1 == 2) {
                (findViewById<View>(R.id.btn_cert_sugar) as ConstraintLayout).visibility = View.GONE
            } else {
                (findViewById<View>(R.id.btn_cert_sugar) as ConstraintLayout).visibility = View.VISIBLE
            }
            // If real cert is missing, the plain real-cert button is shown. The red dot appears
            // only when sugar status is 2 and the key has never been written.
            if (!certResult!!.realCert) {
                (findViewById<View>(R.id.btn_cert_real) as ConstraintLayout).visibility = View.VISIBLE
                if (certResult!!.certs1 == 2 && !UserStorage.contains("SPKeys_SP_REAL_CERT_RED")) {
                    (findViewById<View>(R.id.red_point_real) as ImageView).visibility = View.VISIBLE
                }
            } else {
                // If real cert is done, items 1 and 2 are unlocked and the plain button is swapped
                // for the update button.
                updateCertItemsOne()
                (findViewById<View>(R.id.btn_cert_real) as ConstraintLayout).visibility = View.GONE
                (findViewById<View>(R.id.btn_cert_real_update) as ConstraintLayout).visibility = View.VISIBLE
                (findViewById<View>(R.id.cert_real_update_face_text) as TextView).visibility = View.VISIBLE
                // The real-person header is skipped when sugar status is 2, so the sugar header
                // set above wins. For example, realCert true with certs1 2 keeps the sugar icon.
                if (certResult!!.certs1 != 2) {
                    (findViewById<View>(R.id.description_cert_center) as TextView).visibility = View.VISIBLE
                    (findViewById<View>(R.id.description_cert_center) as TextView).text = "你已通过真人认证"
                    (findViewById<View>(R.id.icon_cert_center) as ImageView).setImageResource(R.drawable.img_personauthentication_past)
                }
            }
        }
    }

    /**
     * Uses the same colours as updateCertItemsTwo, but applied to items 1 and 2, whose lock icons
     * are hidden.
     */
    private fun updateCertItemsOne() {
        val titleColor = ContextCompat.getColor(activity, R.color.sel_btn_1_n)
        val contentColor = ContextCompat.getColor(activity, R.color.cart_center_color1)
        (findViewById<View>(R.id.tvCertTitle1) as TextView).setTextColor(titleColor)
        (findViewById<View>(R.id.tvCertTitle2) as TextView).setTextColor(titleColor)

        (findViewById<View>(R.id.cert_lock_1) as ImageView).visibility = View.GONE
        (findViewById<View>(R.id.tvCertContent1) as TextView).setTextColor(contentColor)

        (findViewById<View>(R.id.cert_lock_2) as ImageView).visibility = View.GONE
        (findViewById<View>(R.id.tvCertContent2) as TextView).setTextColor(contentColor)
    }

    private fun updateCertItemsTwo() {
        val titleColor = ContextCompat.getColor(activity, R.color.sel_btn_1_n)
        val contentColor = ContextCompat.getColor(activity, R.color.cart_center_color1)
        (findViewById<View>(R.id.tvCertTitle3) as TextView).setTextColor(titleColor)
        (findViewById<View>(R.id.tvCertTitle4) as TextView).setTextColor(titleColor)

        (findViewById<View>(R.id.cert_lock_3) as ImageView).visibility = View.GONE
        (findViewById<View>(R.id.cert_lock_4) as ImageView).visibility = View.GONE
        (findViewById<View>(R.id.tvCertContent3) as TextView).setTextColor(contentColor)
        (findViewById<View>(R.id.tvCertContent4) as TextView).setTextColor(contentColor)
    }

    @Instrumented
    override fun onClick(view: View) {
        // Reports the click to GrowingIO before the click is handled.
        VdsAgent.onClick(this, view)
        when (view.id) {
            R.id.btn_cert_real, R.id.btn_cert_real_update -> {
                if (view.id == R.id.btn_cert_real_update) {
                    // Only the update button logs certificationUpdate; both buttons then share the
                    // same navigation.
                    StatisEvents.logEvent(activity, StatisEvents.certificationUpdate)
                }
                // Writing the key dismisses the red dot for good, because updateCertViews checks
                // only whether the key is present.
                UserStorage.put("SPKeys_SP_REAL_CERT_RED", 1)
                (findViewById<View>(R.id.red_point_real) as ImageView).visibility = View.GONE
                val bundle = Bundle.EMPTY
                val intent = Intent(this, CertRealActivity::class.java)
                if (bundle !== Bundle.EMPTY) {
                    intent.putExtras(bundle)
                }
                // CLEAR_TOP together with SINGLE_TOP reuses an existing CertRealActivity in the
                // task instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivityForResult(intent, REQ_CODE)
            }
            R.id.btn_cert_sugar -> {
                // Without real cert, a dialog is shown; only its RIGHT button opens real
                // certification, and cancelling does nothing. If certResult is null, the click
                // goes straight to CertSugarActivity.
                if (certResult != null && !certResult!!.realCert) {
                    UserLimitDialogs.showConfirmDialog(
                            activity, null, "请先完成真人认证（只需5秒）",
                            "真人认证", "取消"
                    ) { confirmDialogButton ->
                        if (confirmDialogButton == EnumConfirmDialogButton.RIGHT) {
                            UserModule.sharedFlow().openCertReal(activity)
                        }
                    }
                } else {
                    startActivity(Intent(activity, CertSugarActivity::class.java))
                }
            }
            R.id.btn_back -> finish()
        }
    }

    override fun provideBroadcastActions(): Array<String?> {
        return arrayOf(UserBroadcasts.BROADCAST_CERT_CHANGE)
    }

    override fun onReceiveBroadcast(action: String, intent: Intent) {
        // The action is compared ignoring case; any match triggers a full reload.
        if (UserBroadcasts.BROADCAST_CERT_CHANGE.equals(intent.action!!, ignoreCase = true)) {
            loadCertResult()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A successful real certification also closes this screen. Any other result leaves it
        // open.
        if (requestCode == REQ_CODE && resultCode == RESULT_OK) {
            finish()
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(activity).statusBarView(com.ch.base.R.id.immersion_status_bar_view).statusBarColor(R.color.sugar_themes_color).init()
    }

    companion object {
        /**
         * This request code is used when starting CertRealActivity and checked in
         * onActivityResult.
         */
        const val REQ_CODE = 20000
    }
}
