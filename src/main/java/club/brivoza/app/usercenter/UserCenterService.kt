/*
 * Declares the user-center endpoints as annotated methods. Each method pairs a path, given in an
 * ApiName, ApiPath, ApiHeader or ApiQuery annotation, with a request param and an ApiCallback for
 * the result. The generic methods bound the param to BaseTokenParam and the result to
 * CommonResult, so one declaration serves any matching subtype. Brace segments such as {type},
 * {id} and {status} match fields of the same name that the repository sets on DoCertsParam,
 * ViewAgainParam, ViewAgainDealParam and ImageRestoreParam.
 */
package club.brivoza.app.usercenter

import club.brivoza.app.usercenter.model.entity.STagSelfVO
import club.brivoza.app.usercenter.model.request.DoCertsParam
import club.brivoza.app.usercenter.model.request.ImageRestoreParam
import club.brivoza.app.usercenter.model.request.SelfTagParam
import club.brivoza.app.usercenter.model.request.ViewAgainDealParam
import club.brivoza.app.usercenter.model.request.ViewAgainParam
import club.brivoza.app.usercenter.model.result.ResultBageList

import com.ch.base.net.ApiCallback
import com.ch.base.net.annotation.ApiHeader
import com.ch.base.net.annotation.ApiName
import com.ch.base.net.annotation.ApiPath
import com.ch.base.net.annotation.ApiQuery
import com.ch.base.net.params.BaseTokenParam
import com.ch.base.net.params.JsonParam
import com.ch.base.net.result.CommonResult

/**
 * Annotation use is not uniform: six methods carry ApiName, the two fire deletions ApiPath, four
 * carry ApiHeader and two ApiQuery. createSchool is the only method whose param must also be a
 * JsonParam, which needs a where clause because its type parameter has two bounds.
 */
interface UserCenterService {

    /**
     * 拉取徽章列表
     */
    @ApiName(value = "/api/cert-badge/info")
    fun fetchBadges(param: BaseTokenParam, callback: ApiCallback<ResultBageList>)

    /**
     * 获取男生认证信息
     */
    @ApiName(value = "/api/certification/male/info")
    fun fetchCertInfo(param: BaseTokenParam, callback: ApiCallback<*>)

    /**
     * 拉取图片被查看用户列表
     */
    @ApiName(value = "/api/image/fire/users")
    fun <P : BaseTokenParam, T : CommonResult> fetchFireUsers(param: P, callback: ApiCallback<T>)

    /**
     * 拉取系统默认图片
     */
    @ApiName(value = "/api/image/system-images")
    fun <P : BaseTokenParam, T : CommonResult> fetchSystemImages(
        param: P,
        callback: ApiCallback<T>
    )

    /**
     * 模糊搜索
     */
    @ApiName(value = "/api/school/search")
    fun <P : BaseTokenParam, T : CommonResult> searchSchools(
        param: P,
        callback: ApiCallback<T>
    )

    /**
     * 拉取某个区域的学校
     */
    @ApiName(value = "/api/school/load")
    fun <P : BaseTokenParam, T : CommonResult> loadSchools(
        param: P,
        callback: ApiCallback<T>
    )

    /**
     * 删除具体用户看图记录
     */
    @ApiPath(value = "/api/image/fire/del")
    fun <P : BaseTokenParam, T : CommonResult> deleteFireUser(param: P, callback: ApiCallback<T>)

    /**
     * 删除全部看图记录
     */
    @ApiPath(value = "/api/image/fire/delall")
    fun <P : BaseTokenParam, T : CommonResult> deleteAllFireUsers(
        param: P,
        callback: ApiCallback<T>
    )

    /**
     * 提交认证
     */
    @ApiHeader(value = "/api/certification/male/do-certs/{type}")
    fun submitCerts(param: DoCertsParam, callback: ApiCallback<*>)

    /**
     * 用户再次查看图片
     */
    @ApiHeader(value = "/api/image/fire/view-again/{id}")
    fun requestViewAgain(param: ViewAgainParam, callback: ApiCallback<*>)

    /**
     * 女神处理用户再次查看图片请求
     */
    @ApiQuery(value = "/api/image/fire/view-again-deal/{id}/{status}")
    fun dealViewAgain(param: ViewAgainDealParam, callback: ApiCallback<*>)

    /**
     * 标签批量赋值
     */
    @ApiHeader(value = "/api/image/batch-tag-self")
    fun tagSelf(param: SelfTagParam, callback: ApiCallback<STagSelfVO>)

    /**
     * 图片恢复处理
     */
    @ApiQuery(value = "/api/image/restore/{type}/{id}")
    fun restoreImage(param: ImageRestoreParam, callback: ApiCallback<*>)

    /**
     * 创建学校
     */
    @ApiHeader(value = "/api/school/create")
    fun <P, T : CommonResult> createSchool(param: P, callback: ApiCallback<T>)
            where P : BaseTokenParam, P : JsonParam
}
