/*
 * Request body setting whether alias chat is allowed on one post.
 */
package club.brivoza.app.moment.model.request

import com.ch.base.net.params.JsonParam

class CMomentAliasChatVO(var canChat: Boolean, var momentId: String) : MomentBaseParam(momentId), JsonParam
