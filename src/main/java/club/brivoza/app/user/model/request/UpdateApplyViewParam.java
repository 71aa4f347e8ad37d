/*
 * JSON request that moves one message for a user to a new state; toState is 0 when unset.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class UpdateApplyViewParam extends BaseTokenParam implements JsonParam {

    public String messageId;
    public String userId;
    // 0. 未处理
    //1. 接受
    //2. 不接受
    //3. 删除
    public int toState;
}
