/*
 * Holds the user-center endpoint URLs, each built by appending a path to AppSettings.apiHost when
 * an instance is created. The {type} and {femaleId} placeholders stay in the strings as written.
 */
package club.brivoza.app.usercenter;

import club.brivoza.app.common.AppSettings;

public final class ApiUrls {

    public String certInfoUrl = AppSettings.apiHost + "/api/certification/male/info";

    public String doCertsUrl = AppSettings.apiHost + "/api/certification/male/do-certs/{type}";

    public String viewFemaleUrl = AppSettings.apiHost + "/api/user/male/view-female/{femaleId}";

    public String vipPayInfoUrl = AppSettings.apiHost + "/api/vip/payinfo";

    public String malePayInfoUrl = AppSettings.apiHost + "/api/certification/male/payinfo";

    public String certTypeUrl = AppSettings.apiHost + "/api/certification/{type}";

}
