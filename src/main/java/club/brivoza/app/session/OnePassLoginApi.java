package club.brivoza.app.session;

import club.brivoza.app.session.model.entity.UserTokenVO;
import club.brivoza.app.session.model.request.OnePassParam;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.annotation.ApiHeader;

/**
 * One-click log-in: trades the carrier token from QuickLogin for the app's session.
 */
public interface OnePassLoginApi {

    @ApiHeader(value = "/api/auth/user/onepass")
    void requestOnePassToken(OnePassParam param, ApiCallback<UserTokenVO> callback);
}
