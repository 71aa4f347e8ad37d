/*
 * Token request parameters carrying a single id, marked with the ReadOnlyField annotation.
 */
package club.brivoza.app.usercenter.model.request;

import com.ch.base.net.annotation.ReadOnlyField;
import com.ch.base.net.params.BaseTokenParam;

public class ViewAgainParam extends BaseTokenParam {

    @ReadOnlyField
    public String id;
}
