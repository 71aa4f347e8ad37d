/*
 * Builds the request object for each pay call and sends it through the PayApi from
 * PayServiceHolder, which it looks up on every call. Most methods fill one parameter object from
 * their arguments and pass the caller's callback straight on. An order placed through payProduct
 * or payRedPacket comes back as an OrderResult. payOrderWithRedPacket and payOrderWithRichCert
 * read that result's pay way and number to build the payment request. The only state,
 * alipayResponse, must be set before those two calls for a zfb payment to carry its response and
 * sign, and either call clears it after success.
 */
package club.brivoza.app.pay;

import club.brivoza.app.base.net.params.BaseOffsetParam;
import club.brivoza.app.config.model.entity.EnumSweetActions;
import club.brivoza.app.pay.common.PayWay;
import club.brivoza.app.pay.common.PriceType;
import club.brivoza.app.pay.model.entity.AlipayResponse;
import club.brivoza.app.pay.model.entity.CRedPacketVO;
import club.brivoza.app.pay.model.entity.SBuySweetPreVO;
import club.brivoza.app.pay.model.entity.SCostMybGetReceiptForViewPhotoVO;
import club.brivoza.app.pay.model.entity.SCostMybVO;
import club.brivoza.app.pay.model.entity.SMybHousePlaceOrderVO;
import club.brivoza.app.pay.model.entity.SProductItemVO;
import club.brivoza.app.pay.model.request.CCostMybForSendInchatVO;
import club.brivoza.app.pay.model.request.CMybHouseOrderVO;
import club.brivoza.app.pay.model.request.CreateOrderParam;
import club.brivoza.app.pay.model.request.DeleteReceiptParam;
import club.brivoza.app.pay.model.request.GetMyBHouseListParam;
import club.brivoza.app.pay.model.request.MybViewPhotoReceiptParam;
import club.brivoza.app.pay.model.request.PayVdParam;
import club.brivoza.app.pay.model.request.PostMybCostParam;
import club.brivoza.app.pay.model.request.PostSweetBuySweetPreParam;
import club.brivoza.app.pay.model.request.WxPreOrderParam;
import club.brivoza.app.pay.model.request.ZfbPreOrderParam;
import club.brivoza.app.pay.model.result.GetMyBHouseListResult;
import club.brivoza.app.pay.model.result.OrderResult;
import club.brivoza.app.pay.model.result.SMaleRichCertCostMybVO;
import club.brivoza.app.pay.model.result.SMybInfoVO;
import club.brivoza.app.pay.model.result.WxPayInfoResult;
import club.brivoza.app.pay.model.result.ZfbPayInfoResult;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.result.AccountRecordResult;
import club.brivoza.app.usercenter.model.result.PayInfoResult;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;
import com.obvatra.nim.app.model.entity.SRedPacketVO;

public class PayController {
    public PayController() {
    }

    /**
     * Holds the Alipay reply set by the caller. Only buildPayParam reads it, copying its
     * alipay_trade_app_pay_response and sign. The two payOrderWith methods reset it to null after
     * success.
     */
    private AlipayResponse alipayResponse;

    public AlipayResponse getAlipayResponse() {
        return alipayResponse;
    }

    public void setAlipayResponse(AlipayResponse alipayResponse) {
        this.alipayResponse = alipayResponse;
    }

    /**
     * Only productId is set, converted with String.valueOf, and a null product throws
     * NullPointerException here. The reply is an OrderResult whose no and _payWay later drive
     * buildPayParam.
     */
    public void payProduct(SProductItemVO product, ApiCallback<OrderResult> callback) {
        CreateOrderParam param = new CreateOrderParam();
        param.productId = String.valueOf(product.productId);
        PayServiceHolder.getPayManager().createOrder(param, callback);
    }

    /**
     * Marks the order with the red_packet price type and attaches the packet details. Unlike
     * payProduct, no productId is set.
     */
    public void payRedPacket(CRedPacketVO redPacketVO, ApiCallback<OrderResult> callback) {
        CreateOrderParam param = new CreateOrderParam();
        param.priceType = PriceType.red_packet;
        param.redpacket = redPacketVO;
        PayServiceHolder.getPayManager().createOrder(param, callback);
    }

    /**
     * no is copied unchanged into the param's no field, which matches the {no} placeholder in the
     * zfb preorder path.
     */
    public void requestZfbPayInfo(String no, ApiCallback<ZfbPayInfoResult> callback) {
        ZfbPreOrderParam param = new ZfbPreOrderParam();
        param.no = no;
        PayServiceHolder.getPayManager().createZfbPreOrder(param, callback);
    }

    public void requestWxPayInfo(String no, ApiCallback<WxPayInfoResult> callback) {
        WxPreOrderParam param = new WxPreOrderParam();
        param.no = no;
        PayServiceHolder.getPayManager().createWxPreOrder(param, callback);
    }

    /**
     * A BaseTokenParam with no extra fields is all this lookup sends.
     */
    public void requestPayInfo(ApiCallback<PayInfoResult> callback) {
        BaseTokenParam params = new BaseTokenParam();
        PayServiceHolder.getPayManager().getMybPayInfo(params, callback);
    }

    public void viewPhotoReceipt(String imageId, String productId, String targetId, ApiCallback<SCostMybGetReceiptForViewPhotoVO> callback) {
        MybViewPhotoReceiptParam param = new MybViewPhotoReceiptParam();
        param.imageId = imageId;
        param.productId = productId;
        param.targetId = targetId;
        PayServiceHolder.getPayManager().viewPhotoCost(param, callback);
    }

    /**
     * The offset is passed to BaseOffsetParam's constructor, while loadMyBHouseList sets it
     * through setOffset on its own param.
     */
    public void loadAccountRecords(int offset, ApiCallback<AccountRecordResult> callback) {
        BaseOffsetParam params = new BaseOffsetParam(offset);
        PayServiceHolder.getPayManager().getMybRecord(params, callback);
    }

    /**
     * Sends the receipt through submitReceipt and wraps the caller's callback. On success the user
     * broadcast for imageId goes out before the caller's onSuccess, so listeners see it first.
     * Failures pass straight through, and onFinish runs the base version and then the caller's.
     * imageId is final because the anonymous callback captures it.
     */
    public void deleteReceipt(final String imageId, String targetId, String receipt, final ApiCallback<CommonResult> callback) {
        DeleteReceiptParam params = new DeleteReceiptParam();
        params.imageId = imageId;
        params.receipt = receipt;
        params.targetId = targetId;
        PayServiceHolder.getPayManager().submitReceipt(params, new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult result) {
                UserModule.sharedController().sendUserBroadcast(imageId);
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                callback.onFailed(apiStatus);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }
        });
    }

    public void loadMyBHouseList(int offset, ApiCallback<GetMyBHouseListResult> callback) {
        GetMyBHouseListParam param = new GetMyBHouseListParam();
        param.setOffset(offset);
        PayServiceHolder.getPayManager().getMyBHouseList(param, callback);
    }

    /**
     * No argument is checked here; each one is copied into CMybHouseOrderVO unchanged.
     */
    public void placeMybHouseOrder(String giftId, String attn, String shippingAddr, String phone, ApiCallback<SMybHousePlaceOrderVO> callback) {
        CMybHouseOrderVO orderVO = new CMybHouseOrderVO();
        orderVO.setAttn(attn);
        orderVO.setGiftId(giftId);
        orderVO.setPhone(phone);
        orderVO.setShippingAddr(shippingAddr);
        PayServiceHolder.getPayManager().placeMybHouseOrder(orderVO, callback);
    }

    /**
     * actions must not be null, because the request carries its getValue() result.
     */
    public void buySweetPre(EnumSweetActions actions, ApiCallback<SBuySweetPreVO> callback) {
        PayServiceHolder.getPayManager().buySweetPre(new PostSweetBuySweetPreParam(actions.getValue()), callback);
    }

    /**
     * postMybCost and sendMybCostInchat take a param the caller has built and add nothing to it.
     */
    public void postMybCost(PostMybCostParam param, ApiCallback<SCostMybVO> callback) {
        PayServiceHolder.getPayManager().postMybCost(param, callback);
    }

    public void sendMybCostInchat(CCostMybForSendInchatVO params, ApiCallback<SCostMybVO> callback) {
        PayServiceHolder.getPayManager().sendMybCostInchat(params, callback);
    }

    /**
     * alipayResponse is cleared only on success, so after a failure a retry reuses the same Alipay
     * reply. Failures are forwarded unchanged, and this wrapper does not override onFinish.
     */
    public void payOrderWithRedPacket(OrderResult orderResult, final ApiCallback<SRedPacketVO> callback) {
        PayVdParam payVdParam = buildPayParam(orderResult);
        PayServiceHolder.getPayManager().payRedPacket(payVdParam, new ApiCallback<SRedPacketVO>() {
            @Override
            public void onSuccess(SRedPacketVO result) {
                setAlipayResponse(null);
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                callback.onFailed(apiStatus);
            }
        });
    }

    /**
     * Wraps the callback the same way as payOrderWithRedPacket, but uses the rich-cert pay call
     * and its SMaleRichCertCostMybVO result.
     */
    public void payOrderWithRichCert(OrderResult orderResult, final ApiCallback<SMaleRichCertCostMybVO> callback) {
        PayVdParam payVdParam = buildPayParam(orderResult);
        PayServiceHolder.getPayManager().payRichCert(payVdParam, new ApiCallback<SMaleRichCertCostMybVO>() {
            @Override
            public void onSuccess(SMaleRichCertCostMybVO result) {
                setAlipayResponse(null);
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                callback.onFailed(apiStatus);
            }
        });
    }

    /**
     * Picks the fields to fill from the order's pay way. Example: an order with _payWay wx and no
     * "A1" gives payWay wx and orderNo "A1", and wallet works the same way. For zfb, the stored
     * Alipay response and sign are copied instead and no orderNo is set. Any other pay way sets
     * only payWay.
     */
    private PayVdParam buildPayParam(OrderResult order) {
        PayVdParam payVdParam = new PayVdParam();
        if (order != null) {
            payVdParam.payWay = order._payWay;
            if (order._payWay == PayWay.zfb) {
                // With no stored Alipay reply, the zfb fields stay unset and nothing fails here.
                if (getAlipayResponse() != null) {
                    payVdParam.alipay_trade_app_pay_response = getAlipayResponse().alipay_trade_app_pay_response;
                    payVdParam.sign = getAlipayResponse().sign;
                }
            } else if (order._payWay == PayWay.wx) {
                payVdParam.orderNo = order.no;
            } else if (order._payWay == PayWay.wallet) {
                payVdParam.orderNo = order.no;
            }
        } else {
            // A null order is treated as a zfb payment, so only the Alipay reply identifies it. If
            // alipayResponse is also null, the param carries only payWay.
            payVdParam.payWay = PayWay.zfb;
            if (getAlipayResponse() != null) {
                payVdParam.alipay_trade_app_pay_response = getAlipayResponse().alipay_trade_app_pay_response;
                payVdParam.sign = getAlipayResponse().sign;
            }
        }
        return payVdParam;
    }

    /**
     * Sends only a token param to the cert rich-pay endpoint. Its result type is the same one
     * payOrderWithRichCert returns.
     */
    public void requestRichCertInfo(ApiCallback<SMaleRichCertCostMybVO> callback) {
        BaseTokenParam params = new BaseTokenParam();
        PayServiceHolder.getPayManager().payCertRich(params, callback);
    }

    public void loadMybInfo(ApiCallback<SMybInfoVO> apiCallback) {
        BaseTokenParam params = new BaseTokenParam();
        PayServiceHolder.getPayManager().getMybInfo(params, apiCallback);
    }
}
