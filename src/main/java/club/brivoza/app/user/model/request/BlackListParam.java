/*
 * Token-carrying request that holds one time value for a block-list query.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;

public class BlackListParam extends BaseTokenParam {
    public long time;
}
