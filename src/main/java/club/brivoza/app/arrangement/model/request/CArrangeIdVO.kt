/*
 * Token-authenticated JSON request naming an arrangement and session, plus an optional exit
 * reason.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

class CArrangeIdVO(
  val id: String?,
  val sessionId: String?,
  //退出意见
  var exitReason: String?

  ) : BaseTokenParam(), JsonParam
