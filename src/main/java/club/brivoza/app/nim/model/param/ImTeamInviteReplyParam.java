/*
 * BaseTokenParam and JsonParam with msgId, a boxed isVest that may stay null, and the toState
 * code.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class ImTeamInviteReplyParam extends BaseTokenParam implements JsonParam {
    public String msgId;
    public Boolean isVest;
    //1000邀请回复 同意
    //2000拒绝
    public int toState;
}
