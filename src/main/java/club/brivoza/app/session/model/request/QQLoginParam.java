/*
 * Request for SessionApi.loginWithQq: the QQ nickname, openId and accessToken, plus the same mac
 * and deviceToken fields the other log-in requests send.
 */
package club.brivoza.app.session.model.request;

import com.ch.base.net.params.BaseParam;
import com.ch.base.net.params.JsonParam;

public class QQLoginParam extends BaseParam implements JsonParam {

    /**
     * 用户昵称
     */
    public String nickName;

    /**
     * QQ 用户标识
     */
    public String openId;

    /**
     * QQ 登录授权标识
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
