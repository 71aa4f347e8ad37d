/*
 * Token request for Alipay pay data for order no; that field carries the ReadOnlyField annotation.
 */
package club.brivoza.app.pay.model.request;

import com.ch.base.net.annotation.ReadOnlyField;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class ZfbPreOrderParam extends BaseTokenParam implements JsonParam {
    @ReadOnlyField
    public String no;
}
