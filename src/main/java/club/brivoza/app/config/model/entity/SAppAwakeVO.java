/*
 * Result object with one flag telling the client whether an update is forced.
 */
package club.brivoza.app.config.model.entity;

import com.ch.base.net.result.CommonResult;

public class SAppAwakeVO implements CommonResult {
    public boolean forceUpdate;
}
