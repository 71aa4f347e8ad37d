/*
 * Status hook that replaces the message of any HTTP 401 status with a prompt to log in again.
 */
package club.brivoza.app.base.net;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;

public class LoginExpiredHandler implements ApiCallback.StatusHandler {
    @Override
    public void handleStatus(APIStatus apiStatus) {
        if(apiStatus.getCode() == 401){
            apiStatus.message("你的登录已过期，请重新登录");
        }
    }
}
