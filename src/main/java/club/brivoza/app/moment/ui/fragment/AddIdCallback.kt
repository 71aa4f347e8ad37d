/*
 * Adds the moment's id to the caller's ids list only when the request succeeds; failures leave the
 * list unchanged, and repeated successes add the id again.
 */
package club.brivoza.app.moment.ui.fragment

import club.brivoza.app.moment.model.entity.SMomentItemVO
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult

class AddIdCallback(private val momentItem: SMomentItemVO, private val position: Int,
                    private val selectCount: Int, private val ids: ArrayList<String>): ApiCallback<CommonResult>() {
    override fun onSuccess(result: CommonResult?) {
        super.onSuccess(result)
        ids.add(momentItem.id)
    }
}
