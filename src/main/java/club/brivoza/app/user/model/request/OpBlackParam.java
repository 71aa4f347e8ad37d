/*
 * JSON request that applies an operation, given as an opType string, to a target user.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class OpBlackParam extends BaseTokenParam implements JsonParam {
    public String targetId;
    public String opType;
}
