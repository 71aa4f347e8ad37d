package club.brivoza.app.moment.ui.fragment

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.ToastUtils

class ReportCallback(private val reportConfirm: ReportConfirm): ApiCallback<CommonResult>() {
    override fun onSuccess(result: CommonResult?) {
        super.onSuccess(result)
        ToastUtils.show("感谢你的举报，我们会认真核实情况，维护SUGAR的社交环境。")
    }

    override fun onFailed(status: APIStatus) {
        super.onFailed(status)
        ToastUtils.show(status.message)
    }

    /**
     * Closing the loading dialog lives in onFinish, not in onSuccess or onFailed, which only show toasts.
     */
    override fun onFinish() {
        super.onFinish()
        reportConfirm.commentMenu.fragment.hideLoading()
    }
}
