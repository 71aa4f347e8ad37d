/*
 * Shows the user's certification badges in a three-column grid. Tapping a badge's child view logs
 * a tracking event, then passes that badge and three flags from the user to CertHelper to start
 * its flow. Loading is chained: onResume, or any of three listed broadcasts, refreshes the user
 * first, and only a successful refresh fetches the badge list. The fetched list replaces both
 * certResult and the adapter data. A result for REQ_CODE with RESULT_OK closes the page.
 */
package club.brivoza.app.usercenter.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.tracking.ParamKeys
import club.brivoza.app.user.UserBroadcasts
import club.brivoza.app.user.UserActionConstants
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.usercenter.CertHelper
import club.brivoza.app.usercenter.model.entity.BadgeEnum
import club.brivoza.app.usercenter.model.entity.BadgeResultEnum
import club.brivoza.app.usercenter.model.result.CertBadgeVO
import club.brivoza.app.usercenter.model.result.ResultBageList
import club.brivoza.app.usercenter.ui.adapter.CertBadgeAdapter
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_cert_center4020.*

class CertCenterActivity : AppBaseActivity(), View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {

    // Created in initView, so it exists before any load callback calls setNewData on it.
    private lateinit var mCertBadgeAdapter: CertBadgeAdapter
    // Assigned only by a successful badge-list load, and the same list is given to the adapter, so
    // a click position indexes the data that is on screen.
    private lateinit var certResult: List<CertBadgeVO>
    // Stays null until the first successful user refresh, and clicks are ignored while it is null.
    private var myUserInfo: BaseUserVO? = null

    /**
     * 获取认证列表后，处理点中事件
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The position must fall inside the list and the user must be loaded. For example,
        // position 3 with three badges does nothing.
        if (certResult.isNotEmpty() && certResult.size > position && myUserInfo != null) {
            // Each of the five known badges maps to its own event name. Any other badge is tracked
            // under an empty name.
            val badgeName = when (certResult[position].badge) {
                BadgeEnum.faceReal -> EventNames.certificationHead
                BadgeEnum.faceValue -> EventNames.certificationFace
                BadgeEnum.richProve -> EventNames.certificationWealth
                BadgeEnum.famousSchool -> EventNames.certificationSchool
                BadgeEnum.powerV -> EventNames.certificationKol
                else -> ""
            }
            GrowingTracker.newEventBuilder(badgeName)
                    .addProperty(ParamKeys.badgeStatus, BadgeResultEnum.getBadgeResultText(certResult[position].result))
                    .track2()

            // The `!!` calls cannot fail here because the guard above checked myUserInfo. The
            // flags come from the freshly refreshed user.
            CertHelper.instance.startCertFlow(this@CertCenterActivity,
                    certResult[position], myUserInfo!!.hasRealCert(),
                    myUserInfo!!.hasSugarPermission(), myUserInfo!!.hasIconCert())
        }
    }

    override fun provideLayoutResId(): Int = R.layout.activity_cert_center4020

    override fun initView(savedInstanceState: Bundle?) {
        GrowingTracker.newEventBuilder(EventNames.pageCertification).track2()
        val gridLayoutManager = GridLayoutManager(this, 3)
        mCertBadgeAdapter = CertBadgeAdapter()
        rv_cert_badge.setHasFixedSize(true)
        rv_cert_badge.layoutManager = gridLayoutManager
        rv_cert_badge.adapter = mCertBadgeAdapter
        rv_cert_badge.isNestedScrollingEnabled = false
        mCertBadgeAdapter.onItemChildClickListener = this
    }

    override fun initListener() {
        btn_back.setOnClickListener(this)
    }

    // Left empty because the data loads in onResume, which runs every time the page comes to the
    // front.
    override fun initData(savedInstanceState: Bundle?) {
    }

    // Shows progress, then on success stores the user and moves on to the badge load, which
    // handles progress from then on. On failure nothing else runs, so this method hides the
    // progress itself.
    private fun loadUserInfo() {
        showProgress()
        UserModule.sharedController().refreshUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(data: BaseUserVO) {
                super.onSuccess(data)
                this@CertCenterActivity.myUserInfo = data
                loadCertBadges()
            }

            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
                ToastUtils.showShort(status.message)
                hideProgress()
            }
        })
    }

    private fun loadCertBadges() {
        showProgress()
        UserModule.sharedController().getBadgeList(object : ApiCallback<ResultBageList>() {
            override fun onSuccess(data: ResultBageList) {
                // The response is itself the badge list, so it is kept and shown without any
                // conversion.
                certResult = data
                mCertBadgeAdapter.setNewData(certResult)
            }

            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
                ToastUtils.showShort(status.message);
            }

            // Hides the progress bar once the call ends, on both the success path and the failure
            // path of this request.
            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_back -> finish()
            else -> {
            }
        }
    }

    // These three actions must match the checks in onReceiveBroadcast, or a registered broadcast
    // will not trigger a reload.
    override fun provideBroadcastActions(): Array<String>? {
        return arrayOf(UserBroadcasts.BROADCAST_CERT_CHANGE, UserActionConstants.BROADCAST_UPDATED_USER_INFO, "Broadcast_MESSAGE_NEW_PUSH")
    }


    override fun onReceiveBroadcast(action: String, intent: Intent) {
        // The intent's action is compared case-insensitively, and any of the three matches reloads
        // the user and then the badges.
        if (UserBroadcasts.BROADCAST_CERT_CHANGE.equals(intent.action!!, ignoreCase = true) ||
                UserActionConstants.BROADCAST_UPDATED_USER_INFO.equals(intent.action!!, ignoreCase = true) ||
                "Broadcast_MESSAGE_NEW_PUSH".equals(intent.action!!, ignoreCase = true)) {
            loadUserInfo()
        }
    }


    override fun onResume() {
        super.onResume()
        // Reloading here means a status change made in the certification flow appears when the
        // user comes back.
        loadUserInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for this request code closes the page. A cancelled result or
        // another code leaves it open.
        if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) //结果成功，关闭页面
            finish()
    }

    companion object {
        //认证请求码
        const val REQ_CODE = 20000
    }

    override fun initImmersionBar() {
        ImmersionBar.with(activity).statusBarView(R.id.immersion_status_bar_view).statusBarColor(R.color.sugar_themes_color).init()
    }
}
