/*
 * Exposes GroupItemVO unchanged as a CommonResult, adding no fields.
 */
package club.brivoza.app.nim.model.result;

import com.ch.base.net.result.CommonResult;
import com.netease.nim.uikit.app.model.GroupItemVO;

public class GroupItemResult extends GroupItemVO implements CommonResult {
}
