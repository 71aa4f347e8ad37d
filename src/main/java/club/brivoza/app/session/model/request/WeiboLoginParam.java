/*
 * Request for SessionApi.loginWithWeibo: the Weibo accessToken plus mac and deviceToken, shaped
 * like QQLoginParam without nickName and openId.
 */
package club.brivoza.app.session.model.request;

import com.ch.base.net.params.BaseParam;
import com.ch.base.net.params.JsonParam;

public class WeiboLoginParam extends BaseParam implements JsonParam {

    /**
     * 微博 accessToken
     */
    public String accessToken;

    /**
     * 设备标识
     */
    public String mac;

    /**
     * 推送设备标识
     */
    public String deviceToken;

}
