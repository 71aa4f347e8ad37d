/*
 * Request for one target user's moments, keyed by user id and time.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam

class GetAnonymousUserMomentParam(val targetId: String, val time: Long) : BaseTokenParam()
