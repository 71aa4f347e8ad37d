/*
 * A global error listener that rewrites the message of any 401 response to ask the user to log in
 * again; other responses pass unchanged.
 */
package club.brivoza.app.base.net;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;

/**
 * Token过期全局处理
 * 设置Token过期回调
 */
public final class TokenExpiredHandler implements ApiCallback.GlobalErrorListener {

    @Override
    public final void handle(ApiResponse response) {
        if (response.getCode() == 401) {
            response.setMessage("你的登录已过期，请重新登录");
        }
    }
}
