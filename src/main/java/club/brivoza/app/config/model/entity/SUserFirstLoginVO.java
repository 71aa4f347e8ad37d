/*
 * Result flag telling whether the first-login greeting setup has finished.
 */
package club.brivoza.app.config.model.entity;

import com.ch.base.net.result.CommonResult;

public class SUserFirstLoginVO implements CommonResult {
    public boolean finishGreetInit;
}
