/*
 * BaseTokenParam with targetUserId, targetAlias and momentId, but no JsonParam.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;

public class GetVestMomentUserStateParam extends BaseTokenParam {
    public String targetUserId;
    public String targetAlias;
    public String momentId;
}
