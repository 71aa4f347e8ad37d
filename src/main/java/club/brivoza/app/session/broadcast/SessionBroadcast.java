/*
 * Defines string keys for session events (login, logout, token logout, session cleanup,
 * registration finish, binding success or failure), each built from this class's fully qualified
 * name plus a fixed suffix.
 */
package club.brivoza.app.session.broadcast;

public class SessionBroadcast {

    /**
     * Yields keys like club.brivoza.app.session.broadcast.SessionBroadcast.SESSION_LOGOUT, so they
     * cannot equal a same-suffix key built under another class name.
     */
    private static final String PREFIX = SessionBroadcast.class.getName() + ".";

    /**
     * 登录成功
     */
    public static final String LOGIN_SUCCESS = PREFIX + "SESSION_LOGIN_SUCCESS";
    /**
     * 清除会话
     */
    public static final String CLEAN = PREFIX + "SESSION_CLEAN";

    /**
     * 登出
     */
    public static final String LOGOUT = PREFIX + "SESSION_LOGOUT";

    /**
     * token 登出
     */
    public static final String TOKEN_LOGOUT = PREFIX + "SESSION_TOKEN_LOGOUT";

    /**
     * 注册完成
     */
    public static final String REG_FINISH = PREFIX + "SESSION_REG_FINISH";

    /**
     * 新绑定成功
     */
    public static final String NEW_BIND_SUCCESS = PREFIX + "SESSION_NEW_BIND_SUCCESS";

    /**
     * 新绑定失败
     */
    public static final String NEW_BIND_FAILED = PREFIX + "SESSION_NEW_BIND_FAILED";

}
