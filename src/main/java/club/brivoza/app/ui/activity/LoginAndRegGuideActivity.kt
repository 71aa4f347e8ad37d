/*
 * Pre-login guide screen. On setup it saves the running build number and version name to
 * preferences and starts a remote config fetch. If the session is logged in and the stored token
 * is not finished, it forwards to gender setup or home, and it runs an update check in every case.
 * The login button opens OnePassLoadingActivity only when the agreement checkbox is ticked. The
 * Lottie animation starts in onResume and is cancelled in onDestroy.
 */
package club.brivoza.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import club.brivoza.app.R
import club.brivoza.app.club.ClubHost
import club.brivoza.app.club.ui.MainTabActivity
import club.brivoza.app.common.LocationConfig
import club.brivoza.app.common.StatisEvents
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.config.model.entity.SConfigVO
import club.brivoza.app.session.SessionComponent
import club.brivoza.app.session.UserTokenStore
import club.brivoza.app.session.ui.activity.BaseSessionActivity
import club.brivoza.app.session.ui.activity.OnePassLoadingActivity
import club.brivoza.app.user.UserModule
import club.brivoza.app.utils.DebouncedClickListener
import club.brivoza.app.utils.PreferenceUtils
import club.brivoza.app.utils.UpdateChecker
import club.brivoza.app.utils.putExtraValue
import com.airbnb.lottie.LottieAnimationView
import com.ch.base.utils.ToastUtils
import com.ch.webview.WebHelper

class LoginAndRegGuideActivity : BaseSessionActivity(), View.OnClickListener {

    /**
     * Assigned in initView and read in onClick, so onClick relies on initView having run first, or
     * this lateinit access throws.
     */
    private lateinit var agreementCheckBox: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSwipeBackEnable(false)
    }

    override fun provideLayoutResId(): Int {
        return R.layout.activity_login_and_reg_guide_new
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Written on every initView, so these keys always hold the version currently running
        // rather than the first one installed.
        PreferenceUtils.putValue("SPKeys_SP_APP_VERSION", LocationConfig.buildNumber)
        PreferenceUtils.putValue("SP_APP_VERSION_NAME", LocationConfig.appVersion)

        agreementCheckBox = mRootView.findViewById(R.id.protocol_cb)

    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.tv_login_and_reg_login).setOnClickListener(this)

        // The two legal links use debounced listeners that open web pages through WebHelper, while
        // the login button goes through this activity's onClick.
        findViewById<TextView>(R.id.link_about).setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                WebHelper.open(
                    getActivity(),
                    "https://site.example/user-agreement.html"
                )
            }
        })
        findViewById<TextView>(R.id.link_secret).setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                WebHelper.open(
                    getActivity(),
                    "https://site.example/privacy-policy.html"
                )

            }

        })

    }

    override fun onResume() {
        super.onResume()
        // The animation is set and restarted on every resume. A repeat count of -1 is Lottie's
        // infinite loop, so it keeps playing until onDestroy cancels it.
        findViewById<LottieAnimationView>(R.id.lav_login).setAnimation("login_lav.json")
        findViewById<LottieAnimationView>(R.id.lav_login).repeatCount = -1
        findViewById<LottieAnimationView>(R.id.lav_login).playAnimation()

    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<LottieAnimationView>(R.id.lav_login).cancelAnimation()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Runs without waiting for a result; the only effect is ConfigReceiver updating
        // MainTabActivity.recommendSwitch later.
        getConfig()

        // Navigation only happens when logged in and the token is not finished: an empty gender
        // goes to gender setup, any other gender goes to home. A finished token, or no login,
        // leaves the user on this screen.
        if (SessionComponent.getSessionManager().isLoggedIn()) {
            val token = UserTokenStore.loadToken()
            if (!token!!.isFinished()) {
                if (TextUtils.isEmpty(token.gender)) {
                    SessionComponent.getNavigator().startGender(getActivity(), false)
                } else {
                    val genderFemale = token.gender.equals("female", ignoreCase = true)
                    ClubHost.currentFlow().startHome(getActivity())
                }
            }
        }

        // Runs on every path, including after starting another screen above.
        UpdateChecker.checkUpdate(getActivity())
    }

    override fun onClick(v: View) {
        // Defaults to false when the key has never been written, so a fresh install counts as not
        // logged in.
        val isLoggedIn = PreferenceUtils.getValue("SPKeys_SP_LOGGED_IN", false) as Boolean
        // The initialLogin event is logged only while that stored flag is false; it does not
        // affect the navigation below.
        if (!isLoggedIn && v == findViewById<View>(R.id.tv_login_and_reg_login)) {
            StatisEvents.logEvent(getActivity(), StatisEvents.initialLogin)
        }
        if (v == findViewById<View>(R.id.tv_login_and_reg_login)) {

            // With the box unchecked nothing is started and a short toast is shown instead.
            if (agreementCheckBox.isChecked) {

                val clsMap = mapOf("isLogin" to true)

                val bundle = Bundle.EMPTY
                val intent = Intent(this, OnePassLoadingActivity::class.java)
                if (bundle != Bundle.EMPTY) {
                    intent.putExtras(bundle)
                }
                clsMap?.entries?.let {
                    for ((key, value) in it) {
                        // Each map entry becomes an intent extra, so the next screen receives
                        // isLogin = true.
                        intent.putExtraValue(key, value)
                    }
                }
                // CLEAR_TOP with SINGLE_TOP means that if OnePassLoadingActivity is already in the
                // task, the activities above it are removed and the existing instance gets the
                // intent via onNewIntent instead of being recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
            } else {
                ToastUtils.showShort("请同意用户协议")
            }

        } else {
            // Any view other than the login button is handed to the base class.
            super.onClick(v)
        }
    }

    fun getConfig() {
        ConfigComponent.getConfigController().fetchConfig(ConfigReceiver())
    }

    /**
     * A nested (not inner) class, so it holds no reference to the activity. Success writes into a
     * static field on MainTabActivity; failure leaves the previous value as it was.
     */
    class ConfigReceiver : club.brivoza.app.config.ResultCallback<SConfigVO> {
        override fun onSuccess(data: SConfigVO) {
            MainTabActivity.recommendSwitch = data.recommendSwitch
        }

        override fun onFailed() {

        }

    }

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, LoginAndRegGuideActivity::class.java)
            activity.startActivity(intent)
        }
    }

}
