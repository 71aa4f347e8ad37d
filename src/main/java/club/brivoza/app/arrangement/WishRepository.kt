/*
 * Forwards wish-feature requests to the server through two proxies: the shared WishApi from
 * ArrangementModule.manager and this class's own WishRecommendApi. Most methods only wrap their
 * arguments in a request param object and pass the caller's callback straight through, so results
 * and errors come from the proxy unchanged. getArrangeSetting puts its own callback in between to
 * cache the setting in UserStorage, and updateWishCondition normalises the badge list before
 * sending.
 */
package club.brivoza.app.arrangement

import club.brivoza.app.arrangement.model.entity.SMomentBriefListVO
import club.brivoza.app.arrangement.model.entity.SWishFollowVO
import club.brivoza.app.arrangement.model.entity.SWishItemVO
import club.brivoza.app.arrangement.model.entity.ArrangeAge
import club.brivoza.app.arrangement.model.entity.WishDoodle
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.arrangement.model.request.DelWishFollowWisherDeleteParam
import club.brivoza.app.arrangement.model.request.GetAnonymousMomentListParam
import club.brivoza.app.arrangement.model.request.GetAnonymousUserInfoParam
import club.brivoza.app.arrangement.model.request.GetAnonymousUserMomentParam
import club.brivoza.app.arrangement.model.request.GetWishDetailParam
import club.brivoza.app.arrangement.model.request.GetWishFollowListParam
import club.brivoza.app.arrangement.model.request.GetWishListSearchParam
import club.brivoza.app.arrangement.model.request.GetWishRecommend
import club.brivoza.app.arrangement.model.request.GetWishUserStateParam
import club.brivoza.app.arrangement.model.request.PostWishRecommendRecord
import club.brivoza.app.arrangement.model.request.PostWishRemakeParam
import club.brivoza.app.arrangement.model.request.PostWishReportParam
import club.brivoza.app.arrangement.model.request.PutAnonymousAddToAliasParam
import club.brivoza.app.arrangement.model.request.PutWishFollowParam
import club.brivoza.app.arrangement.model.request.PutWishTagDoodlesSelfParam
import club.brivoza.app.arrangement.model.request.PutWishUpdateUseAliasParm
import club.brivoza.app.arrangement.model.request.PutWishUpdateeParam
import club.brivoza.app.arrangement.model.request.PutWishVestCreateParam
import club.brivoza.app.arrangement.model.request.PutWishonditionUpdateParam
import club.brivoza.app.arrangement.model.result.SAnonymousDetailVO
import club.brivoza.app.arrangement.model.result.SWishFollowListVO
import club.brivoza.app.arrangement.model.result.SWishListVO
import club.brivoza.app.arrangement.model.result.SWishRecommendVO
import club.brivoza.app.arrangement.model.result.SWishUserStateVO
import club.brivoza.app.nim.model.result.GroupItemResult
import club.brivoza.app.user.model.result.UnReadResult
import club.brivoza.app.usercenter.model.entity.BadgeEnum
import club.brivoza.app.utils.UserStorage
import club.brivoza.app.utils.isNotEmptyList
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.result.CommonResult
import com.ch.okhttp.ApiProxyFactory

class WishRepository {
    /**
     * Created once per WishRepository instance, separately from the WishApi proxy held by
     * ArrangementModule.
     */
    private val api = ApiProxyFactory.create(WishRecommendApi::class.java)

    fun postArrangeSetting(param: ArrangeSetting, callback: ApiCallback<ArrangeSetting>) {
        // Sends the setting as given; unlike getArrangeSetting, nothing is written to UserStorage
        // here.
        ArrangementModule.manager.updateSetting(param, callback)
    }

    /** 获取设置后缓存到本地，再回调 */
    fun getArrangeSetting(callback: ApiCallback<ArrangeSetting>) {
        ArrangementModule.manager.getSetting(BaseTokenParam(), object : ApiCallback<ArrangeSetting>() {
            override fun onSuccess(result: ArrangeSetting?) {
                super.onSuccess(result)
                // The cache is written before callback.onSuccess, so the caller can already read
                // the new values; a null result is passed to put as is.
                UserStorage.put("SPKeys_SP_WISH_SETTING", result)
                // A null result or a missing targetLocL2 is stored as "-1"; any other value is
                // stored unchanged.
                val locL2 = result?.targetLocL2 ?: "-1"
                UserStorage.put("SPKeys_SP_WISH_RANGE", locL2)
                callback.onSuccess(result)
            }

            // Failure and finish are forwarded unchanged, so the caller's callback sees the same
            // sequence; nothing is cached on failure.
            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
                callback.onFailed(status)
            }

            override fun onFinish() {
                super.onFinish()
                callback.onFinish()
            }
        })
    }

    /** 是否使用绰号 */
    fun updateUseAlias(useAlias: Boolean, callback: ApiCallback<CommonResult>) {
        // Goes to the WishRecommendApi proxy, not to ArrangementModule.manager.
        api.updateUseAlias(PutWishUpdateUseAliasParm(useAlias), callback)
    }

    fun createVest(param: PutWishVestCreateParam, callback: ApiCallback<GroupItemResult>) {
        ArrangementModule.manager.createVest(param, callback)
    }

    fun getWishList(param: GetWishListSearchParam, callback: ApiCallback<SWishListVO>) {
        ArrangementModule.manager.searchWishList(param, callback)
    }

    fun getWishUserState(
        param: GetWishUserStateParam,
        callback: ApiCallback<SWishUserStateVO>
    ) = ArrangementModule.manager.getWishUserState(param, callback)

    fun getAnonymousUserInfo(
        param: GetAnonymousUserInfoParam,
        callback: ApiCallback<SAnonymousDetailVO>
    ) = ArrangementModule.manager.getAnonymousUserInfo(param, callback)

    fun getAnonymousMomentList(
        param: GetAnonymousMomentListParam,
        callback: ApiCallback<SMomentBriefListVO>
    ) = ArrangementModule.manager.getAnonymousMomentList(param, callback)

    fun addAnonymousToAlias(param: PutAnonymousAddToAliasParam, callback: ApiCallback<CommonResult>) =
            ArrangementModule.manager.addToAlias(param, callback)

    fun getAnonymousUserMoment(
        param: GetAnonymousUserMomentParam,
        callback: ApiCallback<SMomentBriefListVO>
    ) = ArrangementModule.manager.getAnonymousUserMoment(param, callback)

    fun getUnreadCount(callback: ApiCallback<UnReadResult>) =
            ArrangementModule.manager.getUnread(BaseTokenParam(), callback)

    fun putWishFollow(isFollow: Boolean, wishId: String, type: Int, callback: ApiCallback<SWishFollowVO>) {
        ArrangementModule.manager.followWish(PutWishFollowParam(isFollow, wishId, type), callback)
    }

    /**
     * reason defaults to null; because callback follows it and is not a function type, callers
     * that omit reason must pass callback by name.
     */
    fun reportWish(
        wishId: String,
        reason: String? = null,
        callback: ApiCallback<CommonResult>
    ) {
        ArrangementModule.manager.reportWish(PostWishReportParam(wishId, reason), callback)
    }

    fun getWishFollowList(cursor: Long, order: String, callback: ApiCallback<SWishFollowListVO>) {
        ArrangementModule.manager.getFollowList(GetWishFollowListParam(cursor, order), callback)
    }

    fun reloadArrangeSetting(callback: ApiCallback<ArrangeSetting>) {
        // Sends only a BaseTokenParam to the deleteWish endpoint and hands its ArrangeSetting
        // result to the callback; nothing is cached, unlike getArrangeSetting.
        ArrangementModule.manager.deleteWish(BaseTokenParam(), callback)
    }

    /**
     * Unlike updateWish, this carries useAlias and type and requires isPublic; defaulted
     * parameters sit before required ones, so callers that skip them must use named arguments.
     */
    fun remakeWish(wishId: String? = null, isAnonymous: Boolean, useAlias: Boolean, wish: String, doodles: List<WishDoodle>? = null, tags: List<String>? = null, isPublic: Boolean, type: Int,
        joinTypes: HashSet<String>, callback: ApiCallback<ArrangeSetting>) {
        ArrangementModule.manager.remakeWish(PostWishRemakeParam(wishId, isAnonymous, useAlias, wish, doodles, tags, isPublic, type, joinTypes), callback)
    }

    fun updateWish(wishId: String? = null, isAnonymous: Boolean, wish: String, doodles: List<WishDoodle>? = null, tags: List<String>? = null, isPublic: Boolean? = null,
        joinTypes: HashSet<String>, callback: ApiCallback<ArrangeSetting>) {
        // isPublic may be null here, and no useAlias or type is sent.
        ArrangementModule.manager.updateWish(PutWishUpdateeParam(wishId, isAnonymous, wish, doodles, tags, isPublic, joinTypes), callback)
    }

    /** 修改心愿的匹配条件 */
    fun updateWishCondition(targetAge: ArrangeAge?, targetCertBadges: ArrayList<BadgeEnum>, targetGender: String?, targetLocL1: String?, targetLocL2: String?, targetDisMin: String, useAlias: Boolean, callback: ApiCallback<CommonResult>) {
        // BadgeEnum.all in first position is turned into an empty list, e.g. [all, X] becomes [],
        // before the request is built. The clear works in place, so the caller's list is emptied
        // too.
        if(targetCertBadges.isNotEmptyList() && targetCertBadges.size >= 1 && targetCertBadges[0] == BadgeEnum.all) {
            targetCertBadges.clear()
        }
        // Sent through WishRecommendApi; targetDisMin is a String and is passed through without
        // parsing.
        api.updateCondition(
            PutWishonditionUpdateParam(
                targetAge, targetCertBadges, targetGender, targetLocL1, targetLocL2, targetDisMin, useAlias
            ), callback)
    }

    /** 查看别人的心愿详情 */
    fun getWishDetail(userId: String, callback: ApiCallback<SWishItemVO>) {
        // The param is built empty, and userId is the only field set on it here.
        val param = GetWishDetailParam()
        param.userId = userId
        api.getWishDetail(param, callback)
    }

    /** 删除许愿关注用户 */
    fun deleteWishFollower(targetUserId: String, callback: ApiCallback<CommonResult>) {
        // Uses the same param type as clearWishFollower but a different endpoint:
        // deleteWisherFollow here, deleteFollowerFollow there.
        api.deleteWisherFollow(DelWishFollowWisherDeleteParam(targetUserId), callback)
    }

    /** 删除粉丝用户 */
    fun clearWishFollower(targetUserId: String, callback: ApiCallback<CommonResult>) {
        api.deleteFollowerFollow(DelWishFollowWisherDeleteParam(targetUserId), callback)
    }

    /** 设置心愿用户的涂鸦状态 */
    fun tagWishDoodles(
        idx: String,
        callback: ApiCallback<CommonResult>
    ) {
        // idx is wrapped in PutWishTagDoodlesSelfParam and sent to the getTagDoodles endpoint.
        api.getTagDoodles(PutWishTagDoodlesSelfParam(idx), callback)
    }

    /** 推荐列表心愿列表 */
    fun getWishRecommend(page: Int, scope: String, callback: ApiCallback<SWishRecommendVO>){
        // page and scope are passed to GetWishRecommend unchanged.
        api.getRecommendedWishes(GetWishRecommend(page, scope), callback)
    }

    /** 推荐记录 */
    fun postWishRecommendRecord(
        params: PostWishRecommendRecord,
        callback: ApiCallback<CommonResult>) {
        api.recordRecommend(params,callback)
    }
    /** 关注记录 */
    fun recordWishFollow(
        isFollow: Boolean, pos: Int, recommend: Boolean, userId: String?, targetUserId: String?,
        callback: ApiCallback<CommonResult>
    ) {
        // Reuses the recordRecommend endpoint of postWishRecommendRecord, building the record with
        // the fixed string "wish_follow" as its third argument and the list position pos.
        api.recordRecommend(
            PostWishRecommendRecord(isFollow, pos, "wish_follow", recommend, userId, targetUserId),
            callback
        )
    }
}
