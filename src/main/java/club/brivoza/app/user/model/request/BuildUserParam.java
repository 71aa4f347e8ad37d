/*
 * Token-carrying JSON request body holding gender, privacy status and a wx string for building a
 * user profile.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class BuildUserParam extends BaseTokenParam implements JsonParam {
    public String gender;
    public String privacyStatus;
    public String wx;

    public BuildUserParam() {

    }
}
