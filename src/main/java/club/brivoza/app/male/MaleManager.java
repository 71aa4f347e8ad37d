/*
 * Holds the male-side endpoint URLs and sends each request through NetApiUtil. Each method pairs
 * one URL with a result class. GETs return typed results. Both POSTs return the response as a
 * String. MaleController builds the param objects. Several URLs contain {type} or {femaleId}
 * placeholders, and their names match fields on the params passed with them.
 */
package club.brivoza.app.male;

import club.brivoza.app.common.AppConfig;
import club.brivoza.app.male.model.entity.SFemaleDetailVO;
import club.brivoza.app.male.model.request.CertTypeParam;
import club.brivoza.app.male.model.request.DoCertsParam;
import club.brivoza.app.male.model.request.ViewFemaleParam;
import club.brivoza.app.male.model.result.MaleCertificationInfoResult;
import club.brivoza.app.male.model.result.PayInfoResult;

import com.ch.base.net.APICallback;
import com.ch.base.net.NetApiUtil;
import com.ch.base.net.params.BaseTokenParam;

public class MaleManager {
    /**
     * Instance fields, not static constants, built from AppConfig.HOST_NAME when each manager is
     * constructed.
     */
    public String GET_MALE_CERTS_INFO = AppConfig.HOST_NAME + "/api/certification/male/info";
    /**
     * {type} pairs with DoCertsParam.type, which postMaleDoCerts sends with this URL.
     */
    public String POST_MALE_DO_CERTS = AppConfig.HOST_NAME + "/api/certification/male/do-certs/{type}";
    /**
     * {femaleId} pairs with ViewFemaleParam.femaleId.
     */
    public String GET_VIEW_FEMALE = AppConfig.HOST_NAME + "/api/user/male/view-female/{femaleId}";
    public String GET_VIP_PAYINFO = AppConfig.HOST_NAME + "/api/vip/payinfo";
    public String GET_CERT_PAYINFO = AppConfig.HOST_NAME + "/api/certification/male/payinfo";
    /**
     * {type} pairs with CertTypeParam.type, which MaleController sets to "self".
     */
    public String POST_CERT_TYPE = AppConfig.HOST_NAME + "/api/certification/{type}";

    public void getMaleCertsInfo(BaseTokenParam param, APICallback callback) {
        NetApiUtil.commonGet(GET_MALE_CERTS_INFO, param, MaleCertificationInfoResult.class, callback);
    }

    public void postMaleDoCerts(DoCertsParam param, APICallback callback) {
        // The response body is requested as a plain String, not a typed result.
        NetApiUtil.commonPost(POST_MALE_DO_CERTS, param, String.class, callback);
    }

    public void getViewFemale(ViewFemaleParam param, APICallback callback) {
        NetApiUtil.commonGet(GET_VIEW_FEMALE, param, SFemaleDetailVO.class, callback);
    }

    /**
     * 购买两种类型： Vip / 认证中心
     */
    public void getVipPayinfo(BaseTokenParam param, APICallback callback) {
        // The VIP and certification pay-info calls share PayInfoResult and differ only in URL.
        NetApiUtil.commonGet(GET_VIP_PAYINFO, param, PayInfoResult.class, callback);
    }

    public void getCertPayinfo(BaseTokenParam param, APICallback callback) {
        NetApiUtil.commonGet(GET_CERT_PAYINFO, param, PayInfoResult.class, callback);
    }

    public void postCertType(CertTypeParam param, APICallback callback) {
        NetApiUtil.commonPost(POST_CERT_TYPE, param, String.class, callback);
    }
}
