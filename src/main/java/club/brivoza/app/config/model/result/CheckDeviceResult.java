/*
 * Result holding the single boolean outcome of a device check.
 */
package club.brivoza.app.config.model.result;

import com.ch.base.net.result.CommonResult;

public class CheckDeviceResult implements CommonResult {
    public boolean checkResult;
}
