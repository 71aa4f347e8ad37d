package club.brivoza.app.arrangement

import club.brivoza.app.arrangement.model.entity.SWishItemVO
import club.brivoza.app.arrangement.model.request.GetWishDetailParam
import com.ch.base.net.ApiCallback
import com.ch.base.net.annotation.ApiHeader
import com.ch.base.net.annotation.ApiName
import com.ch.base.net.annotation.ApiPath
import com.ch.base.net.annotation.ApiQuery
import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam
import com.ch.base.net.result.CommonResult

/**
 * 心愿推荐 API 接口
 */
interface WishRecommendApi {

    /**
     * 获取推荐的缘分列表
     */
    @ApiName("/api/wish/recommend")
    fun <P : BaseTokenParam, T : CommonResult> getRecommendedWishes(param: P, netCallback: ApiCallback<T>)

    /**
     * 记录推荐操作
     */
    @ApiHeader("/api/wish/recommend/record")
    fun <P, T : CommonResult> recordRecommend(param: P, netCallback: ApiCallback<T>)
            where P : BaseTokenParam, P : JsonParam

    /**
     * 获取愿望详情
     */
    @ApiName("/api/wish/detail-u/{userId}")
    fun getWishDetail(param: GetWishDetailParam, netCallback: ApiCallback<SWishItemVO>)

    /**
     * 更新心愿条件
     */
    @ApiQuery("/api/wish/condition/update")
    fun <P, T : CommonResult> updateCondition(param: P, netCallback: ApiCallback<T>)
            where P : BaseTokenParam, P : JsonParam

    /**
     * 更新是否使用别名
     */
    @ApiQuery("/api/wish/update/useAlias")
    fun <P, T : CommonResult> updateUseAlias(param: P, netCallback: ApiCallback<T>)
            where P : BaseTokenParam, P : JsonParam

    /**
     * 从关注中删除心愿者
     */
    @ApiPath("/api/wish/follow/wisher-delete")
    fun <P : BaseTokenParam, T : CommonResult> deleteWisherFollow(param: P, netCallback: ApiCallback<T>)

    /**
     * 删除关注者
     */
    @ApiPath("/api/wish/follow/follower-delete")
    fun <P : BaseTokenParam, T : CommonResult> deleteFollowerFollow(param: P, netCallback: ApiCallback<T>)

    /**
     * 自身涂鸦标签
     */
    @ApiQuery("/api/wish/tag-doodles-self/{idx}")
    fun <P : BaseTokenParam, T : CommonResult> getTagDoodles(param: P, netCallback: ApiCallback<T>)

}
