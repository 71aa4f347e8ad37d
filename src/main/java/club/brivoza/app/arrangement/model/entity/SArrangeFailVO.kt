/*
 * Serializable failure info: a reason string and a nearby-people count, default 0.
 */
package club.brivoza.app.arrangement.model.entity

import java.io.Serializable

class SArrangeFailVO : Serializable {
    var reason: String? = null
    var nearbyPeople = 0
}
