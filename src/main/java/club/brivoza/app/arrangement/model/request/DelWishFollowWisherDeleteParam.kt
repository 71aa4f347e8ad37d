/*
 * Token-authenticated request parameter carrying one required target user id.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam

class DelWishFollowWisherDeleteParam(

    val targetUserId: String //要删除的愿望被关注用户id


) : BaseTokenParam()
