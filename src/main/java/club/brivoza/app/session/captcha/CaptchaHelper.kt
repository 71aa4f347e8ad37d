/*
 * Decides through a server-side device check whether the user must pass a captcha before a phone
 * log-in step, and hands the caller a YunCeng session token either way. Every entry point goes
 * through a one-second throttle into validateDevice. On the first run, validateDevice gets a
 * token, sends it to checkDevice and keeps the result. Later runs reuse the stored result and
 * token. The last call time, retry counter, session and device result live in the companion
 * object, so every caller in the process shares them. Results reach the caller through
 * onValidateResult, where isCaptchaFlow tells whether a captcha ran.
 */
package club.brivoza.app.session.captcha

import android.text.TextUtils
import androidx.core.app.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import club.brivoza.app.AppApplicationLike
import club.brivoza.app.R
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.config.model.result.CheckDeviceResult
import club.brivoza.app.utils.loadAsync
import club.brivoza.app.utils.then
import com.aliyun.security.yunceng.android.sdk.YunCeng
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaConfiguration
import com.netease.nis.captcha.CaptchaListener
import kotlinx.coroutines.delay
import java.net.NetworkInterface
import java.util.Collections

/**
 * Holds no instance state; all behaviour is in the companion object.
 */
class CaptchaHelper {


    /**
     * Base listener for the captcha SDK. onValidateResult is the hook that the helper's own code
     * calls, with isCaptchaFlow true after a captcha and false when the device check let the user
     * through.
     */
    open class CaptchaAdapter : CaptchaListener {
        override fun onReady() {

        }

        /**
         * An empty validate means the captcha was not passed, so only a toast is shown; subclasses
         * that override this skip the toast.
         */
        override fun onValidate(result: String?, validate: String?, message: String?) {
            if (TextUtils.isEmpty(validate)) {
                ToastUtils.showLong("验证失败，请重试")
            }
        }

        override fun onCancel() {

        }

        override fun onClose() {

        }

        override fun onError(s: String) {
            ToastUtils.showLong("加载失败")
        }

        open fun onValidateResult(
            valiResult: String?,
            validate: String?,
            msg: String?,
            token: String?,
            isCaptchaFlow: Boolean
        ) {

        }
    }

    companion object {
        /**
         * Time of the last call that checkThrottle accepted; rejected calls leave it unchanged.
         */
        private var lastCallTime: Long = 0
        /**
         * Counts failed session reads in a row; fetchSessionToken resets it on success or when it
         * gives up.
         */
        private var retryCount = 0
        private var session: String? = null
        /**
         * Stores the last successful checkDevice response, so later validations skip the network
         * call; a failed request leaves it unset.
         */
        private var deviceCheckResult: CheckDeviceResult? = null
        private const val captchaId: String = "YOUR_CAPTCHA_ID"


        fun validatePhone(
            context: ComponentActivity,
            areaCode: String,
            phone: String,
            captchaListener: CaptchaAdapter,

            ) {
            if (checkThrottle()) {
                // Only +86 numbers are checked: they must be 11 characters and start with 1 or 3.
                // Other area codes pass unchecked. A rejected number still used up the throttle
                // window.
                if (areaCode == "+86" && (TextUtils.isEmpty(phone) ||
                            (!phone.startsWith("1") && !phone.startsWith("3")) ||
                            phone.length != 11)
                ) {
                    ToastUtils.showShort("请输入有效的手机号码")
                } else {
                    validateDevice(context, captchaListener, true)
                }
            }

        }

        fun startValidation(context: ComponentActivity, captchaListener: CaptchaAdapter) {
            // When the throttle rejects the call, validateDevice gets false and returns at once.
            validateDevice(context, captchaListener, throttle = checkThrottle())
        }

        /**
         * Runs the device check, and the captcha when the server asks for it, then hands on the device token
         * that the log-in and registration requests carry. A captcha passed without a validate stops here.
         */
        fun verify(context: ComponentActivity, callback: TokenCallback) {
            startValidation(context, object : CaptchaAdapter() {
                override fun onValidateResult(
                    valiResult: String?, validate: String?, msg: String?, token: String?, isCaptchaFlow: Boolean
                ) {
                    // Without a captcha, validate is "" from the no-captcha path, so the empty
                    // check would wrongly stop that pass. super.onValidate only adds the failure
                    // toast.
                    if (isCaptchaFlow) {
                        super.onValidate(valiResult, validate, msg)
                        if (TextUtils.isEmpty(validate)) {
                            return
                        }
                    }
                    token?.let { callback.onToken(it) }
                }
            })
        }


        /**
         * 根据设备检测的结果决定是否弹出图形验证码。
         */
        fun validateDevice(
            context: ComponentActivity,
            captchaListener: CaptchaAdapter,
            throttle: Boolean
        ) {
            if (!throttle) {
                return
            }
            // fetchSessionToken can also count a retry here, and its non-null "undefined" result
            // is enough to take the cached branch.
            if (deviceCheckResult != null && fetchSessionToken() != null) {
                deviceCheckResult?.let {
                    if (it.checkResult) {
                        showCaptchaDialog(context, ForwardingCaptchaAdapter(captchaListener))
                    } else {
                        captchaListener.onValidateResult(
                            "not_need_validate",
                            "",
                            "CheckDeviceResult false",
                            fetchSessionToken(),
                            false
                        )
                    }
                }
            } else {
                // Dropping the stored session makes fetchSessionToken ask YunCeng again instead of
                // returning an old token.
                clearSession()
                getDeviceToken(
                    context, DeviceTokenCallback(
                        context, captchaListener
                    )
                )
            }
        }

        /**
         * Receives the session token, asks the server whether this device needs a captcha, and
         * forwards the same token to the listener.
         */
        private class DeviceTokenCallback(
            private val activity: ComponentActivity,
            private val listener: CaptchaAdapter,
        ) :
            TokenCallback {
            override fun onToken(token: String) {
                ConfigComponent.getConfigController().checkDevice(token, object : ApiCallback<CheckDeviceResult>() {
                    override fun onSuccess(data: CheckDeviceResult?) {
                        handleResult(data)
                    }

                    private fun handleResult(result: CheckDeviceResult?) {
                        // A null response is stored too and falls through to the captcha branch
                        // below, so only an explicit false skips the captcha.
                        deviceCheckResult = result
                        // 如果 result 不为空，并且 checkResult 为 false，则无需验证直接通过
                        if (result?.checkResult == false) {
                            listener.onValidateResult(
                                "not_need_validate",
                                "",
                                "CheckDeviceResult false",
                                token,
                                false
                            )
                        } else {
                            showCaptchaDialog(activity, object : CaptchaAdapter() {
                                override fun onValidate(
                                    result: String?, validate: String?, message: String?
                                ) {
                                    listener.onValidateResult(
                                        result,
                                        validate,
                                        message,
                                        token,
                                        true
                                    )
                                }
                            })
                        }
                    }

                    // A failed check shows the captcha and stores nothing, so the next call runs
                    // the check again.
                    override fun onFailed(status: APIStatus?) {
                        showCaptchaDialog(activity, object : CaptchaAdapter() {
                            override fun onValidate(
                                result: String?, validate: String?, message: String?
                            ) {
                                listener.onValidateResult(
                                    result,
                                    validate,
                                    message,
                                    token,
                                    true
                                )
                            }
                        })
                    }
                })
            }

        }

        /**
         * Reads the token again when the user finishes the captcha, not when the dialog opens; its
         * onValidate replaces the base toast.
         */
        private class ForwardingCaptchaAdapter(private val listener: CaptchaAdapter) :
            CaptchaAdapter() {
            override fun onValidate(result: String?, validate: String?, message: String?) {
                listener.onValidateResult(result, validate, message, fetchSessionToken(), true)
            }
        }

        private fun showCaptchaDialog(
            activity: ComponentActivity,
            listener: CaptchaAdapter
        ) {
            // Builds a new configuration each time, so the listener always belongs to the current
            // call. init must come before validate on the shared Captcha instance.
            val config = CaptchaConfiguration.Builder()
                .captchaId(captchaId)
                .listener(listener)
                .build(activity)
            Captcha.getInstance()
                .init(config)
                .validate()
        }

        private fun clearSession() {
            session = null
        }

        /**
         * Returns the stored session if there is one. Otherwise it asks YunCeng and counts
         * failures. Example: from a count of 0, three failures in a row return null with counts 1,
         * 2 and 3. The fourth returns "undefined" and sets the count back to 0.
         */
        fun fetchSessionToken(): String? {
            if (session != null) {
                return session
            }
            val sessionId = StringBuffer()
            // GetSession fills the buffer; only a 0 return with a non-empty buffer is taken as
            // success.
            return if (YunCeng.GetSession(sessionId) == 0 && sessionId.isNotEmpty()) {
                retryCount = 0
                session = sessionId.toString()
                session
            } else {
                if (retryCount < 3) {
                    retryCount++
                    return null
                } else {
                    retryCount = 0
                    return "undefined"
                }
            }
        }

        /**
         * Calls itself after each wait until fetchSessionToken gives a non-null value. Because of
         * the retry limit, this ends after at most four reads.
         */
        fun getDeviceToken(lifecycleOwner: LifecycleOwner, listener: TokenCallback) {
            fetchSessionToken()?.let {
                listener.onToken(it)
            } ?: run {
                // 初始化后等待 5 秒再重新获取
                loadAsync {
                    initYunCeng()
                    delay(5000)
                }.then {
                    getDeviceToken(lifecycleOwner, listener)
                }
            }
        }

        /**
         * Reads the app key from string resources, so the application context must be ready first.
         */
        fun initYunCeng() {
            val context = AppApplicationLike.getAppContext()
            val appKey = context.resources.getString(R.string.appkey)
            YunCeng.initEx(appKey, "default")
        }

        interface TokenCallback {
            fun onToken(token: String)
        }

        /**
         * Looks for the interface named wlan0 and formats its hardware address. Example: bytes 0A
         * 1B become "0A:1B:", and dropping the last colon gives "0A:1B".
         */
        fun getMacAddress(): String {
            try {
                Collections.list(NetworkInterface.getNetworkInterfaces()).forEach { nif ->
                    if (nif.name.equals("wlan0", ignoreCase = true)) {
                        val macBytes = nif.hardwareAddress
                        val macString = StringBuilder()
                        for (b in macBytes) {
                            macString.append(String.format("%02X:", b))
                        }
                        if (macString.isNotEmpty()) {
                            macString.deleteCharAt(macString.length - 1)
                        }
                        // Non-local return from the inline forEach lambda, so the first wlan0
                        // match ends the whole function.
                        return macString.toString()
                    }
                }
            } catch (ex: Exception) {
            }
            // Returned when no wlan0 interface is found or any exception is thrown.
            return "02:00:00:00:00:00"
        }

        /**
         * Allows a call only if more than 1000 ms have passed since the last allowed one. Example:
         * calls at 0 and 800 ms give true then false; a call at 1001 ms gives true.
         */
        private fun checkThrottle(): Boolean {
            val currentTime = System.currentTimeMillis()
            return if (currentTime - lastCallTime > 1000) {
                lastCallTime = currentTime
                true
            } else {
                false
            }
        }
    }
}
