/*
 * Result carrying a single integer state, which is zero unless assigned.
 */
package club.brivoza.app.nim.model.result;

import com.ch.base.net.result.CommonResult;

public class MomentChatStateResult implements CommonResult {
    public int state;
}
