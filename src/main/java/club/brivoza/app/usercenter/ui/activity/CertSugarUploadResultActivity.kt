/*
 * Confirms that certification material was uploaded, titling the screen after the badge passed in
 * the intent. The back key and the title bar's left button are overridden with empty bodies. As a
 * result, the result button, which calls finish, is the only way off this screen.
 */
package club.brivoza.app.usercenter.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.usercenter.model.entity.BadgeEnum

class CertSugarUploadResultActivity : AppBaseActivity() {

    override fun provideLayoutResId(): Int = R.layout.activity_cert_upload_result

    override fun initView(bundle: Bundle?) {
    }

    override fun initListener() {
        findViewById<TextView>(R.id.btn_cert_result).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    override fun initData(bundle: Bundle?) {
        mSDKTitleBar.setRightLabel(null, null, 0)
        // The key must match the one written in start; a missing or non-BadgeEnum extra makes this
        // cast throw.
        val be = intent.getSerializableExtra("BadgeEnum") as BadgeEnum
        setTitleForBadge(be)
    }

    override fun onBackPressed() {}

    override fun onLeftClicked() {}

    private fun setTitleForBadge(be: BadgeEnum) {
        // Badges without a case leave the title bar's title unchanged.
        when (be) {
            BadgeEnum.famousSchool -> mSDKTitleBar.setTitle("名校认证")
            BadgeEnum.richProve -> mSDKTitleBar.setTitle("财富认证")
            BadgeEnum.powerV -> mSDKTitleBar.setTitle("大V认证")
            BadgeEnum.faceReal -> mSDKTitleBar.setTitle("头像认证")
            BadgeEnum.faceValue -> mSDKTitleBar.setTitle("颜值认证")
            else -> {
            }
        }
    }

    companion object {
        fun start(activity: Activity, badge: BadgeEnum) {
            val intent = Intent(activity, CertSugarUploadResultActivity::class.java)
            intent.putExtra("BadgeEnum", badge)
            activity.startActivity(intent)
        }
    }
}
