/*
 * Adds a user token copied from BaseConfig at construction; its TokenField mark keeps it out of
 * serialized JSON.
 */
package com.ch.base.net.params;

import com.ch.base.BaseConfig;
import com.ch.base.net.annotation.TokenField;

public class BaseTokenParam extends BaseParam {

    /**
     * 用户令牌
     */
    @TokenField
    public String userToken = BaseConfig.USER_TOKEN;

}
