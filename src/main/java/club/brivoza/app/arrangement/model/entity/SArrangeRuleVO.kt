/*
 * Serializable rule sheet: a title, a list of rule lines, and a confirm text.
 */
package club.brivoza.app.arrangement.model.entity

import java.io.Serializable
import java.util.ArrayList

class SArrangeRuleVO : Serializable {
    var title: String? = null
    var rules: ArrayList<String>? = null
    var confirm: String? = null
}
