/*
 * JSON request that names the user to fetch by a single id string marked ReadOnlyField.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.annotation.ReadOnlyField;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class GetUserParam extends BaseTokenParam implements JsonParam {
    @ReadOnlyField
    public String id;
}
