/*
 * CommonResult combining an operationState code, a desc string, and two booleans, available and
 * vestEnable.
 */
package club.brivoza.app.nim.model.entity;

import com.ch.base.net.result.CommonResult;

public class TeamPreReplyInviteVO implements CommonResult {
    public int operationState;
    public String desc;
    public boolean available;
    public boolean vestEnable;
}
