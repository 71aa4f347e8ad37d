/*
 * JSON request that names the target user by a long userId, which is 0 when unset.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class CreateApplyViewParam extends BaseTokenParam implements JsonParam {
    public long userId;
}
