/*
 * JSON token request that marks the numeric femaleId for the API path.
 */
package club.brivoza.app.male.model.request;

import com.ch.base.net.annotation.APIPath;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class ViewFemaleParam extends BaseTokenParam implements JsonParam {

    @APIPath
    public int femaleId;

}
