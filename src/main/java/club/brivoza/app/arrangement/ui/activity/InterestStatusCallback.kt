/*
 * Shows a fixed confirmation toast when an interest-status request succeeds, or the server's
 * status message when it fails, after the base callback's own handling runs.
 */
package club.brivoza.app.arrangement.ui.activity

import club.brivoza.app.user.model.result.InterestStatusResult

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils

class InterestStatusCallback : ApiCallback<InterestStatusResult>() {
    override fun onSuccess(data: InterestStatusResult) {
        super.onSuccess(data)
        ToastUtils.showShort("已感兴趣")
    }

    override fun onFailed(status: APIStatus) {
        super.onFailed(status)
        ToastUtils.showShort(status.message)
    }
}
