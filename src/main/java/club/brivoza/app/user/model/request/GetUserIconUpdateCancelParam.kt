/*
 * A token-carrying, serializable request parameter that names a single id.
 */
package club.brivoza.app.user.model.request

import com.ch.base.net.params.BaseTokenParam
import java.io.Serializable

class GetUserIconUpdateCancelParam(val id: String) : BaseTokenParam(), Serializable
