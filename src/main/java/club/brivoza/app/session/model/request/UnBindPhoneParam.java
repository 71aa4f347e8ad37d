/*
 * Request for SessionApi.unbindPhone, a BaseTokenParam tagged JsonParam: the phone and area code
 * to unbind and their check code.
 */
package club.brivoza.app.session.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class UnBindPhoneParam extends BaseTokenParam implements JsonParam {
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

}
