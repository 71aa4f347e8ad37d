/*
 * Serializable target filters for a wish, all nullable: age, certification, gender and two
 * location levels.
 */
package club.brivoza.app.arrangement.model.entity

import java.io.Serializable

class WishCondition : Serializable {
    var targetAge: ArrangeAge? = null
    var targetCert: String? = null
    var targetGender: String? = null
    var targetLocL1: String? = null
    var targetLocL2: String? = null
}
