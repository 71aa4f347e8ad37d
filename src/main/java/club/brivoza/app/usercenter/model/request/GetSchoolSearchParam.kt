/*
 * Token-based request parameters holding an integer offset, search words and an integer type.
 */
package club.brivoza.app.usercenter.model.request

import com.ch.base.net.params.BaseTokenParam

class GetSchoolSearchParam(val offset: Int, val words: String, val type: Int) : BaseTokenParam() {
}
