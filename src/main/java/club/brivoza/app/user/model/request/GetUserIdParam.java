/*
 * Token-carrying request that carries one user id string.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;

public class GetUserIdParam extends BaseTokenParam {
    public String userId;
}
