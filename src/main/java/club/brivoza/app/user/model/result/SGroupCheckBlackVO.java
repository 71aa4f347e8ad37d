/*
 * Single flag telling whether the target is in the black list.
 */
package club.brivoza.app.user.model.result;

import com.ch.base.net.result.CommonResult;

public class SGroupCheckBlackVO implements CommonResult{
    public boolean targetInBlack;
}
