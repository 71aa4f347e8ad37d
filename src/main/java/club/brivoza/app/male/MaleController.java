/*
 * Turns male-side actions into request params and forwards them to the manager returned by
 * MaleCreator.getAppManager(). That manager is fetched again on every call. Results go straight to
 * the caller's APICallback, and nothing is cached here.
 */
package club.brivoza.app.male;

import club.brivoza.app.male.model.request.CertTypeParam;
import club.brivoza.app.male.model.request.DoCertsParam;
import club.brivoza.app.male.model.request.ViewFemaleParam;

import com.ch.base.net.APICallback;
import com.ch.base.net.params.BaseTokenParam;

public class MaleController {

    /**
     * 获取男人的认证信息
     */
    public void getMaleCertsInfo(APICallback callback) {
        BaseTokenParam param = new BaseTokenParam();
        // No fields are set; the plain token param carries only what BaseTokenParam itself
        // provides.
        MaleCreator.getAppManager().getMaleCertsInfo(param, callback);
    }

    /**
     * 男人认证
     * @param type 认证类型
     */
    public void postMaleDoCerts(String type, APICallback callback) {
        DoCertsParam param = new DoCertsParam();
        // The type field's name matches the {type} placeholder in MaleManager's URL.
        param.type = type;
        MaleCreator.getAppManager().postMaleDoCerts(param, callback);
    }

    /**
     * 查看某个女盆友的详情
     */
    @Deprecated
    public void getViewFemale(int femaleId, APICallback callback) {
        ViewFemaleParam param = new ViewFemaleParam();
        param.femaleId = femaleId;
        MaleCreator.getAppManager().getViewFemale(param, callback);
    }

    /**
     * 获取男人的vip的套餐和价位
     */
    public void getVipPayinfos(APICallback callback) {
        BaseTokenParam param = new BaseTokenParam();
        MaleCreator.getAppManager().getVipPayinfo(param, callback);
    }

    /**
     * 获取认证收费套餐
     */
    public void getCertPayinfos(APICallback callback) {
        BaseTokenParam param = new BaseTokenParam();
        MaleCreator.getAppManager().getCertPayinfo(param, callback);
    }

    /**
     * 提交just self认证请求
     */
    public void postCertSelf(APICallback callback) {
        CertTypeParam param = new CertTypeParam();
        // Fixed type "self"; other certification types have no method here.
        param.type = "self";
        MaleCreator.getAppManager().postCertType(param, callback);
    }
}
