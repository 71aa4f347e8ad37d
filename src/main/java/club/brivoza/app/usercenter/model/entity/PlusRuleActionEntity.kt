package club.brivoza.app.usercenter.model.entity

import java.io.Serializable

/**
 * One row of the add-score rules: the action and the score it earns. Either may be missing.
 */
class PlusRuleActionEntity : Serializable {
    var action: String? = null
    var score: String? = null
}
