/*
 * Adds no members; SRecommendCoterieVO's fields are returned directly as a CommonResult.
 */
package club.brivoza.app.moment.model.result;

import club.brivoza.app.moment.model.entity.SRecommendCoterieVO;

import com.ch.base.net.result.CommonResult;

public class RecommendCoterieResult extends SRecommendCoterieVO implements CommonResult {
}
