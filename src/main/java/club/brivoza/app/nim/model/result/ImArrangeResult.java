/*
 * Gives ImArrangeVO the CommonResult type without adding fields or behavior.
 */
package club.brivoza.app.nim.model.result;

import com.ch.base.net.result.CommonResult;
import com.netease.nim.uikit.app.model.ImArrangeVO;

public class ImArrangeResult extends ImArrangeVO implements CommonResult {
}
