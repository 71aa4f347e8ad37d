/*
 * BaseTokenParam whose only field is a sessionId string.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;

public class GetSessionIdParam extends BaseTokenParam {
    public String sessionId;
}
