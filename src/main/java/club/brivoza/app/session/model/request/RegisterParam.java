/*
 * Request for SessionApi.register: phone, area code and check code with the chosen password, plus
 * mac and deviceToken as in LoginParam; tagged JsonParam.
 */
package club.brivoza.app.session.model.request;

import com.ch.base.net.params.BaseParam;
import com.ch.base.net.params.JsonParam;

public class RegisterParam extends BaseParam implements JsonParam {
    /**
     * 手机号
     */
    public String phone;
    /**
     * 用户密码
     */
    public String password;
    /**
     * 区号
     */
    public String areaCode;
    /**
     * 验证码
     */
    public String checkcode;
    /**
     * 机器对应的mb码
     */
    public String mac;
    /**
     * 推送设备token
     */
    public String deviceToken;
}
