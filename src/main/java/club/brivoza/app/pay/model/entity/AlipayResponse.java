/*
 * Reads an Alipay app-pay result JSON string into three public string fields, set once in the
 * constructor.
 */
package club.brivoza.app.pay.model.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付返回实体
 *
 */

public class AlipayResponse implements Serializable {

    public String alipay_trade_app_pay_response;

    public String sign;

    public String sign_type;

    public AlipayResponse(final String resultJsonStr) {
        // A missing key makes getString throw; the exception is only printed, so fields read
        // earlier keep their values and later ones stay null.
        try {
            final JSONObject jsonObject = new JSONObject(resultJsonStr);

            this.alipay_trade_app_pay_response = jsonObject.getString("alipay_trade_app_pay_response");
            this.sign = jsonObject.getString("sign");
            this.sign_type = jsonObject.getString("sign_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
