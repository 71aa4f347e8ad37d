/*
 * Declares the user-center network endpoints as annotated interface methods. Each method names its
 * request path and delivers its typed result through an ApiCallback rather than a return value.
 */
package club.brivoza.app.usercenter;

import club.brivoza.app.usercenter.model.request.FvGetTokenParam;
import club.brivoza.app.usercenter.model.request.FvStatusParam;
import club.brivoza.app.usercenter.model.result.SCertNewVO;
import club.brivoza.app.usercenter.model.result.SFVStatusVO;
import club.brivoza.app.usercenter.model.result.STokenVO;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.annotation.ApiHeader;
import com.ch.base.net.annotation.ApiName;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;
import com.ch.base.net.result.CommonResult;

public interface UserCenterApi {

    @ApiHeader("/api/fv/token")
    void getFvToken(FvGetTokenParam param, ApiCallback<STokenVO> callback);

    /**
     * The path carries a {ticketId} placeholder, as changeFaceStatus does. Both take FvStatusParam
     * and report an SFVStatusVO.
     */
    @ApiName("/api/fv/status/{ticketId}")
    void getFvStatus(FvStatusParam param, ApiCallback<SFVStatusVO> callback);

    /**
     * Takes no parameter object, only the callback.
     */
    @ApiName(value = "/api/cert/info")
    void getCertInfo(ApiCallback<SCertNewVO> callback);

    /**
     * The caller chooses the parameter and result types, bounded only by BaseTokenParam and
     * CommonResult.
     */
    @ApiName(value = "/api/user/sweet/config")
    <P extends BaseTokenParam, T extends CommonResult> void getSweetConfig(P param, ApiCallback<T> callback);


    @ApiName("/api/fv/face-change/{ticketId}")
    void changeFaceStatus(FvStatusParam param, ApiCallback<SFVStatusVO> callback);

    /**
     * The parameter must satisfy both bounds, extending BaseTokenParam and implementing JsonParam.
     */
    @ApiHeader(value = "/api/bs/rp/ce")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void reportCe(P param, ApiCallback<T> callback);
}
