/*
 * Carries the server's answer to whether a phone number is already bound.
 */
package club.brivoza.app.session.model.result;

import com.ch.base.net.result.CommonResult;

public class BindInfoResult implements CommonResult {

    public boolean binded;

}
