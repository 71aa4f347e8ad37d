/*
 * Token request marked as a JSON parameter that carries a list of TagVo entries.
 */
package club.brivoza.app.usercenter.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

import java.util.ArrayList;
import java.util.List;

public class SelfTagParam extends BaseTokenParam implements JsonParam {

    /**
     * Starts as an empty list rather than null, so entries can be added without a null check.
     */
    public List<TagVo> tags = new ArrayList<>();
}
