package club.brivoza.app.arrangement.ui.fragment.my

import club.brivoza.app.arrangement.model.entity.WishDoodle
import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.recommend.model.entity.MomentPicForWishBO
import java.io.Serializable

/**
 * Params for Card
 */
open class WishCardParm(
    // 是否使用系统头像
    var useSystemIcon: Boolean,
    // 头像icon
    var icon: String?,
    // 头像icon的gif
    var iconGif: String?,
    // 头像icon的video
    var iconVideo: String?,
    // 是否使用心愿框
    var useWish: Boolean,
    // 能否查看私照
    var hasViewPermission: Boolean,
    // 查看申请状态
    var applyState: String?,
    // 年龄
    var age: String?,
    // 活跃时间
    var activeTime: String?,
    var useAlias: Boolean,
    // 是否为女性
    var isFemale: Boolean,
    var followCount: String?,
    // 是否热门
    var hot: Boolean,
    // 照片、动态总数
    var photoAndDoodlesCount: Int,
    // 距离
    var distance: String?,
    // 会员名称
    var showName: String,
    // 点赞数
    var momentPraiseCount: Int,
    var gender: String,
    var hasApplyTruth: Boolean,
    // 剩余倒计时
    var wishFireRestTime: Long?,
    // 照片列表
    var photoList: ArrayList<SUserImageVO>?,
    // WISH Card 的动态
    var wishDoodles: ArrayList<WishDoodle>?,
    // 认证状态
    var certMode: String?,
    // User ID
    var userId: String,
    // 上次更新的时间
    var _updateFireDataTime: Long,
    // 动态
    var momentAlbums: List<MomentPicForWishBO>?,
    // 身高
    var height: String?,
    // 体重
    var weight: String?,
    // 常住地
    var activeLocation: String?,
    // 行业
    var career: String?,
    // 大学
    var userSchool: String?,
    // 个人特征
    var labels: ArrayList<String>?
) : Serializable {

    // 是否有照片
    var hasPhoto: Boolean = photoList?.size ?: 0 > 0

}
