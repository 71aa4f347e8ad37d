/*
 * Declares the server calls for sessions and accounts: sign-in by password or social account,
 * registration, check codes, password changes, phone and social-account binding, and logout.
 * SessionComponent.getApi turns the interface into a working object through ApiProxyFactory, and
 * callers reach it only through that getter. Each method returns void and delivers its outcome to
 * the ApiCallback it is given, so the caller's follow-up work belongs in that callback. Each
 * method carries one annotation naming its server path, and a few paths hold brace placeholders
 * named after fields of the matching param class.
 */
package club.brivoza.app.session;

import club.brivoza.app.session.model.entity.SBindPhoneVO;
import club.brivoza.app.session.model.request.BindPhoneParam;
import club.brivoza.app.session.model.request.BindQQParam;
import club.brivoza.app.session.model.request.BindWeiboParam;
import club.brivoza.app.session.model.request.CheckCodeParam;
import club.brivoza.app.session.model.request.LoginParam;
import club.brivoza.app.session.model.request.ModifyPasswordParam;
import club.brivoza.app.session.model.request.PhoneBindInfoParam;
import club.brivoza.app.session.model.request.QQLoginParam;
import club.brivoza.app.session.model.request.RegisterParam;
import club.brivoza.app.session.model.request.UnBindPhoneParam;
import club.brivoza.app.session.model.request.UpdatePasswordParam;
import club.brivoza.app.session.model.request.WeChatBindParam;
import club.brivoza.app.session.model.request.WeChatLoginParam;
import club.brivoza.app.session.model.request.WeiboLoginParam;
import club.brivoza.app.session.model.result.BindInfoResult;
import club.brivoza.app.session.model.result.BindPhoneResult;
import club.brivoza.app.session.model.result.UserTokenResult;
import club.brivoza.app.user.model.request.UpdatePhoneParam;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.annotation.ApiHeader;
import com.ch.base.net.annotation.ApiName;
import com.ch.base.net.annotation.ApiPath;
import com.ch.base.net.annotation.ApiQuery;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;

/**
 * A path alone does not identify a call: /api/user/phone is under ApiHeader for bindPhone and
 * under ApiPath for unbindPhone, and /api/user/wx, /api/user/qq and /api/user/wb each appear under
 * both ApiHeader and ApiPath. When editing a path, keep its annotation kind as well, or a method
 * may end up sharing a route with its sibling.
 */
public interface SessionApi {

    /**
     * 登录接口
     *
     * @param param 登录参数
     */
    @ApiHeader(value = "/api/auth/user/session")
    void login(LoginParam param, ApiCallback<UserTokenResult> callback);

    /**
     * 退出登录 删除session
     *
     * @param param user token
     */
    @ApiPath(value = "/api/user/session")
    void deleteSession(BaseTokenParam param, ApiCallback<CommonResult> callback);

    /**
     * 注册接口
     *
     * @param param 注册参数
     */
    @ApiHeader(value = "/api/auth/user")
    void register(RegisterParam param, ApiCallback<UserTokenResult> callback);

    /**
     * 手机验证码接口
     *
     * @param param 验证码参数
     */
    @ApiName(value = "/api/auth/phone/checkcode")
    void checkCode(CheckCodeParam param, ApiCallback<CommonResult> callback);

    /**
     * 社交账号登录 - 微信登录流程提交 code 验证
     *
     * @param param 提交参数
     */
    @ApiHeader(value = "/api/third-party/wx-login")
    void loginWithWeChat(WeChatLoginParam param, ApiCallback<UserTokenResult> callback);

    /**
     * 社交账号登录 - QQ 登录流程提交 accessToken 验证
     *
     * @param param 提交参数
     */
    @ApiHeader(value = "/api/third-party/qq-login")
    void loginWithQq(QQLoginParam param, ApiCallback<UserTokenResult> callback);

    /**
     * 社交账号登录 - SinaWeiBo 登录流程提交 accessToken 验证
     *
     * @param param 提交参数
     */
    @ApiHeader(value = "/api/third-party/wb-login")
    void loginWithWeibo(WeiboLoginParam param, ApiCallback<UserTokenResult> callback);

    /**
     * 手机绑定
     *
     * @param param 绑定手机参数
     */
    @ApiHeader(value = "/api/user/phone")
    void bindPhone(BindPhoneParam param, ApiCallback<BindPhoneResult> callback);

    /**
     * Reads the binding at /api/user/apple into an SBindPhoneVO, the same result shape the qq, wb
     * and wx lookups use, and takes only a BaseTokenParam.
     */
    @ApiPath(value = "/api/user/apple")
    void getAppleBinding(BaseTokenParam param, ApiCallback<SBindPhoneVO> callback);

    /**
     * 手机解绑
     *
     * @param param 解绑手机参数
     */
    @ApiPath(value = "/api/user/phone")
    void unbindPhone(UnBindPhoneParam param, ApiCallback<BindPhoneResult> callback);

    /**
     * 修改手机
     *
     * @param param 修改手机参数
     */
    @ApiHeader(value = "/api/user/phone/update")
    void updatePhone(UpdatePhoneParam param, ApiCallback<BindPhoneResult> callback);

    /**
     * 修改密码
     *
     * @param param 修改密码参数
     */
    @ApiQuery(value = "/api/user/password")
    void modifyPassword(ModifyPasswordParam param, ApiCallback<CommonResult> callback);

    /**
     * 找回密码
     *
     * @param param 找回密码参数
     */
    @ApiQuery(value = "/api/auth/user/password")
    void updatePassword(UpdatePasswordParam param, ApiCallback<CommonResult> callback);

    /**
     * @param param 查询参数
     * @param <P>   参数类型
     * @param <T>   结果类型
     */
    @ApiName(value = "/api/share/phone/list")
    <P extends BaseTokenParam, T extends CommonResult> void listSharedPhones(P param, ApiCallback<T> callback);

    /**
     * @param param 查询参数
     * @param <P>   参数类型
     * @param <T>   通用结果类型
     */
    @ApiName(value = "/api/share/phone/search")
    <P extends BaseTokenParam, T extends CommonResult> void searchSharedPhones(P param, ApiCallback<T> callback);

    /**
     * 判断手机是否绑定
     *
     * @param param 查询参数
     */
    @ApiName(value = "/api/user/phone/bindedinfo")
    void checkBoundPhone(BaseTokenParam param, ApiCallback<CommonResult> callback);

    /**
     * 绑定微信
     */
    @ApiHeader(value = "/api/user/wx?code={code}")
    void bindWeChat(WeChatBindParam param, ApiCallback<BindPhoneResult> callback);

    /**
     * Weibo binding lookup: it shares /api/user/wb with bindWeibo but has no query string and is
     * marked ApiPath instead of ApiHeader.
     */
    @ApiPath(value = "/api/user/wb")
    void getWeiboBinding(BaseTokenParam param, ApiCallback<SBindPhoneVO> callback);

    /**
     * 绑定QQ
     */
    @ApiHeader(value = "/api/user/qq?nickName={nickName}&openId={openId}&accessToken={accessToken}")
    void bindQq(BindQQParam param, ApiCallback<SBindPhoneVO> callback);

    /**
     * QQ binding lookup under ApiPath; bindQq uses the same base path under ApiHeader, and both
     * answer with SBindPhoneVO.
     */
    @ApiPath(value = "/api/user/qq")
    void getQqBinding(BaseTokenParam param, ApiCallback<SBindPhoneVO> callback);

    /**
     * WeChat binding lookup; bindWeChat shares /api/user/wx, but that call answers with
     * BindPhoneResult rather than SBindPhoneVO.
     */
    @ApiPath(value = "/api/user/wx")
    void getWeChatBinding(BaseTokenParam param, ApiCallback<SBindPhoneVO> callback);

    /**
     * Takes only a BaseTokenParam and uses its own route, separate from deleteSession's
     * /api/user/session.
     */
    @ApiQuery(value = "/api/user/logout/active")
    void logoutActive(BaseTokenParam param, ApiCallback<CommonResult> callback);

    /**
     * 查询手机号的绑定信息
     */
    @ApiName(value = "/api/auth/phone/bindinfo")
    void queryPhoneBindInfo(PhoneBindInfoParam param, ApiCallback<BindInfoResult> callback);

    /**
     * 绑定新浪微博
     */
    @ApiHeader(value = "/api/user/wb?accessToken={accessToken}")
    void bindWeibo(BindWeiboParam param, ApiCallback<SBindPhoneVO> callback);

}
