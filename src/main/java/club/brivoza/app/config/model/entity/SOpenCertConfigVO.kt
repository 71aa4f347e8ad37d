/*
 * A serializable config with a vote limit defaulting to zero and two nullable texts.
 */
package club.brivoza.app.config.model.entity

import java.io.Serializable

class SOpenCertConfigVO : Serializable {
    var voteValidLimit = 0
    var pendingTips: String? = null
    var voteDuration: String? = null
}
