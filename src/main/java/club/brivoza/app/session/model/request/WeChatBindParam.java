/*
 * Its code matches the {code} placeholder in SessionApi.bindWeChat's path.
 */
package club.brivoza.app.session.model.request;

import com.ch.base.net.annotation.ReadOnlyField;
import com.ch.base.net.params.BaseTokenParam;

public class WeChatBindParam extends BaseTokenParam {

    @ReadOnlyField
    public String code;

}
