/*
 * Created-order result: order number, pay way, purpose code and price text, with a float parse of
 * the price.
 */
package club.brivoza.app.pay.model.result;

import club.brivoza.app.pay.common.PayWay;

import com.ch.base.net.result.CommonResult;

/**
 * 创建订单结果实例
 *
 */

public class OrderResult implements CommonResult {
    public static final int PAY_WAY_ALIPAY = 1;//支付宝
    public static final int PAY_WAY_WECHAT = 2;//微信
    public String no; //订单单号
    public PayWay _payWay;//支付方式
    public int _payForWhat;//产品用来购买什么
    public String _price; //价格

    /**
     * Drops a ￥ or 元 sign and parses, so ￥12.5 gives 12.5; a bare number, null or bad text gives
     * 0.
     */
    public float getFloatPrice() {
        try {
            if (_price.contains("￥")) {
                return Float.parseFloat(_price.replace("￥", ""));
            }
            if (_price.contains("元")) {
                return Float.parseFloat(_price.replace("元", ""));
            }
        } catch (Exception e) {
        }
        return 0f;
    }
}
