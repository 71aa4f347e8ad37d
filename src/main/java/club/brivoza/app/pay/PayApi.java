/*
 * Declares the pay module's server calls, and PayServiceHolder turns the interface into a working
 * implementation through ApiProxyFactory. Every method returns nothing: any reply arrives through
 * the ApiCallback. The callback's type argument picks the CommonResult subtype the caller expects.
 * The annotation on each method holds its request path.
 */
package club.brivoza.app.pay;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.annotation.ApiHeader;
import com.ch.base.net.annotation.ApiName;
import com.ch.base.net.annotation.ApiPath;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;
import com.ch.base.net.result.CommonResult;

interface PayApi {

    /**
     * Methods under ApiHeader or ApiPath need a parameter that is both a BaseTokenParam and a
     * JsonParam. Those under ApiName need only a BaseTokenParam, so PayController can pass a bare
     * BaseTokenParam to them.
     */
    @ApiHeader("/api/pay/order")
    <P extends BaseTokenParam & JsonParam,T extends CommonResult> void createOrder(P param, ApiCallback<T> apiCallback);

    /**
     * PayController.deleteReceipt sends its DeleteReceiptParam through this call.
     */
    @ApiPath("/api/receipt")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void submitReceipt(P param, ApiCallback<T> apiCallback);

    @ApiHeader("/api/myb/cost")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void postMybCost(P param, ApiCallback<T> apiCallback);

    @ApiHeader("/api/sweet/buySweetPre")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void buySweetPre(P param, ApiCallback<T> apiCallback);

    @ApiHeader("/api/mybhouse/order/place")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void placeMybHouseOrder(P param, ApiCallback<T> apiCallback);

    /**
     * Both payRedPacket and payRichCert receive the PayVdParam that PayController.buildPayParam
     * builds from an OrderResult.
     */
    @ApiName("/api/pay/vd/redpacket")
    <P extends BaseTokenParam, T extends CommonResult> void payRedPacket(P param, ApiCallback<T> apiCallback);

    @ApiHeader("/api/myb/cost/send-inchat")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void sendMybCostInchat(P param, ApiCallback<T> apiCallback);

    @ApiName("/api/pay/vd/rich-pay")
    <P extends BaseTokenParam, T extends CommonResult> void payRichCert(P param, ApiCallback<T> apiCallback);

    /**
     * The path holds a {no} placeholder, and PayController.requestZfbPayInfo sets the param's no
     * field before calling.
     */
    @ApiName("/api/pay/zfb/preorder/{no}")
    <P extends BaseTokenParam, T extends CommonResult> void createZfbPreOrder(P param, ApiCallback<T> apiCallback);

    @ApiName("/api/cert/rich-pay")
    <P extends BaseTokenParam, T extends CommonResult> void payCertRich(P param, ApiCallback<T> apiCallback);

    @ApiName("/api/myb/payinfo")
    <P extends BaseTokenParam, T extends CommonResult> void getMybPayInfo(P param, ApiCallback<T> apiCallback);

    @ApiName("/api/myb/record")
    <P extends BaseTokenParam, T extends CommonResult> void getMybRecord(P param, ApiCallback<T> apiCallback);

    @ApiName("/api/mybhouse/list")
    <P extends BaseTokenParam, T extends CommonResult> void getMyBHouseList(P param, ApiCallback<T> apiCallback);

    @ApiHeader("/api/myb/photocost")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void viewPhotoCost(P param, ApiCallback<T> apiCallback);

    @ApiName("/api/pay/wx/preorder")
    <P extends BaseTokenParam, T extends CommonResult> void createWxPreOrder(P param, ApiCallback<T> apiCallback);

    @ApiName("/api/myb")
    <P extends BaseTokenParam, T extends CommonResult> void getMybInfo(P param, ApiCallback<T> apiCallback);
}
