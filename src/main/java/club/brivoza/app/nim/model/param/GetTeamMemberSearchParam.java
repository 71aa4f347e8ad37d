/*
 * BaseTokenParam combining a teamId, a key string and an integer offset.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;

/**
 * 类 描 述：搜索群组成员
 */
public class GetTeamMemberSearchParam extends BaseTokenParam {
    public String teamId;
    public String key;
    public int offset;
}
