/*
 * BaseTokenParam and JsonParam pairing a teamId with an inviteUserIds list that starts null.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

import java.util.ArrayList;

public class ImTeamInviteParam extends BaseTokenParam implements JsonParam {
    public String teamId;
    public ArrayList<String> inviteUserIds;
}
