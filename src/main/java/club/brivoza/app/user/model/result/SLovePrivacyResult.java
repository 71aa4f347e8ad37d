/*
 * Response carrying one boolean, open, with no other fields or behavior.
 */
package club.brivoza.app.user.model.result;

import com.ch.base.net.result.CommonResult;

public class SLovePrivacyResult implements CommonResult {
    public boolean open; 
}
