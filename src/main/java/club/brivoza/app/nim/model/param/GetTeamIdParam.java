/*
 * BaseTokenParam whose only field is a teamId string.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;

public class GetTeamIdParam extends BaseTokenParam{
    public String teamId;
}
