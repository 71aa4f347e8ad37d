/*
 * Serializable read-only group of a nullable name and nullable icon string list.
 */
package club.brivoza.app.usercenter.model.entity

import java.io.Serializable

class SystemIconGroup : Serializable{
    val name: String? = null
    val icons: ArrayList<String>? = null
}
