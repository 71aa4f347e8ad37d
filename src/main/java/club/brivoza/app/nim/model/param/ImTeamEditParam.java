/*
 * BaseTokenParam and JsonParam with a teamId, an EditType value, and optional teamName, teamNick,
 * teamIntroduce and vestEnable.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class ImTeamEditParam extends BaseTokenParam implements JsonParam {
    public enum EditType {
        t_name, t_vest, t_u_nick, t_info
    }
    public String teamId;
    public EditType editType;
    public String teamName;
    public String teamNick;
    public String teamIntroduce;
    /**
     * Boxed, so it can stay null.
     */
    public Boolean vestEnable;
}
