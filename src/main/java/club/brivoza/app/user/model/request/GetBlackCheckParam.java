/*
 * Token-carrying request with two string identifiers for a block check.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;

public class GetBlackCheckParam extends BaseTokenParam {
    public String userId;  //发起方用户id
    public String sessionId;  //纯网易云上的用户id
}
