package club.brivoza.app.male.model.request;

import com.ch.base.net.annotation.APIPath;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

/**
 * JSON token request that puts the certification type into the API path.
 */
public class DoCertsParam extends BaseTokenParam implements JsonParam {

    @APIPath
    public String type;

}
