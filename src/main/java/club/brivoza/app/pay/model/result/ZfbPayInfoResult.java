/*
 * Alipay prepay result holding signed content and its signature string.
 */
package club.brivoza.app.pay.model.result;

import com.ch.base.net.result.CommonResult;

/**
 * 支付宝预支付结果实体类
 *
 */

public class ZfbPayInfoResult implements CommonResult {
    public String signContent;
    public String sign;
}
