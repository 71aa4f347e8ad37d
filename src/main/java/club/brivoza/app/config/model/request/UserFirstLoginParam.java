/*
 * Token-carrying JSON request that carries a list of user ids.
 */
package club.brivoza.app.config.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

import java.util.ArrayList;

public class UserFirstLoginParam extends BaseTokenParam implements JsonParam {
    /**
     * Starts empty, so ids can be added without a null check.
     */
    public ArrayList<String> uids = new ArrayList<>();
}
