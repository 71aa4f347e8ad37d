/*
 * Its accessToken matches the {accessToken} placeholder in SessionApi.bindWeibo's path.
 */
package club.brivoza.app.session.model.request;

import com.ch.base.net.annotation.ReadOnlyField;
import com.ch.base.net.params.BaseTokenParam;

public class BindWeiboParam extends BaseTokenParam {

    @ReadOnlyField
    public String accessToken;

}
