/*
 * Token request parameters carrying one certification type string, marked ReadOnlyField.
 */
package club.brivoza.app.usercenter.model.request;

import com.ch.base.net.annotation.ReadOnlyField;
import com.ch.base.net.params.BaseTokenParam;

public class CertTypeParam extends BaseTokenParam {

    @ReadOnlyField
    public String type;
}
