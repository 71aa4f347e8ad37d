/*
 * Records how a user engaged with a recommendation: the constructor values are fixed at creation,
 * while the counters and durations below start at zero and can be updated afterwards.
 */
package club.brivoza.app.arrangement.model.request

import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam

class PostWishRecommendRecord(
    //是否点击了feeds的爱心进入详情
    val isLikedRecommend: Boolean,
    val hitCount: Int,
    //原始推荐类型
    val recordType: String,
    //关联推荐的人的wish
    val useWish: Boolean,
    //人字段
    val userId: String?,
    //金鸡的id
    val wishId: String?,
) : BaseTokenParam(), JsonParam{
    //详细面板停留时间　秒
    var duration: Float = 0f
    //照片切换次数
    var changePhotoCount: Int = 0
    //金鸡征友停留时间
    var checkFireTime: Float = 0f
    //爱豆视频看的时间
    var checkVideoTime: Float = 0f
    //命中推送照片次数
    var hitMomentPicCount: Int = 0
    /**
     * Number of times the detail view was entered; starts at 0.
     */
    var inDetailCount: Int = 0
}
