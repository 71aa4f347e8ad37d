/*
 * Confirmation page shown after face recognition. initData reads the "update" extra into
 * updateMode. When updateMode is off, it rewrites the title and description and shows the complete
 * button pointing to avatar upload. The complete button tracks an event and opens the avatar
 * picker only when not in update mode, then finishes either way. The cancel button tracks a done
 * event and finishes.
 */
package club.brivoza.app.usercenter.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.club.ClubHost
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker

import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented

class CertFaceSuccessActivity : AppBaseActivity() {

    /**
     * Set once in initData from the "update" extra, defaulting to false, and read when the
     * complete button is clicked.
     */
    private var updateMode: Boolean = false

    override fun provideLayoutResId(): Int {
        return R.layout.activity_cert_real_success_update
    }

    override fun initView(bundle: Bundle?) {

    }

    override fun initListener() {
        (findViewById<TextView>(R.id.btn_cert_complete)).setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(view: View) {
                VdsAgent.onClick(this, view)
                // In update mode the click only closes the page. This page makes the button
                // visible only outside update mode.
                if (!updateMode) {
                    GrowingTracker.newEventBuilder(EventNames.certificationFaceidSuccessUpload).track2()
                    ClubHost.currentFlow().openAvatarPicker(activity)
                }
                finish()
            }
        })

        (findViewById<TextView>(R.id.btn_cert_cancel)).setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(view: View) {
                VdsAgent.onClick(this, view)
                GrowingTracker.newEventBuilder(EventNames.certificationFaceidSuccessDone).track2()
                finish()
            }
        })
    }

    override fun initData(bundle: Bundle?) {
        mSDKTitleBar.setTitle("真人识别")
        mSDKTitleBar.setLeftLabel(null, null, 0)
        updateMode = intent.getBooleanExtra("update", false)
        if (!updateMode) {
            (findViewById<TextView>(R.id.cert_title)).text = "已完成真人识别"
            (findViewById<TextView>(R.id.cert_desc)).text = "现在可以上传头像啦!"
            (findViewById<TextView>(R.id.btn_cert_complete)).text = "上传你的头像，获得头像认证"
            (findViewById<TextView>(R.id.btn_cert_complete)).visibility = View.VISIBLE
        }
    }
}
