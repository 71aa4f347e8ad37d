/*
 * Query for SessionApi.queryPhoneBindInfo: area code and phone, without the JsonParam tag.
 */
package club.brivoza.app.session.model.request;

import com.ch.base.net.params.BaseParam;

public class PhoneBindInfoParam extends BaseParam {

    /**
     * 区号
     */
    public String areaCode;
    /**
     * 手机号
     */
    public String phone;

}
