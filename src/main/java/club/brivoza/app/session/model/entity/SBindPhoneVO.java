/*
 * Result of SessionApi's binding lookups and its QQ and Weibo bind calls: a phone plus linked
 * account names.
 */
package club.brivoza.app.session.model.entity;

import com.ch.base.net.result.CommonResult;

public class SBindPhoneVO implements CommonResult {

    public String phone;

    public String wxName;

    public String qqName;

    public String wbName;

    public int association;

}
