/*
 * Token-based request parameters pairing a province id string with an integer type.
 */
package club.brivoza.app.usercenter.model.request

import com.ch.base.net.params.BaseTokenParam

class GetSchoolLoadParam (val provinceId: String, val type: Int) : BaseTokenParam()
