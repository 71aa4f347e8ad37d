/*
 * Result data that adds a numeric user id, a moment id and naming fields to the UserBrief summary.
 */
package club.brivoza.app.user.model.entity;

import club.brivoza.app.moment.model.entity.UserBrief;

import com.ch.base.net.result.CommonResult;

public class BlackAliasData extends UserBrief implements CommonResult
{

    public long userId;
    public String momentId;
    public String teamName;
    public String source;
    public String name;
}
