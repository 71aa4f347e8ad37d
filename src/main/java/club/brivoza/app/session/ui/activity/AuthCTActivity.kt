/*
 * Quick-login screen that shows the phone number passed in the intent, with either login or
 * phone-binding wording depending on "isBind". On start it asks the session manager's quick-login
 * helper for a token and keeps a progress indicator up until a callback answers; an error is
 * reported and closes the screen. Confirm forwards the stored operator and token only when the
 * agreement box is ticked. Switching, closing or going back each report a cancellation to the
 * session manager.
 */
package club.brivoza.app.session.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.session.SessionComponent
import club.brivoza.app.utils.PreferenceUtils
import com.ch.base.utils.ToastUtils
import com.ch.webview.WebHelper
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener

class AuthCTActivity : AppBaseActivity(), View.OnClickListener {

    /**
     * Filled with the token from onGetTokenSuccess; stays null until that callback runs.
     */
    private var accessToken: String? = null
    /**
     * Receives the operator argument of onGetTokenSuccess and is passed first to onAuthSuccess.
     */
    private var ydToken: String? = null
    private var isBind = false
    /**
     * Forwarded to startBindMobile when the user switches to binding another number.
     */
    private var showNext = false

    override fun provideLayoutResId(): Int {
        return R.layout.activity_auth
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initListener() {
        findViewById<TextView>(R.id.auth_switch_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.auth_confirm_btn).setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.phone_number).text = intent.getStringExtra("mobile")
        isBind = intent.getBooleanExtra("isBind", false)
        showNext = intent.getBooleanExtra("showNext", false)

        mSDKTitleBar.setIcons(0, R.drawable.ic_closepage, 0)

        val spannableString = SpannableStringBuilder()
        if (isBind) {
            findViewById<ImageView>(R.id.auth_logo).setImageResource(R.drawable.img_phonenumberbinding_illustration_text)
            // Copies the logo's current params, which must be LinearLayout params or the cast
            // throws. It then zeroes the top margin and reassigns the params so the change takes
            // effect.
            val layoutParams = LinearLayout.LayoutParams(findViewById<ImageView>(R.id.auth_logo).layoutParams as LinearLayout.LayoutParams)
            layoutParams.topMargin = 0
            findViewById<ImageView>(R.id.auth_logo).layoutParams = layoutParams
            spannableString.append(resources.getString(R.string.auth_ct_declaration_bind))
            findViewById<TextView>(R.id.auth_confirm_btn).text = "本机号码一键绑定"
            findViewById<TextView>(R.id.auth_switch_btn).text = "绑定其他手机号码"
            mSDKTitleBar.setTitle("绑定手机号码")

        } else {
            mSDKTitleBar.setTitle("登录")
            spannableString.append(resources.getString(R.string.auth_ct_declaration))
        }
        // Characters 5 to 14 of the declaration, in either mode, become a blue, non-underlined
        // link that opens the agreement page. setSpan throws if the appended string is shorter
        // than 15 characters.
        spannableString.setSpan(object : ClickableSpan() {
            @Instrumented
            override fun onClick(widget: View) {
                VdsAgent.onClick(this, widget)
                WebHelper.openUrl(getActivity(), "https://e.189.cn/sdk/agreement/content.do?type=main&appKey=&hidetop=true&returnUrl=")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#007AFF") //设置一下超链接的颜色
                ds.isUnderlineText = false
            }
        }, 5, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val textView = findViewById<TextView>(R.id.auth_declaration)
        textView.text = spannableString
        // LinkMovementMethod lets the ClickableSpan receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()

        // The progress indicator stays until one of the two token callbacks hides it.
        showProgress()
        SessionComponent.getSessionManager().getQuickLogin(this).onePass(object : QuickLoginTokenListener {

            override fun onGetTokenSuccess(operator: String?, token: String?) {
                ydToken = operator
                accessToken = token
                hideProgress()
            }

            // On failure the error goes to the session manager and the screen closes without
            // setting a result.
            override fun onGetTokenError(operator: String?, errormsg: String?) {
                hideProgress()
                SessionComponent.getSessionManager().onQuickLoginError(operator, errormsg)
                finish()
            }
        })
    }

    /**
     * Right title-bar action: records the current time under the same key AuthBindedActivity
     * writes, reports cancellation and closes.
     */
    override fun onRightClicked() {
        PreferenceUtils.putValue("SPKeys_SP_BIND_MOBILE_NEXT_TIME", System.currentTimeMillis())
        SessionComponent.getSessionManager().onLoginCancelled()
        finish()
    }

    /**
     * The left action keeps the base behaviour and then also reports cancellation.
     */
    override fun onLeftClicked() {
        super.onLeftClicked()
        SessionComponent.getSessionManager().onLoginCancelled()
    }

    @Instrumented
    override fun onClick(v: View?) {
        VdsAgent.onClick(this, v)
        when (v?.id) {
            R.id.auth_switch_btn -> {
                // Cancellation is reported before the manual login or bind screen opens, and this
                // screen closes afterwards.
                SessionComponent.getSessionManager().onLoginCancelled()
                if (isBind) {
                    SessionComponent.getNavigator().startBindMobile(getActivity(), showNext)
                } else {
                    SessionComponent.getNavigator().startLogin(getActivity())
                }
                finish()
            }
            R.id.auth_confirm_btn -> {
                // All three conditions must hold. If the token has not arrived yet, the user sees
                // the agree-to-terms toast even with the box ticked.
                if (findViewById<CheckBox>(R.id.is_agree).isChecked && ydToken != null && accessToken != null) {
                    SessionComponent.getSessionManager().onAuthSuccess(ydToken, accessToken)
                    // Only this path sets RESULT_OK, so a caller waiting for a result sees success
                    // only after onAuthSuccess.
                    setResult(RESULT_OK)
                    finish()
                } else {
                    ToastUtils.showShort("请同意服务条款")
                }
            }
        }
    }


}
