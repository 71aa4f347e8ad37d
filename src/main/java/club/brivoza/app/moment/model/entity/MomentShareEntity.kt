/*
 * Serializable share target that holds either a search user or an IM recent contact, with type
 * telling them apart.
 */
package club.brivoza.app.moment.model.entity

import com.netease.nimlib.sdk.msg.model.RecentContact
import java.io.Serializable

open class MomentShareEntity : Serializable {

    /**
     * Defaults to 0, which matches neither TYPE_SEARCH nor TYPE_IM.
     */
    var type: Int? = 0

    var shareData: Any? = null

    var searchUserInfo: UserBrief? = null

    var imUserInfo: RecentContact? = null

    companion object {

        const val TYPE_SEARCH = 1

        const val TYPE_IM = 2

    }

}
