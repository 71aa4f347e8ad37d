/*
 * One vote option: its text, current count, a kept earlier count, whether the user voted, and its
 * index.
 */
package club.brivoza.app.moment.model.entity

import com.ch.base.net.annotation.ExcludeSerialized
import java.io.Serializable

class MomentVoteItem : Serializable {

    var desc: String? = null

    var voteNum: Int = 0

    @ExcludeSerialized
    var oldVoteNum: Int = 0

    var isVote: Boolean = false

    var idx: Int? = null

}
