/*
 * Request parameters holding the WeChat authorization code, as a BaseParam that also implements
 * JsonParam.
 */
package club.brivoza.app.session.model.result;

import com.ch.base.net.annotation.APIPath;
import com.ch.base.net.params.BaseParam;
import com.ch.base.net.params.JsonParam;

public class WeChatLoginParam extends BaseParam implements JsonParam {

    @APIPath
    public String code;

}
