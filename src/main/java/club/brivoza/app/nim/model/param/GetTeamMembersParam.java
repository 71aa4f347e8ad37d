/*
 * BaseTokenParam with teamId, size held as a string, and an integer offset.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;

public class GetTeamMembersParam extends BaseTokenParam {
    public String teamId;
    public String size;
    public int offset;
}
