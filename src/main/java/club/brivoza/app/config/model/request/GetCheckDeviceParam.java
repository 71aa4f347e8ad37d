/*
 * Carries one device token; unlike the other request classes here, it is not a JsonParam.
 */
package club.brivoza.app.config.model.request;

import com.ch.base.net.params.BaseParam;

public class GetCheckDeviceParam extends BaseParam {
    public String deviceToken;
}
