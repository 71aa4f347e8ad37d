/*
 * Exposes every SGFireImageItem field unchanged under the CommonResult type.
 */
package club.brivoza.app.nim.model.result;

import com.ch.base.net.result.CommonResult;
import com.netease.nim.uikit.app.model.SGFireImageItem;

public class FireImageResult extends SGFireImageItem implements CommonResult {
}
