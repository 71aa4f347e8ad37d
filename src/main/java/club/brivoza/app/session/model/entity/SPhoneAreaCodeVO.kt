/*
 * Serializable pair of a country area code and its name, both nullable.
 */
package club.brivoza.app.session.model.entity

import java.io.Serializable

class SPhoneAreaCodeVO : Serializable {
    val areaCode: String? = null             //  国家机区号
    val areaName: String? = null             //  国家机区号名称

}
