/*
 * Shows a loading label while a one-key phone flow runs, logging in or binding a number depending
 * on the isLogin extra. Both branches give SessionManager a OneKeyCallback: a prefetch or auth
 * failure closes this screen and opens the matching manual screen, a cancellation just closes it,
 * and a success passes the activity on to the next bind step. showNextTime is read from the intent
 * and forwarded unchanged to the binding calls and the manual bind screen.
 */
package club.brivoza.app.session.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import club.brivoza.app.R
import club.brivoza.app.session.SessionComponent
import club.brivoza.app.session.SessionManager

import com.ch.chui.ui.activity.BaseActivity

class OnePassLoadingActivity : BaseActivity() {

    private var loginMode: Boolean = true

    override fun provideLayoutResId(): Int {
        return R.layout.activity_one_pass_loading
    }

    override fun initView(bundle: Bundle?) {

    }

    override fun initListener() {

    }

    override fun initData(bundle: Bundle?) {
        // A missing extra means login mode; showNextTime defaults to false.
        loginMode = intent.getBooleanExtra("isLogin", true)
        val showNextTime = intent.getBooleanExtra("showNextTime", false)
        if (loginMode) {
            findViewById<TextView>(R.id.one_pass_loading_text).text = "登录中…"
            SessionComponent.getSessionManager().quickLogin(
                activity,
                object : SessionManager.OneKeyCallback {
                    override fun onPrefetchFailed() {
                        // The fallback login screen is started after finish, so this loading
                        // screen does not stay behind it.
                        finish()
                        SessionComponent.getNavigator().startLogin(activity)
                    }

                    override fun onAuthSuccess() {
                        // On success the screen stays open while oneKeyBind continues; the cast
                        // requires the activity property to be a BaseActivity.
                        SessionComponent.getSessionManager().oneKeyBind(activity as BaseActivity)
                    }

                    override fun onAuthFailed() {
                        finish()
                        SessionComponent.getNavigator().startLogin(activity)
                    }

                    override fun onAuthCancelled() {
                        finish()
                    }
                }
            )
        } else {
            findViewById<TextView>(R.id.one_pass_loading_text).text = "绑定中…"
            SessionComponent.getSessionManager().startOneKeyBind(
                activity, showNextTime,
                object : SessionManager.OneKeyCallback {
                    override fun onPrefetchFailed() {
                        finish()
                        SessionComponent.getNavigator().startBindMobile(activity, showNextTime)
                    }

                    override fun onAuthSuccess() {
                        // The screen stays open during binding, and only a later finish, such as
                        // the cancelled-result case in onActivityResult, closes it.
                        SessionComponent.getSessionManager().bindPhoneWithToken(
                            activity,
                            showNextTime
                        )
                    }

                    override fun onAuthFailed() {
                        finish()
                        SessionComponent.getNavigator().startBindMobile(activity, showNextTime)
                    }

                    override fun onAuthCancelled() {
                        finish()
                    }
                }
            )
        }
    }

    /**
     * Any other request code, or a non-cancelled result for request 1, leaves the screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled request 1 closes this screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            finish()
        }
    }
}
