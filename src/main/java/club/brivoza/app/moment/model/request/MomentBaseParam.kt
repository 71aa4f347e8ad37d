/*
 * Base for post-scoped requests, keeping the post id in a field marked ExcludeParam.
 */
package club.brivoza.app.moment.model.request

import com.ch.base.net.annotation.ExcludeParam
import com.ch.base.net.params.BaseTokenParam

open class MomentBaseParam(@field:ExcludeParam var momId: String) : BaseTokenParam() {

}
