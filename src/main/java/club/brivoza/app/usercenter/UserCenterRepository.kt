/*
 * Wraps the user-center network calls so callers pass plain values instead of request objects.
 * Each method builds its request parameter from its arguments and sends it with the caller's
 * ApiCallback. There are two routes. Some calls use the api proxy, created once per repository
 * instance from UserCenterApi by ApiProxyFactory. The others go through
 * UserCenterProvider.obtainManager(), which is looked up again on every call. Nothing is stored
 * here and every outcome reaches only the callback, so the methods can be called in any order.
 */
package club.brivoza.app.usercenter

import club.brivoza.app.base.net.params.BsReportParam
import club.brivoza.app.usercenter.model.entity.SImageFiredUsersVO
import club.brivoza.app.usercenter.model.entity.SSweetConfigVO
import club.brivoza.app.usercenter.model.entity.STagSelfVO
import club.brivoza.app.usercenter.model.request.DelImageFireDelAllParam
import club.brivoza.app.usercenter.model.request.DoCertsParam
import club.brivoza.app.usercenter.model.request.FvGetTokenParam
import club.brivoza.app.usercenter.model.request.FvStatusParam
import club.brivoza.app.usercenter.model.request.GetImageFireUsersParam
import club.brivoza.app.usercenter.model.request.GetImageSystemImagesParam
import club.brivoza.app.usercenter.model.request.GetSchoolLoadParam
import club.brivoza.app.usercenter.model.request.GetSchoolSearchParam
import club.brivoza.app.usercenter.model.request.ImageRestoreParam
import club.brivoza.app.usercenter.model.request.PostSchoolCreateParam
import club.brivoza.app.usercenter.model.request.SelfTagParam
import club.brivoza.app.usercenter.model.request.ViewAgainDealParam
import club.brivoza.app.usercenter.model.request.ViewAgainParam
import club.brivoza.app.usercenter.model.result.ResultBageList
import club.brivoza.app.usercenter.model.result.SCertNewVO
import club.brivoza.app.usercenter.model.result.SFVStatusVO
import club.brivoza.app.usercenter.model.result.SSchoolCreateVO
import club.brivoza.app.usercenter.model.result.SSchoolSearchVO
import club.brivoza.app.usercenter.model.result.SSchoolVO
import club.brivoza.app.usercenter.model.result.SSystemUserIconVO
import club.brivoza.app.usercenter.model.result.STokenVO

import com.ch.base.net.ApiCallback
import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.result.CommonResult
import com.ch.okhttp.ApiProxyFactory

/**
 * 个人中心
 */
class UserCenterRepository {

    //--------------------------api-----------------------------

    private val api = ApiProxyFactory.create(UserCenterApi::class.java)

    //--------------------------public-----------------------------
    /**
     * 用于获取实名认证token
     */
    fun fetchToken(type: String, apiCallback: ApiCallback<STokenVO>) {
        // The first two constructor arguments are passed as null; only the type is filled in.
        api.getFvToken(FvGetTokenParam(null, null, type), apiCallback)
    }

    /**
     * 获取认证状态
     * ticketID 认证结果唯一标识
     */
    fun queryVerifyStatus(ticketID: String, apiCallback: ApiCallback<SFVStatusVO>) {
        // A fresh FvStatusParam gets the ticket id through apply; the retry method below builds
        // the same parameter the same way.
        api.getFvStatus(FvStatusParam().apply { ticketId = ticketID }, apiCallback)
    }

    /**
     * 重新获认证状态
     * ticketID 认证结果唯一标识
     */
    fun queryVerifyStatusRetry(ticketID: String, apiCallback: ApiCallback<SFVStatusVO>) {
        // Sends the same parameter as queryVerifyStatus, but to changeFaceStatus instead of
        // getFvStatus.
        api.changeFaceStatus(FvStatusParam().apply { ticketId = ticketID }, apiCallback)
    }

    //------------------------certs-----------------------------
    /**
     * 获取实名认证信息
     */
    fun fetchCertNew(apiCallback: ApiCallback<SCertNewVO>) {
        // This api call takes no parameter object, only the callback.
        api.getCertInfo(apiCallback)
    }

    /**
     * 拉取徽章列表
     */
    fun fetchBadges(apiCallback: ApiCallback<ResultBageList>) {
        // A new BaseTokenParam is built for each request, and no field is set on it here.
        UserCenterProvider.obtainManager().fetchBadges(BaseTokenParam(), apiCallback)
    }

    /**
     * 获取男生认证信息
     */
    fun fetchCertInfo(callback: ApiCallback<*>) {
        // The callback is star-projected, so whoever creates it decides the result type, not this
        // method.
        UserCenterProvider.obtainManager().fetchCertInfo(BaseTokenParam(), callback)
    }

    /**
     * 提交认证
     */
    fun submitCerts(type: String, callback: ApiCallback<*>) {
        UserCenterProvider.obtainManager().submitCerts(DoCertsParam().apply {
            // this.type is required inside apply: the bare name type resolves to the function
            // parameter, which would shadow the property and cannot be assigned.
            this.type = type
        }, callback)
    }

    //------------------------bs-----------------------------
    /**
     * 用户再次查看图片
     */
    fun requestViewAgain(id: String, callback: ApiCallback<*>) {
        // Here this.id, like this.status below, keeps the property apart from the same-named
        // function parameter.
        UserCenterProvider.obtainManager().requestViewAgain(ViewAgainParam().apply {
            this.id = id
        }, callback)
    }

    /**
     * 女神处理用户再次查看图片请求
     */
    fun dealViewAgain(id: String, status: String, callback: ApiCallback<*>) {
        UserCenterProvider.obtainManager().dealViewAgain(ViewAgainDealParam().apply {
            this.id = id
            this.status = status
        }, callback)
    }

    //--------------------------image-----------------------------

    /**
     * 标签批量赋值
     */
    fun tagSelf(param: SelfTagParam, callback: ApiCallback<STagSelfVO>) {
        // The caller builds the SelfTagParam itself, and it is forwarded unchanged.
        UserCenterProvider.obtainManager().tagSelf(param, callback)
    }

    /**
     * 图片恢复处理
     */
    fun restoreImage(id: String, type: String, callback: ApiCallback<*>) {
        // Both id and type are set on the parameter, one for each value the restore request
        // carries.
        UserCenterProvider.obtainManager().restoreImage(ImageRestoreParam().apply {
            this.id = id
            this.type = type
        }, callback)
    }

    //--------------------------sweet-----------------------------

    /**
     * 获取界面配置信息
     */
    fun fetchSweetConfig(callback: ApiCallback<SSweetConfigVO>) {
        // Unlike the other config and image calls, this one goes through the api proxy rather than
        // the manager, with an empty BaseTokenParam.
        api.getSweetConfig(BaseTokenParam(), callback)
    }

    //--------------------------image fire-----------------------------

    /**
     * 点火图片的查看用户
     */
    fun fetchFireUsers(imageId: String, lastTime: Long, callback: ApiCallback<SImageFiredUsersVO>) {
        // The image id and lastTime go into one GetImageFireUsersParam in that order.
        UserCenterProvider.obtainManager()
            .fetchFireUsers(GetImageFireUsersParam(imageId, lastTime), callback)
    }

    /**
     * 删除图片的特定点火用户
     */
    fun deleteFireUser(imageId: String, targetUserId: String, callback: ApiCallback<CommonResult>) {
        // Uses the same parameter class as deleteAllFireUsers; the target user id as second
        // argument is what narrows the deletion to one user.
        UserCenterProvider.obtainManager()
            .deleteFireUser(DelImageFireDelAllParam(imageId, targetUserId), callback)
    }

    /**
     * 删除图片的全部点火用户
     */
    fun deleteAllFireUsers(imageId: String, callback: ApiCallback<CommonResult>) {
        // Built with the image id alone, the parameter names no user, which separates this request
        // from deleteFireUser.
        UserCenterProvider.obtainManager()
            .deleteAllFireUsers(DelImageFireDelAllParam(imageId), callback)
    }

    /**
     * 获取系统默认头像
     */
    fun fetchSystemImages(type: Int, callback: ApiCallback<SSystemUserIconVO>) {
        UserCenterProvider.obtainManager()
            .fetchSystemImages(GetImageSystemImagesParam(type), callback)
    }

    /**
     * 模糊搜索
     */
    fun searchSchools(
        level: Int,
        words: String,
        page: Int,
        callback: ApiCallback<SSchoolSearchVO>
    ) {
        // The page is the search's offset and the level its type.
        UserCenterProvider.obtainManager()
            .searchSchools(GetSchoolSearchParam(page, words, level), callback)
    }

    /**
     * 根据省份加载学校列表
     */
    fun loadSchools(
        provinceId: String,
        level: Int,
        callback: ApiCallback<SSchoolVO>
    ) {
        // Constructor order matches this method's own, provinceId then level.
        UserCenterProvider.obtainManager()
            .loadSchools(GetSchoolLoadParam(provinceId, level), callback)
    }

    /**
     * 创建学校
     */
    fun createSchool(
        school: String,
        level: Int,
        callback: ApiCallback<SSchoolCreateVO>
    ) {
        // The school name and level are packed into one PostSchoolCreateParam; nothing else is
        // set.
        UserCenterProvider.obtainManager()
            .createSchool(PostSchoolCreateParam(school, level), callback)
    }

    //--------------------------other-----------------------------

    /**
     * 举报
     */
    fun report(param: BsReportParam, callback: ApiCallback<CommonResult>) {
        // The caller's BsReportParam is sent as given through the api proxy.
        api.reportCe(param, callback)
    }
}
