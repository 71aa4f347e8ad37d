/*
 * Request for SessionApi.bindPhone, tagged JsonParam: phone, area code and check code, with an
 * optional password and social-account tokens.
 */
package club.brivoza.app.session.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class BindPhoneParam extends BaseTokenParam implements JsonParam {

    /**
     * 区号
     */
    public String areaCode;
    /**
     * 手机号
     */
    public String phone;
    /**
     * 验证码
     */
    public String checkcode;

    /**
     * Left false unless the caller sets it.
     */
    public boolean contactsPrivacy;
    /**
     * 明文密码
     */
    public String password;
    /**
     * 社交账号授权 token
     */
    public String token;

    public String accessToken;

}
