/*
 * BaseTokenParam and JsonParam with userId, sessionId and an integer sessionType.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class NetcallCreateParam extends BaseTokenParam implements JsonParam {
    public String userId;
    public String sessionId;
    public int sessionType;
}
