/*
 * JSON request that sets one message option through its name, numeric id, type and on/off flag.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class PutMsgSettingParam extends BaseTokenParam implements JsonParam {
    public String name;
    public int id;
    public boolean on;
    public String type;
}
