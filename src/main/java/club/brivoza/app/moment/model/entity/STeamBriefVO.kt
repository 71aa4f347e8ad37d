/*
 * Serializable team summary whose name, icon, introduction and id are read-only outside the class.
 */
package club.brivoza.app.moment.model.entity

import java.io.Serializable

/**
 * 专业组的信息
 *
 */
class STeamBriefVO : Serializable {

    var name: String? = null
        private set

    var icon: String? = null
        private set

    var introduce: String? = null
        private set


    var teamId: String? = null
        private set

}
