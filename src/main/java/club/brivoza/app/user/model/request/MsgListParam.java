/*
 * Request for one message group's list, starting at an integer offset.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;

public class MsgListParam extends BaseTokenParam {
    public String messageGroup;
    public int offset;
}
