package club.brivoza.app.user;

public class UserBroadcastKeys {

    /**
     * Full class name plus a dot, e.g. "club.brivoza.app.user.UserBroadcastKeys.", keeps these keys
     * distinct from other actions (those taken from UserBroadcasts are the same actions as theirs).
     */
    private final static String PREFIX = UserBroadcastKeys.class.getName() + ".";

    public final static String ACTION_UPDATED_USER_INFO = UserBroadcasts.BROADCAST_UPDATED_USER_INFO;

    public final static String ACTION_REFRESH_USER_DETAIL = PREFIX + "BROADCAST_REFRESH_USER_DETAIL";
    public final static String ACTION_REFRESH_USER_ALBUM = PREFIX + "BROADCAST_REFRESH_USER_ALBUM";
    public final static String ACTION_REFRESH_USER_CACHE = PREFIX + "BROADCAST_REFRESH_USER_CACHE";
    public final static String ACTION_LIKE_SUCCESS = PREFIX + "BROADCAST_LIKE_SUCCESS";

    public final static String EXTRA_PHOTO_ID = PREFIX + "EXTRA_PHOTO_ID";
    public final static String EXTRA_LIKE_STATUS = PREFIX + "EXTRA_LIKE_STATUS";
    public final static String EXTRA_LIKE_CHANGE_FROM = PREFIX + "EXTRA_LIKE_CHANGE_FROM";

    public final static String ACTION_CERT_CHANGE = UserBroadcasts.BROADCAST_CERT_CHANGE;
    public final static String ACTION_PUSH_REFRESH_USER = PREFIX + "BROADCAST_PUSH_REFRESH_USER";

}
