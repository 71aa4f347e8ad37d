/*
 * Token request parameters that name an image by id and type, both fields marked ReadOnlyField.
 */
package club.brivoza.app.usercenter.model.request;

import com.ch.base.net.annotation.ReadOnlyField;
import com.ch.base.net.params.BaseTokenParam;

public class ImageRestoreParam extends BaseTokenParam {

    @ReadOnlyField
    public String id;

    @ReadOnlyField
    public String type;
}
