/*
 * JSON request that switches one privacy setting, chosen by numeric id, on or off; the chat
 * privacy request extends it.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class UpdatePrivacyParam extends BaseTokenParam implements JsonParam {
    public int id;
    public boolean on;
}
