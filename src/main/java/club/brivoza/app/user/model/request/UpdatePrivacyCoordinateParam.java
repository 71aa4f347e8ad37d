/*
 * JSON request that sets the coordinate privacy value, as a string, for the given id.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class UpdatePrivacyCoordinateParam extends BaseTokenParam implements JsonParam {

    public String id;
    public String coordinatePrivacy;
}
