/*
 * Request for SessionApi.login, tagged JsonParam like the register and social log-in requests;
 * username holds the phone number, which is paired with areaCode.
 */
package club.brivoza.app.session.model.request;

import com.ch.base.net.params.BaseParam;
import com.ch.base.net.params.JsonParam;

public class LoginParam extends BaseParam implements JsonParam {
    /**
     * 用户名（手机号）
     */
    public String username;
    /**
     * 地区号
     */
    public String areaCode;
    /**
     * 密码
     */
    public String password;
    /**
     * 机器的MB码
     */
    public String mac;
    /**
     * 接入推送用到的设备token
     */
    public String deviceToken;
 
}
