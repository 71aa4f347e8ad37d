/*
 * JSON request that carries the ids as one string rather than as a list.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

/**
 * Info: 返回兴趣符合的
 */
public class InterestFilterParam extends BaseTokenParam implements JsonParam {
    public String ids;
}
