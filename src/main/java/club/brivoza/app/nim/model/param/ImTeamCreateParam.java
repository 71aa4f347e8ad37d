/*
 * BaseTokenParam and JsonParam with name, introduce, the inviteUserIds list and two booleans,
 * vestEnable and isVest, both starting false.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

import java.util.ArrayList;

public class ImTeamCreateParam extends BaseTokenParam implements JsonParam {
    public String name;
    public String introduce;
    public boolean vestEnable;//默认值
    public ArrayList<String> inviteUserIds;
    public boolean isVest;

}
