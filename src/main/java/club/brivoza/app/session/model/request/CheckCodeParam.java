/*
 * Request for SessionApi.checkCode: phone, area code, the check type and a validate value, without
 * the JsonParam tag.
 */
package club.brivoza.app.session.model.request;

import com.ch.base.net.params.BaseParam;

public class CheckCodeParam extends BaseParam {
    /**
     * 验证码校验类型
     */
    public String phoneCheckCodeType;
    /**
     * 区号
     */
    public String areaCode;
    /**
     * 手机号
     */
    public String phone;
    /**
     * 校验值
     */
    public String validate;
}
