/*
 * Adds no members; it is SMomentTabVO marked as a CommonResult.
 */
package club.brivoza.app.moment.model.result;

import club.brivoza.app.moment.model.entity.SMomentTabVO;

import com.ch.base.net.result.CommonResult;

public class PostCoterieCreateResult extends SMomentTabVO implements CommonResult {
}
