/*
 * Request parameter that adds an offset to the token parameter base.
 */
package club.brivoza.app.base.net.params

import com.ch.base.net.params.BaseTokenParam

class BaseOffsetParam(val offset: Int) : BaseTokenParam()
