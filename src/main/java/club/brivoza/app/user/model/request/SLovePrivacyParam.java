/*
 * JSON request that switches one privacy option on or off through open.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class SLovePrivacyParam extends BaseTokenParam implements JsonParam {

    public boolean open;
}
