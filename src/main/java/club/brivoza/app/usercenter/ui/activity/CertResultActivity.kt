/*
 * Shows the outcome of one certification badge application. The badge type and three flags arrive
 * as intent extras. initData fetches the full badge list, and the entry whose badge matches the
 * requested type drives showResult. showResult fills the icon, title, content and action button
 * according to the badge's channel and result. A progress indicator covers the fetch and is hidden
 * in onFinish after either outcome, and the screen finishes itself when the cert-change broadcast
 * arrives.
 */
package club.brivoza.app.usercenter.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.config.ResultCallback
import club.brivoza.app.config.model.entity.SConfigVO
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.ui.activity.MomentDetailActivity
import club.brivoza.app.user.UserBroadcasts
import club.brivoza.app.user.UserActionConstants
import club.brivoza.app.user.UserModule
import club.brivoza.app.usercenter.CertHelper
import club.brivoza.app.usercenter.model.entity.BadgeChannel
import club.brivoza.app.usercenter.model.entity.BadgeEnum
import club.brivoza.app.usercenter.model.entity.BadgeResultEnum
import club.brivoza.app.usercenter.model.result.CertBadgeVO
import club.brivoza.app.usercenter.model.result.ResultBageList

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.orhanobut.hawk.Hawk

import java.io.Serializable

class CertResultActivity : AppBaseActivity() {

    /**
     * Copied from the intent in initData; the three flags are only used when a face-value badge is
     * resubmitted through CertHelper.
     */
    private var type: BadgeEnum = BadgeEnum.faceReal
    private var haveFaceBadge = false
    private var sugarCertPermission = false
    private var hasIconCert = false
    /**
     * Assigned only when a fetched entry matches type; if none matches, it stays uninitialized and
     * the layout keeps its inflated defaults.
     */
    private lateinit var certResult: CertBadgeVO

    override fun provideLayoutResId(): Int = R.layout.activity_cert_result

    override fun initView(bundle: Bundle?) {
    }

    override fun initListener() {
    }

    override fun initData(bundle: Bundle?) {
        // The cast throws if the type extra is missing or not a BadgeEnum, so launches are
        // expected to go through start; the boolean extras default to false when absent.
        type = intent.getSerializableExtra("type") as BadgeEnum
        haveFaceBadge = intent.getBooleanExtra("isHaveFaceBadge", false)
        sugarCertPermission = intent.getBooleanExtra("sugarCertPermission", false)
        hasIconCert = intent.getBooleanExtra("hasIconCert", false)

        showProgress()
        UserModule.sharedController().getBadgeList(object : ApiCallback<ResultBageList>() {
            override fun onSuccess(data: ResultBageList) {
                // The first entry whose badge equals type wins and the loop stops, so later
                // duplicates are ignored.
                for (vo in data) {
                    if (vo.badge == type) {
                        certResult = vo
                        showResult(certResult, haveFaceBadge, sugarCertPermission, hasIconCert)
                        break
                    }
                }
            }

            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
                ToastUtils.showShort(status.getMessage())
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }

    /**
     * Registering this action makes any certification change close the screen via
     * onReceiveBroadcast.
     */
    override fun provideBroadcastActions(): Array<String> = arrayOf<String>(UserBroadcasts.BROADCAST_CERT_CHANGE)

    override fun onReceiveBroadcast(action: String, intent: Intent) {
        // The action is compared case-insensitively.
        if (UserBroadcasts.BROADCAST_CERT_CHANGE.equals(intent.action!!, ignoreCase = true)) {
            finish()
        }
    }

    /**
     * Branches on channel first, then on result; each branch sets icon, title and content, and
     * then either hides the action button or gives it a label and a click handler.
     */
    private fun showResult(cert: CertBadgeVO, haveFaceBadge: Boolean, sugarCertPermission: Boolean, hasIconCert: Boolean) {
        mSDKTitleBar.setTitle(cert.getTitle())
        when (cert.channel) {
            // While an official review is pending, the button is hidden because no user action
            // applies.
            BadgeChannel.official -> if (cert.result == BadgeResultEnum.pending) {
                findViewById<View>(R.id.btn_cert_result).setVisibility(View.GONE)
                (findViewById<View>(R.id.tv_cert_result_title) as TextView).setText("SUGAR审核中")
                (findViewById<View>(R.id.tv_cert_result_content) as TextView).setText("你的认证资料已提交，SUGAR将在12小时内完成审核，你会收到审核结果的通知消息")
                (findViewById<View>(R.id.img_cert_result_icon) as ImageView)
                    .setImageResource(R.drawable.img_insugaraudit)
            } else {
                // A positive nextDayCount selects the cooldown layout: with 3, the text says the
                // user may resubmit in 3 days and the button is hidden. With 0 or less, the
                // needs-edit layout with the fail reason and a resubmit button is shown instead.
                if (cert.nextDayCount > 0) {
                    (findViewById<View>(R.id.img_cert_result_icon) as ImageView).setImageResource(R.drawable.img_identificationfail)
                    (findViewById<View>(R.id.tv_cert_result_title) as TextView).setText("认证未通过")
                    (findViewById<View>(R.id.tv_cert_result_content) as TextView).setText("很遗憾，你暂时不符合SUGAR" + cert.getTitle() + "的条件，可以在" + cert.nextDayCount + "天后再次提交" + cert.getTitle() + "，建议你可以尝试申请其他SUGAR认证")
                    findViewById<View>(R.id.btn_cert_result).setVisibility(View.GONE)
                } else {
                    (findViewById<View>(R.id.img_cert_result_icon) as ImageView).setImageResource(R.drawable.img_identificationunmatch)
                    (findViewById<View>(R.id.tv_cert_result_title) as TextView).setText("认证资料待修改")
                    (findViewById<View>(R.id.tv_cert_result_content) as TextView).setText("你提交的资料不符合认证条件，请根据以下原因修改后重新提交：")
                    // The fail-reason view is made visible only in the needs-edit layouts.
                    findViewById<View>(R.id.tv_cert_result_failed_reason).setVisibility(View.VISIBLE)
                    (findViewById<View>(R.id.tv_cert_result_failed_reason) as TextView).setText(cert.failReason)
                    (findViewById<View>(R.id.btn_cert_result) as TextView).setText("重新提交认证")
                    findViewById<TextView>(R.id.btn_cert_result).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Face-value badges are routed back through CertHelper with the flags
                            // this screen received; every other badge reopens the upload screen
                            // for that badge.
                            if (cert.badge == BadgeEnum.faceValue) {
                                CertHelper.instance
                                    .dispatchCertBadge(cert, this@CertResultActivity, haveFaceBadge, sugarCertPermission, hasIconCert)
                            } else {
                                CertSugarUploadActivity.Companion.launch(getActivity(), cert.badge)
                            }
                        }
                    })
                }
            }
            BadgeChannel.open -> if (cert.result == BadgeResultEnum.pending) {
                (findViewById<View>(R.id.img_cert_result_icon) as ImageView)
                    .setImageResource(R.drawable.img_inopenaudit)
                (findViewById<View>(R.id.tv_cert_result_title) as TextView).setText("公开审核中")
                // On success, pendingTips replaces the content text; if this callback runs after
                // the cached-config step below, it overwrites the vote text. Failure leaves the
                // content unchanged.
                ConfigComponent.getConfigController().loadConfig(object : club.brivoza.app.config.ResultCallback<SConfigVO?> {
                    override fun onSuccess(sConfigVO: SConfigVO?) {
                        (findViewById<View>(R.id.tv_cert_result_content) as TextView)
                            .setText(sConfigVO?.openCertConfig?.pendingTips)
                    }

                    override fun onFailed() {}
                })
                (findViewById<View>(R.id.btn_cert_result) as TextView).setText("查看投票进度")

                // Reads the cached config from Hawk; when openCertConfig is present, the content
                // shows voteDuration and voteValidLimit, so a limit of 10 reads as needing more
                // than 10 total votes.
                val configVO: SConfigVO? = Hawk.get("SPKeys_SP_CONFIG_3700")

                val config = configVO?.openCertConfig
                if (config != null) {
                    (findViewById<View>(R.id.tv_cert_result_content) as TextView).setText("你已发起投票显摆，将在" + config.voteDuration + "后点票，若赞成数大于反对数（且总票数大于" + config.voteValidLimit + "），则你可以通过认证")
                }

                findViewById<TextView>(R.id.btn_cert_result).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // relationId selects the voting moment that the detail screen opens.
                        MomentDetailActivity.start(getActivity(), cert.relationId, false, false)
                    }
                })
            } else if (cert.result == BadgeResultEnum.fail) {
                (findViewById<View>(R.id.img_cert_result_icon) as ImageView)
                    .setImageResource(R.drawable.img_identificationunmatch)
                (findViewById<View>(R.id.tv_cert_result_title) as TextView).setText("认证资料待修改")
                (findViewById<View>(R.id.tv_cert_result_content) as TextView).setText("你提交的资料不符合认证条件，请根据以下原因修改后重新提交：")
                // A failed open-channel result uses the same needs-edit layout and resubmit
                // routing as the official channel, with no cooldown check.
                findViewById<View>(R.id.tv_cert_result_failed_reason).setVisibility(View.VISIBLE)
                (findViewById<View>(R.id.tv_cert_result_failed_reason) as TextView).setText(cert.failReason)
                (findViewById<View>(R.id.btn_cert_result) as TextView).setText("重新提交认证")
                findViewById<TextView>(R.id.btn_cert_result).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (cert.badge == BadgeEnum.faceValue) {
                            CertHelper.instance
                                .dispatchCertBadge(cert, this@CertResultActivity, haveFaceBadge, sugarCertPermission, hasIconCert)
                        } else {
                            CertSugarUploadActivity.Companion.launch(getActivity(), cert.badge)
                        }
                    }
                })
            } else {
                (findViewById<View>(R.id.img_cert_result_icon) as ImageView).setImageResource(R.drawable.img_identificationfail)
                (findViewById<View>(R.id.tv_cert_result_title) as TextView).setText("认证未通过")
                (findViewById<View>(R.id.tv_cert_result_content) as TextView).setText("很遗憾，你发起的认证投票未有足够的赞成票数，认证未通过，你可以在" + cert.nextDayCount + "天后再次发起认证")
                (findViewById<View>(R.id.btn_cert_result) as TextView).setText("查看投票结果")
                // Any other open-channel result shows the vote-failed text with nextDayCount and
                // lets the user view the finished vote.
                findViewById<TextView>(R.id.btn_cert_result).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        MomentDetailActivity.start(getActivity(), cert.relationId, false, false)
                    }
                })
            }
            // The rich channel ignores result and always shows the order-confirming state with no
            // action button; channels without a case leave the layout untouched.
            BadgeChannel.rich -> {
                findViewById<View>(R.id.btn_cert_result).setVisibility(View.GONE)
                (findViewById<View>(R.id.img_cert_result_icon) as ImageView)
                    .setImageResource(R.drawable.img_fortuneidentification)
                (findViewById<View>(R.id.tv_cert_result_title) as TextView).setText("订单确认中")
                (findViewById<View>(R.id.tv_cert_result_content) as TextView).setText("你已付费认证，系统确认订单后你会立即通过认证（3-5分钟），并为你解锁SUGAR的最高权限")
            }
            else -> {
            }
        }
    }

    companion object {
        /**
         * The extra keys written here must match those read in initData; type is cast to
         * Serializable so that putExtra's Serializable overload is chosen.
         */
        fun start(activity: Activity, type: BadgeEnum, haveFaceBadge: Boolean, sugarCertPermission: Boolean, hasIconCert: Boolean) {
            val intent = Intent(activity, CertResultActivity::class.java)
            intent.putExtra("type", type as Serializable)
            intent.putExtra("isHaveFaceBadge", haveFaceBadge)
            intent.putExtra("sugarCertPermission", sugarCertPermission)
            intent.putExtra("hasIconCert", hasIconCert)
            activity.startActivity(intent)
        }
    }
}
