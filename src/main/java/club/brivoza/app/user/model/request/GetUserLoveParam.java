/*
 * JSON request carrying one target user id, with that field marked ReadOnlyField.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.annotation.ReadOnlyField;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class GetUserLoveParam extends BaseTokenParam implements JsonParam {
    @ReadOnlyField
    public String targetId;
}
