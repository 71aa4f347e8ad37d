/*
 * CommonResult whose only field is a teamId string.
 */
package club.brivoza.app.nim.model.entity;

import com.ch.base.net.result.CommonResult;

public class TeamInviteReplyVO implements CommonResult {
    public String teamId;
}
