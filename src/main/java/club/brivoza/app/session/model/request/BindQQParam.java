/*
 * Its fields are named to match the nickName, openId and accessToken placeholders in bindQq's
 * path, and each one is marked ReadOnlyField.
 */
package club.brivoza.app.session.model.request;

import com.ch.base.net.annotation.ReadOnlyField;
import com.ch.base.net.params.BaseTokenParam;

public class BindQQParam extends BaseTokenParam {

    @ReadOnlyField
    public String nickName;

    @ReadOnlyField
    public String openId;

    @ReadOnlyField
    public String accessToken;
}
