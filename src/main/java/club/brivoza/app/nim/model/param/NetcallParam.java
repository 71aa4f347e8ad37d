/*
 * BaseTokenParam with userId, id and a long duration; it is not a JsonParam.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;

public class NetcallParam  extends BaseTokenParam {
    public String userId;
    public long duration;
    public String id;
}
