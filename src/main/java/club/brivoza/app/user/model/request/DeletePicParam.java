/*
 * Token-carrying request that names one picture by an id string marked ReadOnlyField.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.annotation.ReadOnlyField;
import com.ch.base.net.params.BaseTokenParam;

public class DeletePicParam extends BaseTokenParam {
    @ReadOnlyField
    public String id;
}
