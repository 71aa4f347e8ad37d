/*
 * Request for SessionApi.loginWithWeChat: the WeChat authorization code plus the mac and
 * deviceToken fields it shares with LoginParam.
 */
package club.brivoza.app.session.model.request;

import com.ch.base.net.params.BaseParam;
import com.ch.base.net.params.JsonParam;

public class WeChatLoginParam extends BaseParam implements JsonParam {
    /**
     * 微信授权码
     */
    public String code;
    /**
     * 机器的MB码
     */
    public String mac;
    /**
     * 接入推送用到的设备token
     */
    public String deviceToken;

}
