/*
 * Carries one mutable idx value, marked with the ReadOnlyField annotation.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.annotation.ReadOnlyField
import com.ch.base.net.params.BaseTokenParam

class PutWishTagDoodlesSelfParam(
    @ReadOnlyField
    var idx: String
) : BaseTokenParam() {
}
