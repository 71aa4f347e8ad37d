package club.brivoza.app.arrangement.model.entity

import java.io.Serializable

/**
 * An age range in years: the limits of the wish filter (SConfigVO.arrangeAgeLimit) or the one a user chose.
 */
class ArrangeAge : Serializable {
    var min: Int = 0
    var max: Int = 0
}
