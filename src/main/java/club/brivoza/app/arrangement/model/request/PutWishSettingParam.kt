/*
 * Wish settings request where gender, text and labels are required and the doodle list may be
 * null. Both lists are ArrayList instances held by reference, so later changes to them show
 * through.
 */
package club.brivoza.app.arrangement.model.request

import club.brivoza.app.arrangement.model.entity.WishDoodle
import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam
import java.util.ArrayList

class PutWishSettingParam(
    val targetGender: String,
    val wish: String,
    val wishLabels: ArrayList<String>,
    val wishDoodles: ArrayList<WishDoodle>?
) : BaseTokenParam(), JsonParam
