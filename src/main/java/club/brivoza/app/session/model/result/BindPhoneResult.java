/*
 * Holds the reply of a phone-binding request; BindMobileActivity only uses it to confirm success.
 */
package club.brivoza.app.session.model.result;

import com.ch.base.net.result.CommonResult;

public class BindPhoneResult implements CommonResult {

    public String phone;

    public int association;

    public String wxName;

    public String bindPhoneToShow;

}
