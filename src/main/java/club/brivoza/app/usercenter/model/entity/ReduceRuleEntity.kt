/*
 * Serializable holder of a title, a prompt and nullable action strings.
 */
package club.brivoza.app.usercenter.model.entity

import java.io.Serializable

class ReduceRuleEntity : Serializable {
    var title: String? = null
    var prompt: String? = null
    var actions: ArrayList<String>? = null
}
