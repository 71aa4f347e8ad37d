/*
 * Network result carrying the user's sweetness value, which is zero until set.
 */
package club.brivoza.app.user.model.entity;

import com.ch.base.net.result.CommonResult;

public class SMySweetVO implements CommonResult {
    /**
     * mySweet : 12
     */

    public int mySweet = 0;
}
