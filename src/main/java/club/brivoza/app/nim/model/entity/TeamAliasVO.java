/*
 * CommonResult pairing a name string with an icon string.
 */
package club.brivoza.app.nim.model.entity;

import com.ch.base.net.result.CommonResult;

public class TeamAliasVO implements CommonResult {
    public String name;
    public String icon;
}
