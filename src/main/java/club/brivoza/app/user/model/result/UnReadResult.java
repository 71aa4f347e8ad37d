/*
 * Two unread numbers: count and totalCount.
 */
package club.brivoza.app.user.model.result;

import com.ch.base.net.result.CommonResult;

public class UnReadResult implements CommonResult {
    public int count; 
    public int totalCount; 
}
