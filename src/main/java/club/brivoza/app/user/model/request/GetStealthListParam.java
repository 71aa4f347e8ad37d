/*
 * Request parameter holder that adds a public offset field to BaseTokenParam.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;

public class GetStealthListParam extends BaseTokenParam {

    /**
     * Java defaults this int to zero when left unset.
     */
    public int offset;
}
