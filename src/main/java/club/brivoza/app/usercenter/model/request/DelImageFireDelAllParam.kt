/*
 * Token-based request parameters holding a required image message id and an optional target user
 * id.
 */
package club.brivoza.app.usercenter.model.request

import com.ch.base.net.params.BaseTokenParam

class DelImageFireDelAllParam() : BaseTokenParam() {

    /**
     * 被卡中表情的im消息ID
     */
    lateinit var imageId: String

    /**
     * 被卡中用户的id
     */
    var targetUserId: String? = null

    /**
     * Java callers also get a one-argument form with targetUserId left null; after the no-arg
     * constructor alone, reading imageId throws until it is set.
     */
    @JvmOverloads
    constructor(imageId: String, targetUserId: String? = null) : this() {
        this.imageId = imageId;
        this.targetUserId = targetUserId
    }

}
