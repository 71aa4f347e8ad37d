package club.brivoza.app.moment.model.entity;

import com.ch.base.net.result.CommonResult;

/**
 * Implements CommonResult, so it can serve as T in the MomentApi callbacks.
 */
public class MomentCreateAliasVO implements CommonResult {
    public String name;
    public String nickId;
    public String icon;
    public boolean canChat;
}
