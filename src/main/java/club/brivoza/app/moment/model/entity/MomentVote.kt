/*
 * Serializable vote data: option list, optional minimum and maximum choice counts, two time values
 * and a client-side showing flag.
 */
package club.brivoza.app.moment.model.entity

import com.ch.base.net.annotation.ExcludeSerialized
import com.google.gson.annotations.Expose
import java.io.Serializable

class MomentVote : Serializable {


    var items: ArrayList<MomentVoteItem>? = null

    var minNum: Int? = null

    var maxNum: Int? = null

    var overTime: Long = 0

    var overRestTime: Long = 0

    @Expose
    @ExcludeSerialized
    var showing: Boolean = false



}
