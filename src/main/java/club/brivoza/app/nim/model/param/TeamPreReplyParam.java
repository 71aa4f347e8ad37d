/*
 * BaseTokenParam whose only field is a msgId string.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;

public class TeamPreReplyParam extends BaseTokenParam{
    public String msgId;
}
