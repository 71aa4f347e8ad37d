/*
 * BaseTokenParam whose only field is an id string.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;

public class GetFirePicIdParam extends BaseTokenParam {
    public String id;
}
