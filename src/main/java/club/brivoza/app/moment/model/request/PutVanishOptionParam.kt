/*
 * Request body sending one option string aimed at a target user id.
 */
package club.brivoza.app.moment.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

class PutVanishOptionParam(val option:String, val targetUserId:String) : BaseTokenParam(), JsonParam
