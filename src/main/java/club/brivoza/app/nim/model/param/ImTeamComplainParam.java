/*
 * BaseTokenParam and JsonParam holding teamId, a string type, desc, and an images string list.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

import java.util.ArrayList;

public class ImTeamComplainParam extends BaseTokenParam implements JsonParam {
    public String teamId;
    public String type;
    public String desc;
    public ArrayList<String> images;
}
