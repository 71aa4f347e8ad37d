/*
 * Token request asking for WeChat pay data for order number no.
 */
package club.brivoza.app.pay.model.request;

import com.ch.base.net.params.BaseTokenParam;

/**
 * 微信预支付请求参数
 *
 */

public class WxPreOrderParam extends BaseTokenParam {
    public String no;//订单号

}
