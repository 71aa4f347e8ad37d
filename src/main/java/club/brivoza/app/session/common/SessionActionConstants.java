/*
 * Holds string keys for session events: action names built from the class-name prefix, one fixed
 * logout action, and two extra keys. Senders and receivers must use these constants, since the
 * prefixed values differ from the bare field names.
 */
package club.brivoza.app.session.common;

public class SessionActionConstants {

    /**
     * Prefixing with the fully qualified class name keeps these actions distinct from same-named
     * constants elsewhere. For example, SESSION_LOGOUT becomes
     * "club.brivoza.app.session.common.SessionActionConstants.SESSION_LOGOUT".
     */
    private static final String PREFIX = SessionActionConstants.class.getName() + ".";

    /**
     * 注册成功
     */
    public static final String SESSION_REGISTER_SUCCESS = PREFIX + "SESSION_REGISTER_SUCCESS";
    /**
     * 登录成功
     */
    public static final String SESSION_LOGIN_SUCCESS = PREFIX + "SESSION_LOGIN_SUCCESS";

    public static final String SESSION_LOGIN_FAILURE = PREFIX + "SESSION_LOGIN_FAILURE";

    public static final String SESSION_LOGIN_FINISH = PREFIX + "SESSION_LOGIN_FINISH";

    public static final String SESSION_WEIXIN_LOGIN_SUCCESS = PREFIX + "SESSION_WEIXIN_LOGIN_SUCCESS";

    public static final String SESSION_WEIBO_LOGIN_SUCCESS = PREFIX + "SESSION_WEIBO_LOGIN_SUCCESS";

    public static final String SESSION_OTHER_LOGIN_SUCCESS = PREFIX + "SESSION_OTHER_LOGIN_SUCCESS";

    /**
     * 退出登录
     */
    public static final String SESSION_LOGOUT = PREFIX + "SESSION_LOGOUT";
    /**
     * 登陆过期/需要重新登陆
     */
    public static final String SESSION_TOKEN_LOGOUT = PREFIX + "SESSION_TOKEN_LOGOUT";

    /**
     * Unlike the session actions, this value carries no class prefix, so it is a fixed string that
     * code can match without referencing this class.
     */
    public static final String APP_SESSION_LOGOUT = "android.intent.action.LOGOUT";

    /**
     * Extra keys are plain strings equal to their field names, with no prefix.
     */
    public static final String EXTRAS_SECRET = "EXTRAS_SECRET";

    public static final String EXTRAS_TOKEN = "EXTRAS_TOKEN";

}
