/*
 * Sends the authenticated config request as a GET and asks NetApiUtil to parse the response into
 * SConfigVO.
 */
package club.brivoza.app.config;

import club.brivoza.app.common.AppConfig;
import club.brivoza.app.config.model.entity.SConfigVO;

import com.ch.base.net.APICallback;
import com.ch.base.net.NetApiUtil;
import com.ch.base.net.params.BaseTokenParam;

public class ConfigManager {
    /**
     * Built once from AppConfig.HOST_NAME when the class loads.
     */
    public static final String GET_CONFIG = AppConfig.HOST_NAME + "/api/config";

    public void getConfig(BaseTokenParam param, APICallback callback) {
        NetApiUtil.commonGet(GET_CONFIG, param, SConfigVO.class, callback);
    }
}
