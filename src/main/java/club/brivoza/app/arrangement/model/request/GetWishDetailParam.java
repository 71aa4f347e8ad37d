/*
 * Request parameters for a token-based call, with a userId field marked read-only.
 */
package club.brivoza.app.arrangement.model.request;

import com.ch.base.net.annotation.ReadOnlyField;
import com.ch.base.net.params.BaseTokenParam;

public class GetWishDetailParam extends BaseTokenParam {
    @ReadOnlyField
    public String userId;
}
