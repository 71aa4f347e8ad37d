/*
 * Token request marked as a JSON parameter, whose only own field, type, carries the ExcludeParam
 * annotation.
 */
package club.brivoza.app.usercenter.model.request;

import com.ch.base.net.annotation.ExcludeParam;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class DoCertsParam extends BaseTokenParam implements JsonParam {

    @ExcludeParam
    public String type;
}
