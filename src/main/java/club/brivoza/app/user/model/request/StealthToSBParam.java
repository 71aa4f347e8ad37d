/*
 * JSON request that sets a stealth flag, true or false, toward one user.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class StealthToSBParam extends BaseTokenParam implements JsonParam {
    public String userId;
    public boolean stealth;

}
