/*
 * Serializable holder of score and action titles, a prompt and a nullable PlusRuleActionEntity
 * list.
 */
package club.brivoza.app.usercenter.model.entity

import java.io.Serializable

class PlusRuleEntity : Serializable{
    var scoreTitle: String? = null
    var actionTitle: String? = null
    var prompt: String? = null
    var actions: ArrayList<PlusRuleActionEntity>? = null
}
