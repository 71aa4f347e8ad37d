package club.brivoza.app.user;

public class UserBroadcastKeys {

    /**
     * Full class name plus a dot, e.g. "club.brivoza.app.user.UserBroadcastKeys.", keeps these keys
     * distinct from other actions; moving or renaming this class changes every key below.
     */
    private final static String PREFIX = UserBroadcastKeys.class.getName() + ".";

    public final static String ACTION_UPDATED_USER_INFO = PREFIX + "BROADCAST_UPDATED_USER_INFO";

    public final static String ACTION_REFRESH_USER_DETAIL = PREFIX + "BROADCAST_REFRESH_USER_DETAIL";
    public final static String ACTION_REFRESH_USER_ALBUM = PREFIX + "BROADCAST_REFRESH_USER_ALBUM";
    public final static String ACTION_REFRESH_USER_CACHE = PREFIX + "BROADCAST_REFRESH_USER_CACHE";
    public final static String ACTION_LIKE_SUCCESS = PREFIX + "BROADCAST_LIKE_SUCCESS";

    public final static String EXTRA_PHOTO_ID = PREFIX + "EXTRA_PHOTO_ID";
    public final static String EXTRA_LIKE_STATUS = PREFIX + "EXTRA_LIKE_STATUS";
    public final static String EXTRA_LIKE_CHANGE_FROM = PREFIX + "EXTRA_LIKE_CHANGE_FROM";

    public final static String ACTION_CERT_CHANGE = PREFIX + "BROADCAST_CERT_CHANGE";
    public final static String ACTION_PUSH_REFRESH_USER = PREFIX + "BROADCAST_PUSH_REFRESH_USER";

}
