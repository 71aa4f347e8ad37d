/*
 * Network result telling whether the user account is frozen.
 */
package club.brivoza.app.user.model.entity;

import com.ch.base.net.result.CommonResult;

public class SUserFrozenVO implements CommonResult {
    public boolean frozen;
}
