/*
 * BaseTokenParam and JsonParam naming a targetUserId and teamId, plus targetAlias text and
 * targetAliasIcon.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class CTeamVestCreateVO extends BaseTokenParam implements JsonParam {
    public String targetUserId;
    public String teamId;
    public String targetAlias;
    public String targetAliasIcon;
}
