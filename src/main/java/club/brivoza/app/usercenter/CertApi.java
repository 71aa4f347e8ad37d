/*
 * fetchCertInfo sends a fresh BaseTokenParam to getSweetConfig on a UserCenterApi proxy from
 * ApiProxyFactory, and passes the caller's callback through for the SSweetConfigVO result.
 */
package club.brivoza.app.usercenter;

import club.brivoza.app.usercenter.model.entity.SSweetConfigVO;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.okhttp.ApiProxyFactory;

public final class CertApi {

    public static void fetchCertInfo(ApiCallback<SSweetConfigVO> callback) {
        BaseTokenParam tokenParam = new BaseTokenParam();

        ApiProxyFactory.create(UserCenterApi.class).getSweetConfig(tokenParam, callback);
    }
}
