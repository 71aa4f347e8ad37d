/*
 * Adds no fields; it marks SSelfLoveResultVO as a CommonResult for the net result layer.
 */
package club.brivoza.app.user.model.result;

import club.brivoza.app.user.model.entity.SSelfLoveResultVO;

import com.ch.base.net.result.CommonResult;

public class SelfLoveResult extends SSelfLoveResultVO implements CommonResult {
}
