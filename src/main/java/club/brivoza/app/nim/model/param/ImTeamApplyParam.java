/*
 * BaseTokenParam and JsonParam naming a teamId with an isVest flag that defaults to false.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class ImTeamApplyParam extends BaseTokenParam implements JsonParam{
    public String teamId;
    public boolean isVest;
}
