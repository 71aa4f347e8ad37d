/*
 * Request for SessionApi.updatePassword: resets the password by phone, area code and SMS check
 * code, built on BaseParam, unlike ModifyPasswordParam's BaseTokenParam.
 */
package club.brivoza.app.session.model.request;

import com.ch.base.net.params.BaseParam;
import com.ch.base.net.params.JsonParam;

public class UpdatePasswordParam extends BaseParam implements JsonParam {
    /**
     * 新的登录密码
     */
    public String password;
    /**
     * 区域号码
     */
    public String areaCode;
    /**
     * 手机号码
     */
    public String phone;
    /**
     * 短信验证码
     */
    public String checkcode;
}
