/*
 * Token-based request parameters carrying only an integer offset, with no other fields.
 */
package club.brivoza.app.usercenter.model.request

import com.ch.base.net.params.BaseTokenParam

class GetImageSystemImagesParam (val offset :Int) : BaseTokenParam()
