/*
 * CommonResult carrying a single boolean, res, and nothing else.
 */
package club.brivoza.app.nim.model.entity;

import com.ch.base.net.result.CommonResult;

public class SImGreetInitCheckVO implements CommonResult {
    public boolean res;
}
