/*
 * Screen for a phone-binding outcome: the int extra "bindType" picks a BindErrorType, which sets
 * the button texts and decides where each button leads. Every click closes the screen. The "next"
 * button only records a timestamp in first-bind mode. The "other" button opens the bind-mobile or
 * change-phone flow, depending on the mode.
 */
package club.brivoza.app.session.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.session.SessionComponent
import club.brivoza.app.utils.PreferenceUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented

class AuthBindedActivity : AppBaseActivity(), View.OnClickListener {
    private var bindErrorType = BindErrorType.FIRST_BIND

    override fun provideLayoutResId(): Int {
        return R.layout.activity_auth_binded

    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initListener() {
        findViewById<TextView>(R.id.auth_binded_next).setOnClickListener(this)
        findViewById<TextView>(R.id.auth_binded_other).setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar.setTitle("绑定手机号码")
        // The extra is used as an ordinal index into values(), not matched against the value
        // field. A missing extra gives 0, which is FIRST_BIND; for example, 2 gives BIND_SELF, and
        // any number outside 0..2 throws.
        bindErrorType = BindErrorType.values()[intent.getIntExtra("bindType", 0)]
        when (bindErrorType) {
            BindErrorType.BIND_OTHER -> {
                findViewById<TextView>(R.id.auth_binded_next).text = "算了"
            }
            BindErrorType.BIND_SELF -> {
                findViewById<TextView>(R.id.auth_binded_description).text = "当前账号已经绑定了这个手机号码"
                findViewById<TextView>(R.id.auth_binded_next).text = "好的"
            }
            BindErrorType.FIRST_BIND-> {
                mSDKTitleBar.setIcons(0, 0, 0)
            }
        }
    }

    @Instrumented
    override fun onClick(v: View?) {
        VdsAgent.onClick(this, v)
        when (v?.id) {
            R.id.auth_binded_next -> {
                // In first-bind mode, skipping stores the current time under the same preference
                // key that AuthCTActivity writes when closed. In the other modes this button only
                // closes the screen.
                if (bindErrorType == BindErrorType.FIRST_BIND) {
                    PreferenceUtils.putValue("SPKeys_SP_BIND_MOBILE_NEXT_TIME", System.currentTimeMillis())
                }
            }
            R.id.auth_binded_other -> {
                when (bindErrorType) {
                    BindErrorType.FIRST_BIND -> {
                        // The boolean passed is true only for first bind; BIND_OTHER passes false.
                        SessionComponent.getNavigator().startBindMobile(getActivity(), true)
                    }
                    BindErrorType.BIND_OTHER -> {
                        SessionComponent.getNavigator().startBindMobile(getActivity(), false)
                    }
                    BindErrorType.BIND_SELF -> {
                        SessionComponent.getNavigator().startChangePhoneForResult(getActivity(), 0)
                    }
                }
            }
        }
        // Runs after every click, whichever view was tapped, so the screen closes even right after
        // it starts another screen for a result.
        finish()
    }

    enum class BindErrorType(var value: Int){
        FIRST_BIND(0),
        BIND_OTHER(1),
        BIND_SELF(2)
    }
}
