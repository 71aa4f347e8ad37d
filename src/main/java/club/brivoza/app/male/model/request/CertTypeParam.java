/*
 * Token request whose type value is marked for the API path.
 */
package club.brivoza.app.male.model.request;

import com.ch.base.net.annotation.APIPath;
import com.ch.base.net.params.BaseTokenParam;

public class CertTypeParam extends BaseTokenParam  {

    @APIPath
    public String type;

}
