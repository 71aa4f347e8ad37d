/*
 * BaseTokenParam holding uids as one string, not as a list.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;

public class GetP2PGreetStatusParam extends BaseTokenParam {
    public String uids;
}
