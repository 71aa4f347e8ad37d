/*
 * Token request parameters carrying an id and a status string, both marked ReadOnlyField.
 */
package club.brivoza.app.usercenter.model.request;

import com.ch.base.net.annotation.ReadOnlyField;
import com.ch.base.net.params.BaseTokenParam;

public class ViewAgainDealParam extends BaseTokenParam {

    @ReadOnlyField
    public String id;

    @ReadOnlyField
    public String status;
}
