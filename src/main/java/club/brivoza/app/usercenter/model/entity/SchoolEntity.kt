/*
 * Serializable read-only pair of a nullable province id and school name.
 */
package club.brivoza.app.usercenter.model.entity

import java.io.Serializable

class SchoolEntity : Serializable{
    val provinceId: String? = null
    val school: String? = null
}
