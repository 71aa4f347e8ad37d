/*
 * Token-carrying request that also sends a separate token string.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;

public class XGTokenParam extends BaseTokenParam {
    public String token;
}
