/*
 * A CommonResult whose only payload is the boolean field result.
 */
package club.brivoza.app.base.net.model.result;

import com.ch.base.net.result.CommonResult;

public class BooleanResult implements CommonResult {
    public boolean result;
}
