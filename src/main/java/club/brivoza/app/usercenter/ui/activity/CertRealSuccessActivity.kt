/*
 * Success page after avatar certification. The title bar gets a right-hand label that tracks a
 * done event and closes the page, while left clicks are overridden to do nothing. The sugar button
 * tracks an event, brings CertCenterActivity to the front with CLEAR_TOP and SINGLE_TOP, and
 * finishes this page.
 */
package club.brivoza.app.usercenter.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker

import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented

class CertRealSuccessActivity : AppBaseActivity() {

    override fun provideLayoutResId(): Int {
        return R.layout.activity_cert_real_success
    }

    override fun initView(bundle: Bundle?) {

    }

    override fun initListener() {
        (findViewById<FrameLayout>(R.id.btn_cert_sugar)).setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(view: View) {
                VdsAgent.onClick(this, view)
                GrowingTracker.newEventBuilder(EventNames.certificationHeadSuccessSg).track2()
                val activity = this@CertRealSuccessActivity
                val bundle = Bundle.EMPTY
                val intent = Intent(activity, CertCenterActivity::class.java)
                if (bundle !== Bundle.EMPTY) {
                    intent.putExtras(bundle)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                activity.startActivity(intent)
                // Finishing here keeps this page from sitting behind the center screen when
                // CLEAR_TOP has nothing to clear.
                finish()
            }
        })
    }

    override fun initData(bundle: Bundle?) {
        mSDKTitleBar.setTitle("头像认证")
        mSDKTitleBar.setLeftLabel(null, null, 0)
        mSDKTitleBar.setRightLabel("完成", null, 1)
        mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"))
    }

    /**
     * Left empty, so a left title bar click has no effect on this page.
     */
    override fun onLeftClicked() {

    }

    /**
     * The tracking event is sent before the page closes.
     */
    override fun onRightClicked() {
        GrowingTracker.newEventBuilder(EventNames.certificationHeadSuccessDone).track2()
        finish()
    }
}
