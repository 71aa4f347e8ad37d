/*
 * Request to clear every message of the named group.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;

public class MsgClearAllParam extends BaseTokenParam {
    public String group;
}
