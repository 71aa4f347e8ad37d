/*
 * Request parameters that add a public integer offset to BaseTokenParam's fields.
 */
package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.BaseTokenParam;

public class GetCoterieRecommendParam extends BaseTokenParam {
    public int offset;

}
