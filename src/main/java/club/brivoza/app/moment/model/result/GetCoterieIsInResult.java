/*
 * Wraps a single boolean, false unless set, as a CommonResult.
 */
package club.brivoza.app.moment.model.result;

import com.ch.base.net.result.CommonResult;

public class GetCoterieIsInResult implements CommonResult {
    public boolean result;
}
