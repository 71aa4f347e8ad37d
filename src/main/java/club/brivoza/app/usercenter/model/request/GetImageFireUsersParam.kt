/*
 * Token-based request parameters pairing an image id with a Long time value.
 */
package club.brivoza.app.usercenter.model.request

import com.ch.base.net.params.BaseTokenParam

class GetImageFireUsersParam(val imageId: String, val time: Long) : BaseTokenParam()
