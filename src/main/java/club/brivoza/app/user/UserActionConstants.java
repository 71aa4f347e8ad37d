package club.brivoza.app.user;

public class UserActionConstants {

    /**
     * Every broadcast action and extra key below not taken from UserBroadcasts carries this class's
     * full name as a prefix. Senders and receivers must use these constants, not the bare names.
     */
    private static final String PREFIX = UserActionConstants.class.getName() + ".";

    // the same action UserManager sends when the user is saved
    public static final String BROADCAST_UPDATED_USER_INFO = UserBroadcasts.BROADCAST_UPDATED_USER_INFO;

    public static final String BROADCAST_REFRESH_USER_DETAIL = PREFIX + "BROADCAST_REFRESH_USER_DETAIL";

    public static final String BROADCAST_REFRESH_USER_ALBUM = UserBroadcasts.BROADCAST_REFRESH_USER_ALBUM;

    public static final String BROADCAST_REFRESH_USER_CACHE = UserBroadcasts.BROADCAST_REFRESH_USER_CACHE;

    public static final String BROADCAST_LIKE_SUCCESS = UserBroadcasts.BROADCAST_LIKE_SUCCESS;


    public static final String EXTRA_PHOTO_ID = UserBroadcasts.EXTRA_PHOTO_ID;

    public static final String EXTRA_LIKE_STATUS = UserBroadcasts.EXTRA_LIKE_STATUS;

}
