/*
 * JSON request of device identifiers, with deviceType preset to "android".
 */
package club.brivoza.app.config.model.request;

import club.brivoza.app.utils.SystemInfo;

import com.ch.base.net.params.BaseParam;
import com.ch.base.net.params.JsonParam;

public class AdActiveParam extends BaseParam implements JsonParam {
    public String deviceType = "android";
    public String imei;
    public String userAgent;
    public String mac;
    public String androidId;
    public String aaid;
    /**
     * Built once per instance by prefixing "android " to SystemInfo.getOsVersion().
     */
    public String sysVersion = "android " + SystemInfo.getOsVersion();
}
