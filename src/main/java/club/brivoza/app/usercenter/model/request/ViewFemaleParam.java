/*
 * Token request marked as a JSON parameter with one integer femaleId field.
 */
package club.brivoza.app.usercenter.model.request;

import com.ch.base.net.annotation.ReadOnlyField;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class ViewFemaleParam extends BaseTokenParam implements JsonParam {

    /**
     * Being a primitive int, femaleId is zero until it is set.
     */
    @ReadOnlyField
    public int femaleId;
}
