/*
 * Unread-message request; needDetail is false unless the caller sets it.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;

public class MsgUnreadParam extends BaseTokenParam {
    public boolean needDetail;
}
