/*
 * Request for SessionApi.modifyPassword: the old and new passwords, on a BaseTokenParam base and
 * tagged JsonParam.
 */
package club.brivoza.app.session.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class ModifyPasswordParam extends BaseTokenParam implements JsonParam {

    /**
     * 原来的密码
     */
    public String originPassword;

    /**
     * 新的密码
     */
    public String password;

}
