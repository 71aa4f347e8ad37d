/*
 * Response carrying one String code and nothing else.
 */
package club.brivoza.app.user.model.result;

import com.ch.base.net.result.CommonResult;

public class SUserCodeVO implements CommonResult {
    public String code;
}
