/*
 * Holds string keys for user broadcast actions and their intent extras, each built from this
 * class's full name, a dot and the constant's own name. The last four constants are aliases that
 * reuse earlier strings.
 */
package club.brivoza.app.user;

public class UserBroadcasts {

    /**
     * The class-name prefix keeps these keys apart from same-named keys defined in other classes.
     */
    private static final String prefix = UserBroadcasts.class.getName() + ".";

    public static final String BROADCAST_UPDATED_USER_INFO = prefix + "BROADCAST_UPDATED_USER_INFO";  //更新用户信息

    public static final String BROADCAST_REFRESH_USER_DETAIL = prefix + "BROADCAST_REFRESH_USER_DETAIL";  //刷新用户详情
    public static final String BROADCAST_REFRESH_USER_ALBUM = prefix + "BROADCAST_REFRESH_USER_ALBUM";  //刷新用户相册
    public static final String BROADCAST_REFRESH_USER_CACHE = prefix + "BROADCAST_REFRESH_USER_CACHE";  //刷新用户信息缓存

    public static final String BROADCAST_LIKE_SUCCESS = prefix + "BROADCAST_LIKE_SUCCESS";  //点赞成功

    public static final String EXTRA_PHOTO_ID =  prefix + "EXTRA_PHOTO_ID";
    public static final String EXTRA_LIKE_STATUS = prefix + "EXTRA_LIKE_STATUS";
    public static final String EXTRA_LIKE_CHANGE_FROM = prefix + "EXTRA_LIKE_CHANGE_FROM";

    public static final String BROADCAST_CERT_CHANGE = prefix + "BROADCAST_CERT_CHANGE";  //认证状态变更

    public static final String BROADCAST_CERT_CHANGE_SHOW_DIALOG = prefix + "BROADCAST_CERT_CHANGE_SHOW_DIALOG";  //认证状态变更 显示dialog


    /** 刷新用户信息推送到达 **/
    public static final String BROADCAST_PUSH_REFRESH_USER = prefix + "BROADCAST_PUSH_REFRESH_USER";

    /**
     * This is the same string as the album refresh action, so a receiver registered for either one
     * gets both. The interest pair below aliases the like pair the same way.
     */
    public static final String ACTION_IMAGE_FIRED = BROADCAST_REFRESH_USER_ALBUM;  //照片已焚
    public static final String EXTRA_FIRED_IMAGE = EXTRA_PHOTO_ID;

    public static final String ACTION_INTEREST_CHANGED = BROADCAST_LIKE_SUCCESS;  //感兴趣状态变更
    public static final String EXTRA_INTEREST_RESULT = EXTRA_LIKE_STATUS;
}
