/*
 * BaseTokenParam and JsonParam whose only field is an id string.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class PostIdParam extends BaseTokenParam implements JsonParam {
    public String id;
}
