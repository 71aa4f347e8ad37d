/*
 * Server-supplied WeChat Pay parameters: app ID, partner ID, prepay ID, nonce string, timestamp
 * and signature, all strings.
 */
package club.brivoza.app.pay.model.result;

import com.ch.base.net.result.CommonResult;

/**
 * 微信支付信息结果实体
 *
 */

public class WxPayInfoResult implements CommonResult {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
}
