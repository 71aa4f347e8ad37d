/*
 * Token request to verify a finished payment: order number, signature, pay way and Alipay's raw
 * response string.
 */
package club.brivoza.app.pay.model.request;

import club.brivoza.app.pay.common.PayWay;

import com.ch.base.net.params.BaseTokenParam;

/**
 * 支付后验签请求实体
 *
 */

public class PayVdParam extends BaseTokenParam {
    public String orderNo;
    public String sign;//签名
    public PayWay payWay;//支付方式
    public String alipay_trade_app_pay_response;//支付宝返回的alipay_trade_app_pay_response内容
}
