/*
 * Request body submitting chosen vote option indexes for one post.
 */
package club.brivoza.app.moment.model.request

import com.ch.base.net.params.JsonParam

import java.util.ArrayList

class PostMomentVoteParam(var idxes: ArrayList<Int>, var momentId: String) : MomentBaseParam(momentId), JsonParam
