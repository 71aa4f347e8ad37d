/*
 * Declares the network endpoints for the wish and arrangement features. These cover the settings,
 * wish vests, wish list search and user state, anonymous user info and moments, the alias, unread
 * counts, follows, reports, and deleting, remaking and updating wishes. No method has a body. Each
 * annotation gives the endpoint path, and the kind of annotation separates the calls. Every method
 * returns Unit, so a result can only come back through the ApiCallback. The caller picks the
 * result type T, which must extend CommonResult.
 */
package club.brivoza.app.arrangement

import com.ch.base.net.ApiCallback
import com.ch.base.net.annotation.ApiHeader
import com.ch.base.net.annotation.ApiName
import com.ch.base.net.annotation.ApiPath
import com.ch.base.net.annotation.ApiQuery
import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam
import com.ch.base.net.result.CommonResult

/**
 * Every method marked ApiQuery or ApiHeader requires its parameter to be both a BaseTokenParam and
 * a JsonParam. Methods marked ApiName or ApiPath only require a BaseTokenParam. A caller therefore
 * cannot pass a parameter without a JSON body to the first group, and the compiler rejects the
 * mismatch.
 */
interface WishApi {
    /**
     * 获取缘友设置
     */
    @ApiName("/api/arrange/setting")
    fun <P : BaseTokenParam, T : CommonResult> getSetting(param: P, netCallback: ApiCallback<T>)

    /**
     * 更新缘友设置
     */
    @ApiQuery("/api/arrange/setting/update")
    fun <P, T : CommonResult> updateSetting(param: P, netCallback: ApiCallback<T>)
            where P : BaseTokenParam, P : JsonParam

    /**
     * 创建心愿马甲
     */
    @ApiQuery("/api/wish/vest/create")
    fun <P, T : CommonResult> createVest(param: P, netCallback: ApiCallback<T>)
            where P : BaseTokenParam, P : JsonParam

    /**
     * 搜索心愿列表
     */
    @ApiName("/api/wish/list/search")
    fun <P : BaseTokenParam, T : CommonResult> searchWishList(param: P, netCallback: ApiCallback<T>)

    /**
     * 获取心愿用户状态
     */
    @ApiName("/api/wish/vest/wish-user-state")
    fun <P : BaseTokenParam, T : CommonResult> getWishUserState(param: P, netCallback: ApiCallback<T>)

    /**
     * 获取用户信息
     */
    @ApiName("/api/anonymous/user/info")
    fun <P : BaseTokenParam, T : CommonResult> getAnonymousUserInfo(param: P, netCallback: ApiCallback<T>)

    /**
     * 获取动态列表
     */
    @ApiName("/api/anonymous/moment/list")
    fun <P : BaseTokenParam, T : CommonResult> getAnonymousMomentList(param: P, netCallback: ApiCallback<T>)

    /**
     * 加入别名
     */
    @ApiQuery("/api/anonymous/add-to-alias")
    fun <P, T : CommonResult> addToAlias(param: P, netCallback: ApiCallback<T>)
            where P : BaseTokenParam, P : JsonParam

    /**
     * 获取用户动态
     */
    @ApiName("/api/anonymous/user/moment")
    fun <P : BaseTokenParam, T : CommonResult> getAnonymousUserMoment(param: P, netCallback: ApiCallback<T>)

    /**
     * 获取未读消息
     */
    @ApiName("/api/wish/unread")
    fun <P : BaseTokenParam, T : CommonResult> getUnread(param: P, netCallback: ApiCallback<T>)

    /**
     * 关注心愿
     */
    @ApiQuery("/api/wish/follow")
    fun <P, T : CommonResult> followWish(param: P, netCallback: ApiCallback<T>)
            where P : BaseTokenParam, P : JsonParam

    /**
     * 举报心愿
     */
    @ApiHeader("/api/wish/report")
    fun <P, T : CommonResult> reportWish(param: P, netCallback: ApiCallback<T>)
            where P : BaseTokenParam, P : JsonParam
    
    /**
     * 获取缘友关注列表
     */
    @ApiName("/api/wish/follow/list")
    fun <P : BaseTokenParam, T : CommonResult> getFollowList(param: P, netCallback: ApiCallback<T>)
    
    /**
     * 获取我关注的缘友列表
     */
    @ApiName("/api/wish/follow/mine")
    fun <P : BaseTokenParam, T : CommonResult> getMyFollows(param: P, netCallback: ApiCallback<T>)
    
    /**
     * 删除心愿
     */
    @ApiPath("/api/wish/delete")
    fun <P : BaseTokenParam, T : CommonResult> deleteWish(param: P, netCallback: ApiCallback<T>)
    
    /**
     * 重新创建心愿
     */
    @ApiHeader("/api/wish/remake")
    fun <P, T : CommonResult> remakeWish(param: P, netCallback: ApiCallback<T>)
            where P : BaseTokenParam, P : JsonParam

    /**
     * 更新心愿
     */
    @ApiQuery("/api/wish/update")
    fun <P, T : CommonResult> updateWish(param: P, netCallback: ApiCallback<T>)
            where P : BaseTokenParam, P : JsonParam
}
