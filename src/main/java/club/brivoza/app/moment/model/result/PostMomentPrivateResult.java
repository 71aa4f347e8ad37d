/*
 * Adds no members; it is SMomentItemVO typed as a CommonResult response.
 */
package club.brivoza.app.moment.model.result;

import club.brivoza.app.moment.model.entity.SMomentItemVO;

import com.ch.base.net.result.CommonResult;

public class PostMomentPrivateResult extends SMomentItemVO implements CommonResult {
}
