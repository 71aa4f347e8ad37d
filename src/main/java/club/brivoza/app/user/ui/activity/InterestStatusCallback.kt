/*
 * Carries one row's interest change from toggleInterest back to the list. A reply with a body
 * writes the server's status into the row. A failure shows the message and writes back the status
 * the row had before the tap. In both cases, that row's position is then redrawn.
 */
package club.brivoza.app.user.ui.activity

import club.brivoza.app.user.model.entity.SInterestItemChatVO
import club.brivoza.app.user.model.result.InterestStatusResult
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter

internal class InterestStatusCallback(private val vo: SInterestItemChatVO, private val adapter: BaseQuickAdapter<*, *>, private val position: Int, private val status: String?) : ApiCallback<InterestStatusResult>() {
    override fun onSuccess(result: InterestStatusResult?) {
        // A success without a body keeps the status set locally at tap time.
        if (result == null) {
            super.onSuccess(result)
            return
        }
        onStatusResult(result)
    }

    fun onStatusResult(data: InterestStatusResult) {
        super.onSuccess(data)
        vo.interestStatus = data.interestStatus
        adapter.notifyItemChanged(position)
    }

    override fun onFailed(status: APIStatus) {
        super.onFailed(status)
        ToastUtils.showShort(status.message)
        // this.status is the constructor value, not the failure's APIStatus parameter.
        vo.interestStatus = this.status
        adapter.notifyItemChanged(position)
    }
}
