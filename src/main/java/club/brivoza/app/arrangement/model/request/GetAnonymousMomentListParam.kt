/*
 * Request carrying a time cursor, with the page size fixed at 20.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam

class GetAnonymousMomentListParam(val time: Long) : BaseTokenParam() {
    val size: Int = 20
}
