/*
 * Token-carrying JSON request that pairs a device id with the user id.
 */
package club.brivoza.app.config.model.request;

import com.ch.base.BaseConfig;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class AdActiveRegisterParam extends BaseTokenParam implements JsonParam {

    public String deviceId;
    /**
     * Read from BaseConfig.uid at construction; later reassignments of BaseConfig.uid do not
     * change this field.
     */
    public String userId = BaseConfig.uid;
}
