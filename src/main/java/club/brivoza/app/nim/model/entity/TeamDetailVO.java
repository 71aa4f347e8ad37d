package club.brivoza.app.nim.model.entity;

import com.ch.base.net.result.CommonResult;
import com.netease.nim.uikit.app.model.STeamItemVO;

public class TeamDetailVO implements CommonResult {
    public STeamItemVO teamItem;
    //1 创建群
    //2 邀请确认状态
    //3 -- 未购买私密通道
    //4 -- 未是注册用户
    //5 -- 非邀请人  不能操作
    //6 -- 不是首次查看
    //7 -- 不是首次查看，当前登录用户不是主播追随者
    //8 -- 邀请未过期
    public int state;
    /**
     * Primitive counts read 0 when unset, which looks the same as a team with no members of that
     * sex.
     */
    public int maleCount;
    public int femaleCount;
}
