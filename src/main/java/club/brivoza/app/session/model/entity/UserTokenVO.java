package club.brivoza.app.session.model.entity;

import club.brivoza.app.user.model.entity.BaseUserVO;

public class UserTokenVO extends BaseUserVO {

    /**
     * The session token the log-in calls answer with; every later request carries it.
     */
    public String token;

    /**
     * 判断是否已经完成注册
     */
    @Override
    public boolean isFinished() {
        // Any other status, including null, counts as finished; the match ignores case.
        return !"unfinished".equalsIgnoreCase(registerStatus);
    }

    /**
     * 判断是否被冻结了
     */
    public boolean isForzen() {
        // A null or different status yields false; the match ignores case.
        return "forzen".equalsIgnoreCase(userStatus);
    }
}
