/*
 * Token-carrying request parameters with an added integer offset.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;

public class AccountRecordParam extends BaseTokenParam {
    public int offset;
}
