/*
 * An id with the denyImTillTime and denyMomentTillTime long values.
 */
package club.brivoza.app.user.model.result;

import com.ch.base.net.result.CommonResult;

public class SUserDenyVO implements CommonResult {
    public long id; 
    public long denyImTillTime; 
    public long denyMomentTillTime; 
}
