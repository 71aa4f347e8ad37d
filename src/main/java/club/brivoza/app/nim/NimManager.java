/*
 * Sends the IM token request as a GET to a URL built from the configured host, with NimTokenResult
 * as the result class and the caller's callback receiving the outcome.
 */
package club.brivoza.app.nim;

import android.util.Log;

import club.brivoza.app.common.AppConfig;
import club.brivoza.app.nim.model.NimTokenResult;

import com.ch.base.net.APICallback;
import com.ch.base.net.NetApiUtil;
import com.ch.base.net.params.BaseTokenParam;

public class NimManager {

    public static final String GET_IM_TOKEN = AppConfig.HOST_NAME + "/api/im/token";

    public void getImToken(BaseTokenParam param, APICallback callback) {
        Log.e("app-im", "getImToken");
        NetApiUtil.commonGet(GET_IM_TOKEN, param, NimTokenResult.class, callback);
    }
}
