/*
 * Bundles a wish's text, doodles and labels with publishing options; only targetGender,
 * wishDoodles and wishLabels have defaults, so every other value must be given at construction.
 */
package club.brivoza.app.arrangement.model.request

import club.brivoza.app.arrangement.model.entity.WishDoodle
import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam
import java.util.HashSet

class PostWishRemakeParam(
    //用户性别
    var targetGender: String? = null,
    //使用马甲号
    var useAlias: Boolean,
    //启动时间自动火起来
    var timeFire: Boolean,
    //文本愿望
    var wish: String,
    //图片愿望
    var wishDoodles: List<WishDoodle>? = null,
    //标签愿望
    var wishLabels: List<String>? = null,
    //wish文案是否展示在详情
    val wishInDetail: Boolean,
    val timeFireLimit: Int,
    // 参加活动
    var joinTypes: HashSet<String>) : BaseTokenParam(), JsonParam
