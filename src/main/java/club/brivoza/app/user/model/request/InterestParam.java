/*
 * Request that names one target user id, marked ReadOnlyField.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.annotation.ReadOnlyField;
import com.ch.base.net.params.BaseTokenParam;

public class InterestParam extends BaseTokenParam {
    @ReadOnlyField
    public String targetUserId;
}
