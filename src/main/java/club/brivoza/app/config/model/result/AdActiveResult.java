/*
 * Result carrying a single device id string.
 */
package club.brivoza.app.config.model.result;

import com.ch.base.net.result.CommonResult;

public class AdActiveResult implements CommonResult {
    public String  deviceId;
}
