/*
 * Token request parameters holding a single ticket id, marked ReadOnlyField.
 */
package club.brivoza.app.usercenter.model.request;

import com.ch.base.net.annotation.ReadOnlyField;
import com.ch.base.net.params.BaseTokenParam;

public class FvStatusParam extends BaseTokenParam {

    @ReadOnlyField
    public String ticketId;
}
