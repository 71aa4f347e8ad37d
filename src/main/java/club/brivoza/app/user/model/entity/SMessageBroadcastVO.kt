/*
 * Holds four serializable strings, each of which defaults to empty rather than null.
 */
package club.brivoza.app.user.model.entity

import java.io.Serializable

class SMessageBroadcastVO : Serializable {
    var digest = ""
    var h5Url = ""
    var image = ""
    var title = ""

}
