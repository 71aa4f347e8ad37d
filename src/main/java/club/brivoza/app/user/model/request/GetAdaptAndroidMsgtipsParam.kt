/*
 * A token-carrying request parameter that sends one brand string.
 */
package club.brivoza.app.user.model.request

import com.ch.base.net.params.BaseTokenParam

class GetAdaptAndroidMsgtipsParam(val brand: String) : BaseTokenParam()
