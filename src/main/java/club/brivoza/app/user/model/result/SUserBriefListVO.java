/*
 * List of BlackAliasData users plus a long time value, typed as List rather than ArrayList.
 */
package club.brivoza.app.user.model.result;

import club.brivoza.app.user.model.entity.BlackAliasData;

import com.ch.base.net.result.CommonResult;

import java.util.List;

public class SUserBriefListVO implements CommonResult {
    public long time;
    public List<BlackAliasData> users;
}
