/*
 * Wraps the pay and myb endpoints: each method sends its param to a fixed URL through NetApiUtil
 * and names the class the response is mapped into, with the result or error delivered to the
 * APICallback. The class keeps no state of its own.
 */
package club.brivoza.app.pay;

import club.brivoza.app.common.AppConfig;
import club.brivoza.app.male.model.result.PayInfoResult;
import club.brivoza.app.pay.model.entity.SCostMybGetReceiptForViewPhotoVO;
import club.brivoza.app.pay.model.request.CreateOrderParam;
import club.brivoza.app.pay.model.request.DeleteReceiptParam;
import club.brivoza.app.pay.model.request.MybViewPhotoReceiptParam;
import club.brivoza.app.pay.model.request.MybWithdrawParam;
import club.brivoza.app.pay.model.request.ViewPhotoReceiptParam;
import club.brivoza.app.pay.model.request.ZfbPreOrderParam;
import club.brivoza.app.pay.model.result.OrderResult;
import club.brivoza.app.pay.model.result.ViewPhotoReceiptResult;
import club.brivoza.app.pay.model.result.ZfbPayInfoResult;
import club.brivoza.app.user.model.request.AccountRecordParam;
import club.brivoza.app.user.model.result.AccountRecordResult;

import com.ch.base.net.APICallback;
import com.ch.base.net.NetApiUtil;
import com.ch.base.net.params.BaseTokenParam;

public class PayManager {


    /**
     * Each URL is fixed when this class is initialised by joining AppConfig.HOST_NAME with a path.
     */
    public static final String POST_PAY_ORDER = AppConfig.HOST_NAME + "/api/pay/order";
    /**
     * Holds a literal {no} segment in place of the order number.
     */
    public static final String GET_PAY_ZFB_PREORDER = AppConfig.HOST_NAME + "/api/pay/zfb/preorder/{no}";
    public static final String POST_MYB_PHOTOCOST = AppConfig.HOST_NAME + "/api/myb/photocost";
    public static final String GET_RECEIPT_PHOTO = AppConfig.HOST_NAME + "/api/receipt/photo/receipt";
    /**
     * Shares its base path with the photo receipt lookup; deleteReceipt pairs it with an HTTP
     * DELETE.
     */
    public static final String DELETE_RECEIPT = AppConfig.HOST_NAME + "/api/receipt";

    public static final String GET_MYB_PAYINFO = AppConfig.HOST_NAME + "/api/myb/payinfo";
    public static final String GET_MYB_RECORD = AppConfig.HOST_NAME + "/api/myb/record";
    public static final String GET_MYB_WITHDRAW = AppConfig.HOST_NAME + "/api/myb/withdraw";

    public void postPayOrder(CreateOrderParam param, APICallback callback) {
        // The response body is mapped to OrderResult.
        NetApiUtil.commonPost(POST_PAY_ORDER, param, OrderResult.class, callback);
    }

    public void getZfbPreorder(ZfbPreOrderParam param, APICallback callback) {
        NetApiUtil.commonGet(GET_PAY_ZFB_PREORDER, param, ZfbPayInfoResult.class, callback);
    }

    public void getMybPayinfo(BaseTokenParam param, APICallback callback) {
        NetApiUtil.commonGet(GET_MYB_PAYINFO, param, PayInfoResult.class, callback);
    }

    public void getMybRecord(AccountRecordParam param, APICallback callback) {
        NetApiUtil.commonGet(GET_MYB_RECORD, param, AccountRecordResult.class, callback);
    }

    public void getMybWithdraw(MybWithdrawParam param, APICallback callback) {
        // The withdraw call is a GET and its reply is taken as a plain String, so no fields of it
        // are parsed.
        NetApiUtil.commonGet(GET_MYB_WITHDRAW, param, String.class, callback);
    }

    /**
     * 查看相册
     */
    public void postMybPhotocost(MybViewPhotoReceiptParam param, APICallback callback) {
        // Unlike the photo receipt lookup below, this is a POST to the myb path and yields a cost
        // receipt object.
        NetApiUtil.commonPost(POST_MYB_PHOTOCOST, param, SCostMybGetReceiptForViewPhotoVO.class, callback);
    }

    public void getReceiptPhoto(ViewPhotoReceiptParam param, APICallback callback) {
        NetApiUtil.commonGet(GET_RECEIPT_PHOTO, param, ViewPhotoReceiptResult.class, callback);
    }

    public void deleteReceipt(DeleteReceiptParam param, APICallback callback) {
        // Only a String comes back, so callers learn success or failure from the callback rather
        // than from returned data.
        NetApiUtil.commonDelete(DELETE_RECEIPT, param, String.class, callback);
    }
}
