package club.brivoza.app.male.model.request;

import com.ch.base.net.annotation.APIHeader;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

/**
 * JSON token request that sends the certification type as a header, not in the body.
 */
public class DoCertsParam extends BaseTokenParam implements JsonParam {

    @APIHeader
    public String type;

}
