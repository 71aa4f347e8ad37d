/*
 * Adds nothing to SUserLoveResultVO except marking it as a CommonResult.
 */
package club.brivoza.app.user.model.result;

import club.brivoza.app.user.model.entity.SUserLoveResultVO;

import com.ch.base.net.result.CommonResult;

public class UserLoveResult extends SUserLoveResultVO implements CommonResult {
}
