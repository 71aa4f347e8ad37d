/*
 * JSON request that names a target user and one image by id.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class PutFirePicParam extends BaseTokenParam implements JsonParam {
    public String targetId;
    public String imageId;
}
