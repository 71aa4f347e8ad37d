/*
 * JSON request that updates one picture, found by id, with new url strings.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class UpdatePicParam extends BaseTokenParam implements JsonParam {
    public String id;
    public String url;  //非必填
    public String furUrl;
}
