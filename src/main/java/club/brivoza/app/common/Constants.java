/*
 * Holds the app's fixed string and int values, grouped by use: intent extra keys, notification
 * jump codes, preference keys and broadcast action names, plus two small enums for the gender and
 * privacy text sent to the server. None of it has behaviour beyond returning fixed values. What
 * matters is the exact string or number each field holds, because a sender and a receiver meet
 * only when they use the same value, whatever the field is called. ExtraKeys, PreferenceKeys and
 * BroadcastActions inherit the groups they extend and add second names bound to existing values,
 * so code written against either name uses the same key.
 */
package club.brivoza.app.common;

import com.ch.base.misc.EmptyHolder;

/**
 * Every static field below is a constant variable, a final String or int set by a constant
 * expression. Java therefore copies the value into each class that reads it, so changing a value
 * needs those callers recompiled. The nested groups are inner (non-static) classes, yet their
 * constants are still reached statically, as Constants.SPKeys.USER_TOKEN, with no Constants
 * instance. Before Java 16, an inner class may declare a static field only if it is such a
 * constant, so any new static field here must follow the same form.
 */
public class Constants {

    /**
     * Three string keys named for an image's id, URL and value object. ExtraKeys further down
     * exposes the same three strings under shorter names.
     */
    public class ExtraKey extends EmptyHolder {
        public static final String EXTRA_IMG_ID = "ExtraKey_EXTRA_IMG_ID";
        public static final String EXTRA_IMG_URL = "ExtraKey_EXTRA_IMG_URL";
        public static final String EXTRA_IMG_VO = "ExtraKey_EXTRA_IMG_VO";
    }

    /**
     * Plain int codes compared by value. The two differ, so a switch on them can tell them apart,
     * and any other int matches neither.
     */
    public class NotifyJumpCode extends EmptyHolder {
        public static final int JUMP_2_MESSAGE = 1;//跳转到首页/私信
        public static final int JUMP_2_IM = 2;//跳转到首页/私信/私信单聊
    }

    /**
     * Value prefixes are mixed: most carry "SPKeys_", while many are the bare field name. Lookups
     * match the full string, case included, so a new key must not reuse any existing value,
     * prefixed or not, or the two would share one entry.
     */
    public class SPKeys extends EmptyHolder {
        public static final String USER_TOKEN = "SPKeys_USER_TOKEN";
        /**
         * The value carries a suffix the field name lacks. Any change to that suffix makes a
         * different key, which finds nothing written under the old one.
         */
        public static final String SP_CONFIG = "SPKeys_SP_CONFIG_3700";
        public static final String SP_FIRST_LIKE_TIP = "SP_FIRST_LIKE_TIP";
        public static final String SP_IM_BAD_WORDS = "SPKeys_SP_IM_BAD_WORDS";
        public static final String SP_MY_INFO = "SPKeys_SP_MY_INFO";
        public static final String SP_MOMENT_POST_DATE = "SPKeys_SP_MOMENT_POST_DATE";

        public static final String SP_POST_REAL_APPLY = "SP_POST_REAL_APPLY";
        public static final String SP_POST_RE_LOOK = "SP_POST_RE_LOOK";
        public static final String SP_POST_MOMENT_GUIDE = "SP_POST_MOMENT_GUIDE";
        public static final String SP_POST_TRUTH_BEG = "SP_POST_TRUTH_BEG";

        public static final String SP_REQUEST_INTERESTING = "SP_REQUEST_INTERESTING";
        public static final String SP_FIRST_START = "SPKeys_SP_FIRST_START";

        public static final String SP_WISH_RANGE = "SPKeys_SP_WISH_RANGE";
        public static final String SP_WISH_RANGE_MIN = "SPKeys_SP_WISH_RANGE_MIN";
        /**
         * The value ends in "_R", which the field name does not show. Code that builds or matches
         * the key from the field name alone would miss it.
         */
        public static final String SP_WISH_GENDER = "SPKeys_SP_WISH_GENDER_R";
        public static final String SP_SALT = "SPKeys_SP_SALT";

        public static final String SP_SECRET_VERSION = "SPKeys_SP_SECRET_VERSION";
        public static final String SP_LOGGED_IN = "SPKeys_SP_LOGGED_IN";

        public static final String SP_UP_IMG = "SPKeys_SP_UP_IMG";
        public static final String SP_WISH_CAMERA_TIPS = "SPKeys_SP_WISH_CAMERA_TIPS_";
        public static final String SP_WISH_HANDS_UP = "SPKeys_SP_WISH_HANDS_UP_TWICE_2";
        public static final String SP_WISH_LABEL_TIPS = "SPKeys_SP_WISH_LABEL_TIPS";
        public static final String LAST_SELECT_TAB = "SPKeys_LAST_SELECT_TAB";
        public static final String LAST_SELECT_MOMENT_TAB = "SPKeys_LAST_SELECT_MOMENT_TAB";
        public static final String MSG_SELECT_TAB = "SPKeys_MSG_SELECT_TAB";
        public static final String NIM_ACCOUNT = "SPKeys_NIM_ACCOUNT";
        public static final String NIM_TOKEN = "SPKeys_NIM_TOKEN";
        public static final String SP_IM_REFUSE = "SPKeys_SP_IM_REFUSE";
        public static final String SP_IM_CLEAR = "SPKeys_SP_IM_CLEAR";
        public static final String SP_CHAT_SETTING_RED = "SPKeys_SP_CHAT_SETTING_RED";
        public static final String SP_MOMENT_DRAFT = "SPKeys_SP_MOMENT_DRAFT";
        public static final String SP_WISH_SETTING = "SPKeys_SP_WISH_SETTING";
        public static final String SP_WISH_VIDEO_MUTE = "SPKeys_SP_WISH_VIDEO_MUTE";
        /**
         * This value and the next one are also reachable through PreferenceKeys under a second
         * field name. Both names give the same string, so renaming either field is harmless, but
         * editing the string here changes the key for both.
         */
        public static final String SP_RECOMMEND_TODAY_SWIPE_CONUNT = "SPKeys_SP_RECOMMEND_TODAY_SWIPE_CONUNT";
        public static final String SP_RECOMMEND_TODAY_LIKE_CONUNT = "SPKeys_SP_RECOMMEND_TODAY_LIKE_CONUNT";
        public static final String SP_RECOMMEND_CLUB_TAB_TYPE = "SPKeys_SP_RECOMMEND_CLUB_TAB_TYPE";
        public static final String SP_REAL_CERT_RED = "SPKeys_SP_REAL_CERT_RED";
        public static final String SP_WISH_SWIPE_TIPS_2 = "SP_WISH_SWIPE_TIPS_2";
        public static final String SP_WISH_SWIPE_LEFT_TIP = "SP_WISH_SWIPE_LEFT_TIP";
        public static final String SP_WISH_SWIPE_RIGHT_TIP = "SP_WISH_SWIPE_RIGHT_TIP";
        public static final String SP_WISH_FILTER_TIP = "SP_WISH_FILTER_TIP";
        public static final String SP_WISH_SWIPE_TIPS = "SP_WISH_SWIPE_TIPS_1";
        public static final String SP_FIRST_POST_MOMENT = "SP_FIRST_POST_MOMENT";
        public static final String SP_FIRST_POST_COMMENT = "SP_FIRST_POST_COMMENT";
        public static final String SP_AUDIT = "SPKeys_SP_AUDIT";
        public static final String SP_AD_ACTIVE = "SPKeys_SP_AD_ACTIVE";
        public static final String SP_LOOKED_EDIT_USER_INFO = "SPKeys_SP_LOOKED_EDIT_USER_INFO";
        public static final String SP_CERT_TIP = "SPKeys_SP_CERT_TIP";
        public static final String SP_CERT_ICON_TIP = "SPKeys_SP_CERT_ICON_TIP";
        public static final String SP_CERT_SUGAR_TIP = "SPKeys_SP_CERT_SUGAR_TIP";
        public static final String SP_SUGAR_USER_REAL_CERT_TIPS = "SPKeys_SP_SUGAR_USER_REAL_CERT_TIPS";
        public static final String SP_MOMENT_SHOW = "SPKeys_SP_MOMENT_SHOW";
        public static final String SP_MOMENT_LIST_FOLD = "SPKeys_SP_MOMENT_LIST_FOLD";
        public static final String SP_FIRE_LAYER = "SPKeys_SP_FIRE_LAYER";
        public static final String EXPOSURE_MOMENT_IDS = "SPKeys_EXPOSURE_MOMENT_IDS";
        public static final String SP_BIND_PHONE = "SPKeys_SP_BIND_PHONE";
        public static final String SP_MOMENT_PUT_DIALOG_SHOW = "SPKeys_SP_MOMENT_PUT_DIALOG_SHOW";
        public static final String SP_NEW_REG_USER_RED = "SPKeys_SP_NEW_REG_USER_RED";
        public static final String SP_MOMENT_POST_TIPS_CLOSE = "SPKeys_SP_MOMENT_POST_TIPS_CLOSE";
        public static final String SP_MOMENT_DIALOG_SHOW = "SPKeys_SP_MOMENT_DIALOG_SHOW";
        public static final String SP_APP_VERSION = "SPKeys_SP_APP_VERSION";
        public static final String SP_APP_UPDATE = "SPKeys_SP_APP_UPDATE";
        public static final String SP_UPDATE_PROMPT_LAST_TIME = "SPKeys_SP_UPDATE_PROMPT_LAST_TIME";
        /**
         * The field name and its value differ (CERT in one, UPGRADE in the other). Anything
         * matched or stored goes by the value, so leave the string as it is when renaming the
         * field.
         */
        public static final String SP_CERT_WITHOUT_AVATAR = "SP_UPGRADE_WITHOUT_AVATAR";
        public static final String SP_FIRST_SHOW_WISH_HAND_TIPS = "SPKeys_SP_FIRST_SHOW_WISH_HAND_TIPS";
        public static final String SP_BIND_MOBILE_NEXT_TIME = "SPKeys_SP_BIND_MOBILE_NEXT_TIME";
        public static final String SP_IM_P2PUNREAD_CLEAR = "SP_IM_P2PUNREAD_CLEAR";
        public static final String SP_CURRENT_CAPTURE_DIALOG = "SP_CURRENT_CAPTURE_DIALOG";
        public static final String SP_CHAT_PRIVACY = "SP_CHAT_PRIVACY";
        public static final String SP_MOMENT_PRAISE_SELF_NOT_REMIND = "SP_MOMENT_PRAISE_SELF_NOT_REMIND";
        public static final String SP_MOMENT_LOOK_COUNT="SP_MOMENT_LOOK_COUNT";
        public static final String SP_IMAGE_CAPTURE_DIALOG = "SP_IMAGE_CAPTURE_DIALOG";
        public static final String SP_DOODLING_LAST_DOODLE_WIDTH_TYPE = "SP_DOODLING_LAST_DOODLE_WIDTH_TYPE";
        public static final String SP_DOODLING_LAST_RUBBER_WIDTH_TYPE = "SP_DOODLING_LAST_RUBBER_WIDTH_TYPE";
        public static final String SP_WISH_UPLOAD_PICS_ONECE = "SP_WISH_UPLOAD_PICS_ONECE";
        public static final String SP_WISH_POST_MOMENT = "SP_WISH_POST_MOMENT";
        public static final String SP_WISH_UPLOAD_AVATAR_TIME = "SP_WISH_UPLOAD_AVATAR_TIME";

        public static final String SP_ANONYMOUS_CARD_BG_COLOR = "SP_ANONYMOUS_CARD_BG_COLOR";
        public static final String SP_SHOW_WISH_RECOMMEND_FIRE_BUTTON_TIPS = "SP_SHOW_WISH_RECOMMEND_FIRE_BUTTON_TIPS";

        public static final String SP_PHOTO_FIRE_NOTICE = "SP_PHOTO_FIRE_NOTICE";
        public static final String SP_UPLOAD_PHOTO_DIALOG = "SP_UPLOAD_PHOTO_DIALOG";
        public static final String SP_UPLOAD_HEAD_ICON_DIALOG = "SP_UPLOAD_HEAD_ICON_DIALOG";
        public static final String SP_SYS_MSG_DETAIL_CACHE = "SP_SYS_MSG_DETAIL_CACHE";
        public static final String SP_UPLOAD_PICS_TIP = "SP_UPLOAD_PICS_TIP";
        public static final String SP_SHOW_NULL_ALBUM_TIPS = "SP_SHOW_NULL_ALBUM_TIPS";
        public static final String SP_USER_DETAIL_AVATAR_TIPS = "SP_USER_DETAIL_AVATAR_TIPS";
        public static final String SP_USER_DETAIL_ALBUM_TIPS = "SP_USER_DETAIL_ALBUM_TIPS";
        public static final String SP_LAST_CLOSE_TIPS_TIME_IM_P2P = "SP_LAST_CLOSE_TIPS_TIME_IM_P2P";
        public static final String SP_LAST_CLOSE_TIPS_TIME_REAL = "SP_LAST_CLOSE_TIPS_TIME_REAL";
        public static final String SP_LAST_CLOSE_TIPS_TIME_INTEREST = "SP_LAST_CLOSE_TIPS_TIME_INTEREST";
        public static final String SP_LAST_CLOSE_TIPS_TIME_HEAD = "SP_LAST_CLOSE_TIPS_TIME_HEAD";
        public static final String SP_NOTIFICATIONS_PERMISSION_TIPS = "SP_NOTIFICATIONS_PERMISSION_TIPS";
        public static final String SP_LAST_SHOW_NO_WISH_TIPS = "SP_LAST_SHOW_NO_WISH_TIPS";
        public static final String SP_APP_VERSION_NAME = "SP_APP_VERSION_NAME";
        public static final String SP_MSG_ENTER_SEND = "SP_MSG_ENTER_SEND";
        public static final String SP_NOTIP_PUST = "SP_NOTIP_PUST";
        public static final String SP_NOTIP_FAKE = "SP_NOTIP_FAKE";
        public static final String SP_NOTIP_IM = "SP_NOTIP_IM";
        /**
         * Unlike SP_NOTIP_PUST, SP_NOTIP_FAKE and SP_NOTIP_IM just above, this value carries the
         * "SPKeys_" prefix. A search over the NOTIP keys by string prefix has to allow for both
         * forms.
         */
        public static final String SP_NOTIP_PHOTO = "SPKeys_SP_NOTIP_PHOTO";//弹出弹窗，询问私密照片是否被下载过期
        public static final String SP_NOTIP_ALBUM_NORMAL = "SP_NOTIP_ALBUM_NORMAL";//普通相册上传打招呼语，发布心情和剧情弹窗
        public static final String SP_NOTIP_ALBUM_FIRE = "SP_NOTIP_ALBUM_FIRE";//阅后即焚相册弹2次
        public static final String SP_SHOW_USE_ICON_TIPS = "SP_SHOW_USE_ICON_TIPS";//首次上传头像，提示
        public static final String SP_SELF_CARD_RED_POINT = "SP_SELF_CARD_RED_POINT";//个人名片上传和设置红点显示
        public static final String SP_CACHE_CLEAN_TIPS = "SP_CACHE_CLEAN_TIPS";
        public static final String SP_FIRST_FAKE_WISH = "SP_FIRST_FAKE_WISH";
        public static final String SP_CLICK_INFO_BANNER =  "SP_CLICK_INFO_BANNER";
        public static final String SP_BACKGROUND_PROCESS_SHOW_CONUT =  "SPKeys_SP_BACKGROUND_PROCESS_SHOW_CONUT";
        public static final String SP_BACKGROUND_PROCESS_NEVER_REMIND_AGAIN =  "SPKeys_SP_BACKGROUND_PROCESS_NEVER_REMIND_AGAIN";

        public static final String SP_HANDS_UP_SOUND = "SP_HANDS_UP_SOUND";
        public static final String SP_HANDS_UP_SHAKE = "SP_HANDS_UP_SHAKE";
        public static final String SP_LIVE_CAMERA_DIRECTION = "SP_LIVE_CAMERA_DIRECTION";
        public static final String SP_BEAUTY_SWITCHER = "SP_BEAUTY_SWITCHER";
        public static final String SP_HANDSUP_COUNT_FOR_ME_4050 = "SP_HANDSUP_COUNT_FOR_ME_4050";
        public static final String SP_HANDSUP_COUNT_FOR_ME_UN_READ = "SP_HANDSUP_COUNT_FOR_ME_UN_READ";
        public static final String REGISTERR_CODE = "REGISTERR_CODE";
        public static final String REGISTERR_STEP = "REGISTERR_STEP";
    }

    /**
     * As in SPKeys, values follow no single pattern. Most start with "Broadcast_", some are lower
     * case or camel case with no prefix, and others equal their field name. Receivers match the
     * exact string, so check a new action against every existing value, not just the prefixed
     * ones.
     */
    public class Broadcast extends EmptyHolder {
        public static final String REFRESH_WISH_LIST = "refresh_wish_list";
        public static final String ENTER_MAIN_TAB = "Broadcast_ENTER_MAIN_TAB";
        public static final String CHANGE_AVATAR = "Broadcast_CHANGE_AVATAR";
        public static final String MOMENT_DELETE = "Broadcast_MOMENT_DELETE";
        /**
         * This value and the next are camel case with no prefix, and neither equals its field
         * name. Only that exact text reaches a receiver registered on them.
         */
        public static final String REQUEST_WISH_UN_READ = "requestUnRead";
        public static final String REQUEST_INTERSTRING_UN_READ = "requestInterestingUnRead";
        public static final String MESSAGE_MY_RED_ClEAN = "Broadcast_MESSAGE_MY_RED_ClEAN";
        public static final String MESSAGE_MY_RED = "Broadcast_MESSAGE_MY_RED";
        public static final String MESSAGE_IM_PUSH = "Broadcast_MESSAGE_IM_PUSH";
        public static final String MESSAGE_NEW_IM = "Broadcast_MESSAGE_NEW_IM";
        public static final String ARRANGE_REFRESH = "Broadcast_ARRANGE_REFRESH";

        @Deprecated
        public static final String MESSAGE_NEW_PUSH = "Broadcast_MESSAGE_NEW_PUSH";

        public static final String UPDATE_APP_LBS = "Broadcast_UPDATE_APP_LBS";
        public static final String UPDATE_DISTANCE = "Broadcast_UPDATE_DISTANCE";
        public static final String MESSAGE_CLEAN_WISH = "Broadcast_MESSAGE_CLEAN_WISH";
        public static final String MESSAGE_CLEAN_SYS = "Broadcast_MESSAGE_CLEAN_SYS";
        public static final String MESSAGE_CLEAN_IM_P2P = "Broadcast_MESSAGE_CLEAN_IM_P2P";
        public static final String MESSAGE_CLEAN_IM_TEAM = "Broadcast_MESSAGE_CLEAN_IM_TEAM";
        public static final String MESSAGE_CLEAN_IM_MASK = "Broadcast_MESSAGE_CLEAN_IM_MASK";
        public static final String MESSAGE_CLEAN_ALL_POINT = "Broadcast_MESSAGE_CLEAN_ALL_POINT";
        public static final String MESSAGE_REFRESH_ALL_POINT = "Broadcast_MESSAGE_REFRESH_ALL_POINT";
        public static final String ARRANGE_SUCCESS = "Broadcast_ARRANGE_SUCCESS";
        public static final String IM_REFRESH = "Broadcast_IM_REFRESH";
        public static final String TEAM_MEMBERS_REFRESH = "Broadcast_TEAM_MEMBERS_REFRESH";
        public static final String PHOTO_DELETE = "Broadcast_PHOTO_DELETE";
        public static final String ALIAS_PHOTO_DELETE = "Broadcast_ALIAS_PHOTO_DELETE";
        public static final String PHOTO_UPDATE = "Broadcast_PHOTO_UPDATE";
        /**
         * No "Broadcast_" prefix here, so this is a different string from MOMENT_POST and
         * UPDATE_MOMENT further down, and the three never match each other.
         */
        public static final String MOMENT_UPLOAD = "MOMENT_UPLOAD";
        public static final String WISH_DELETE = "Broadcast_WISH_DELETE";
        public static final String WISH_REFRESH = "Broadcast_WISH_REFRESH";
        public static final String LOVE_UPDATE = "Broadcast_LOVE_UPDATE";
        public static final String ARRANGE_EDIT_WISH = "Broadcast_ARRANGE_EDIT_WISH";
        public static final String TEAM_SETTING_RELOAD = "Broadcast_TEAM_SETTING_RELOAD";
        public static final String ARRANGE_SETTING_LOCATION = "Broadcast_ARRANGE_SETTING_LOCATION";
        public static final String ARRANGE_MATCHING_NOT_LBS = "Broadcast_ARRANGE_MATCHING_NOT_LBS";
        public static final String REFRESH_USER_DETAIL = "Broadcast_REFRESH_USER_DETAIL";
        public static final String UPDTAE_SHUT_UP = "Broadcast_UPDTAE_SHUT_UP";
        public static final String APP_HIDE = "Broadcast_APP_HIDE";
        public static final String APP_SHOW = "Broadcast_APP_SHOW";
        public static final String EDIT_MY_GROUP = "Broadcast_EDIT_MY_GROUP";
        public static final String SHARE_SUGAR_SUCCESS = "Broadcast_SHARE_SUGAR_SUCCESS";
        public static final String TOPIC_GET_DATA_SUCCESS = "Broadcast_TOPIC_GET_DATA_SUCCESS";

        /**
         * P2P, team and mask messages each have their own action. BroadcastActions.NEW_IM is bound
         * to the P2P one alone.
         */
        public static final String MESSAGE_NEW_IM_P2P = "Broadcast_MESSAGE_NEW_IM_P2P";
        public static final String MESSAGE_NEW_IM_TEAM = "Broadcast_MESSAGE_NEW_IM_TEAM";
        public static final String MESSAGE_NEW_IM_MASK = "Broadcast_MESSAGE_NEW_IM_MASK";
        public static final String CREATE_GROUP = "Broadcast_CREATE_GROUP";
        public static final String UPDTAE_ALIAS = "Broadcast_UPDTAE_ALIAS";
        public static final String ENTER_MOMENT_TAB = "Broadcast_ENTER_MOMENT_TAB";
        public static final String MOMENT_POST = "Broadcast_MOMENT_POST";
        public static final String MOMENT_NOT_EXISTS = "Broadcast_MOMENT_NOT_EXISTS";
        public static final String COMPLETE_MOMENT = "Broadcast_COMPLETE_MOMENT";
        public static final String ADD_ALIAS_BLACK = "Broadcast_ADD_ALIAS_BLACK";
        public static final String ADD_ALIAS_BLACK_USER_ID = "Broadcast_ADD_ALIAS_BLACK_USER_ID";
        public static final String ADD_ALIAS_BLACK_NAME = "Broadcast_ADD_ALIAS_BLACK_NAME";
        public static final String ADD_ALIAS_BLACK_ID = "Broadcast_ADD_ALIAS_BLACK_ID";

        public static final String MESSAGE_NEW_WISH_HAND = "Broadcast_MESSAGE_NEW_WISH_HAND";
        public static final String MESSAGE_NEW_POINT = "Broadcast_MESSAGE_NEW_POINT";
        public static final String MESSAGE_NEW_MSG = "Broadcast_MESSAGE_NEW_MSG";
        public static final String MESSAGE_NEW_SYS = "Broadcast_MESSAGE_NEW_SYS";
        public static final String MESSAGE_NEW_COMMENT_OR_PRAISE = "Broadcast_MESSAGE_NEW_COMMENT_OR_PRAISE";
        public static final String CREATE_RECORD_WISH_TIMER = "Broadcast_CREATE_RECORD_WISH_TIMER";
        public static final String ARRANGE_RED = "Broadcast_ARRANGE_RED";
        public static final String ARRANGE_RED_CLEAN = "Broadcast_ARRANGE_RED_CLEAN";
        /**
         * Value equals the field name with no prefix. Many entries from here on follow the same
         * form, so the prefix check named above applies to them as well.
         */
        public static final String SET_WISH_TAB = "SET_WISH_TAB";
        public static final String MOMENT_UPDATE_FROM_DETAIL = "Broadcast_MOMENT_UPDATE_FROM_DETAIL";
        public static final String MOMENT_UPDATE_FROM_DETAIL_TYPE = "Broadcast_MOMENT_UPDATE_FROM_DETAIL_TYPE";
        public static final String MOMENT_UPDATE_FROM_LIST = "Broadcast_MOMENT_UPDATE_FROM_LIST";
        public static final String MOMENT_LIST_PRAISE = "Broadcast_MOMENT_LIST_PRAISE";
        public static final String MOMENT_AUDIO_PLAYER_SHOW = "Broadcast_MOMENT_AUDIO_PLAYER_SHOW";
        public static final String MOMENT_AUDIO_PLAYER_HIDE = "Broadcast_MOMENT_AUDIO_PLAYER_HIDE";
        public static final String SAVA_EDIT_USER_INFO_BUT_NO_CHANG = "Broadcast_SAVA_EDIT_USER_INFO_BUT_NO_CHANG";
        public static final String CANCEL_AUDIO_RECORD = "Broadcast_CANCEL_AUDIO_RECORD";
        public static final String COMMENT_SUCCESS = "Broadcast_COMMENT_SUCCESS";

        /**
         * The parent-deletion action beside this one is inherited by BroadcastActions and given a
         * second name there. Both names carry one value, so either reaches the same receivers.
         */
        public static final String DEL_COMMENT = "Broadcast_DEL_COMMENT";
        public static final String DEL_COMMENT_PARINT = "Broadcast_DEL_COMMENT_PARINT";

        public static final String UPDATE_MOMENT_COMMENT_DETAIL = "Broadcast_UPDATE_MOMENT_COMMENT_DETAIL";
        public static final String UPDATE_MOMENT_DETAIL_COMMENT = "Broadcast_UPDATE_MOMENT_DETAIL_COMMENT";
        public static final String UPDATE_MOMENT_LIST_COMMENT = "Broadcast_UPDATE_MOMENT_LIST_COMMENT";
        public static final String UPDATE_MEMO_LIST = "Broadcast_UPDATE_MEMO_LIST";
        public static final String IM_P2P_TOP = "Broadcast_IM_P2P_TOP";
        public static final String IM_P2P_DOWN = "Broadcast_IM_P2P_DOWN";

        public static final String ENTER_RECOMMEND_LOADING = "Broadcast_ENTER_RECOMMEND_LOADING";
        public static final String ENTER_RECOMMEND_INVENTORY = "Broadcast_ENTER_RECOMMEND_INVENTORY";
        public static final String ENTER_RECOMMEND_SWIPE_EMPTY = "Broadcast_ENTER_RECOMMEND_SWIPE_EMPTY";
        public static final String ENTER_RECOMMEND_NOT_NETWORK = "Broadcast_ENTER_RECOMMEND_NOT_NETWORK";
        public static final String ENTER_RECOMMEND_ENGINE = "Broadcast_ENTER_RECOMMEND_ENGINE";
        public static final String ENTER_RECOMMEND_END = "Broadcast_ENTER_RECOMMEND_END";
        public static final String MOMENT_VIDEO_FIRE = "Broadcast_MOMENT_VIDEO_FIRE";
        public static final String MOMENT_PHOTO_FIRE = "Broadcast_MOMENT_PHOTO_FIRE";

        /**
         * The actions from here on are all "Broadcast_"-prefixed. The block starting at
         * UPLOAD_PHOTO_NOTIFY goes back to bare values.
         */
        public static final String UPDATE_GENDER = "Broadcast_UPDATE_GENDER";
        public static final String ENTER_RECOMMEND_CHANGE_TAB_TYPE = "Broadcast_ENTER_RECOMMEND_CHANGE_TAB_TYPE";
        public static final String UPDATE_SWEET = "Broadcast_UPDATE_SWEET";
        public static final String UPDATE_USER_FILTER = "Broadcast_UPDATE_USER_FILTER";
        public static final String ALIAS_REFRESH = "Broadcast_ALIAS_REFRESH";

        public static final String RECOMMEND_LOADING_DATA = "Broadcast_RECOMMEND_LOADING_DATA";//滑动空时，持续请求loading页
        public static final String RECOMMEND_LOADING_COMPLETE = "Broadcast_RECOMMEND_LOADING_COMPLETE";//滑动空时，持续请求loading页
        public static final String UPDATE_WALLET = "Broadcast_UPDATE_WALLET";
        /**
         * From here to the end of the class, most values are the field name with no prefix;
         * UPDATE_MOMENT is the only exception, keeping "Broadcast_".
         */
        public static final String UPLOAD_PHOTO_NOTIFY = "UPLOAD_PHOTO_NOTIFY";
        public static final String UPLOAD_AVATAR_NOTIFY = "UPLOAD_AVATAR_NOTIFY";
        public static final String CHANGE_TAB = "CHANGE_TAB";
        public static final String MY_UPLOAD_AVATAR = "MY_UPLOAD_AVATAR";
        public static final String MY_UPLOAD_PHOTO = "MY_UPLOAD_PHOTO";

        public static final String MOMENT_VIDEO_CANCEL_BURN_DATA = "MOMENT_VIDEO_CANCEL_BURN_DATA";
        public static final String MOMENT_VIDEO_CANCEL_BURN_MOMENT_ID = "MOMENT_VIDEO_CANCEL_BURN_MOMENT_ID";
        public static final String MOMENT_PHOTO_CANCEL_BURN = "MOMENT_PHOTO_CANCEL_BURN";
        public static final String AVATAR_DIALOG_SHOW_CARTOON = "AVATAR_DIALOG_SHOW_CARTOON";
        public static final String MOMENT_PHOTO_ADD_SELF_TAG = "MOMENT_PHOTO_ADD_SELF_TAG";
        public static final String UPDATE_MOMENT = "Broadcast_UPDATE_MOMENT";

        public static final String SYNC_PARISE = "SYNC_PARISE";
        public static final String SYNC_HANDS_UP = "SYNC_HANDS_UP";

        public static final String SYNCHRONIZE_VIEW_PRIVACY_STATUS = "SYNCHRONIZE_VIEW_PRIVACY_STATUS";
        public static final String WISH_SETTING_ON_CHANGE = "WISH_SETTING_ON_CHANGE";
        public static final String WISH_SETTING_ON_CHANGE_FAILED = "WISH_SETTING_ON_CHANGE_FAILED";
    }

    /**
     * The extra keys under the names the photo screens use; the values are those of ExtraKey.
     */
    public class ExtraKeys extends ExtraKey {
        /**
         * Each alias is set from the inherited constant, so ExtraKeys.IMG_ID and
         * ExtraKey.EXTRA_IMG_ID are the same interned String. An extra put under one name is read
         * under the other, and == between them is true. The older EXTRA_ names also stay reachable
         * through ExtraKeys by inheritance.
         */
        public static final String IMG_ID = EXTRA_IMG_ID;
        public static final String IMG_URL = EXTRA_IMG_URL;
        public static final String IMG_VO = EXTRA_IMG_VO;
    }

    /**
     * The preference keys under the name most screens use: the SPKeys entries, inherited, and the
     * two recommend counters under their spelling without the slip.
     */
    public class PreferenceKeys extends SPKeys {
        /**
         * Each new name is bound to the inherited SPKeys value, so a counter written under one
         * name reads back under the other. Giving the two different strings would split one stored
         * count into two keys. All other SPKeys names resolve through PreferenceKeys by
         * inheritance, e.g. PreferenceKeys.USER_TOKEN is SPKeys.USER_TOKEN.
         */
        public static final String SP_RECOMMEND_TODAY_SWIPE_COUNT = SP_RECOMMEND_TODAY_SWIPE_CONUNT;
        public static final String SP_RECOMMEND_TODAY_LIKE_COUNT = SP_RECOMMEND_TODAY_LIKE_CONUNT;
    }

    /**
     * A user's gender; getName() is the value the app sends and keeps ("male" / "female").
     */
    public enum Gender {
        /**
         * valueOf and name() work on the constant names MALE and FEMALE, not on the stored text.
         * Gender.valueOf("male") throws IllegalArgumentException. To turn a stored "male" back
         * into a constant, compare it against getName() of each value in values().
         */
        MALE("male"), FEMALE("female");

        /**
         * Private to this enum and separate from the name Enum keeps itself. It is set once by the
         * constructor and never changes.
         */
        private final String name;

        Gender(String name) {
            this.name = name;
        }

        /**
         * Returns the lower-case text given at construction: MALE.getName() is "male", while
         * MALE.name() and MALE.toString() give "MALE".
         */
        public String getName() {
            return name;
        }
    }

    /**
     * Privacy status sent when a user is built; getName() is the value the server takes.
     */
    public enum PrivacyStatus {
        /**
         * The only constant, so values() has length one, and a status other than "open" has no
         * constant here.
         */
        OPEN("open");

        private final String name;

        PrivacyStatus(String name) {
            this.name = name;
        }

        /**
         * Returns "open", whereas OPEN.name() gives "OPEN". Send getName() where the server's text
         * is needed.
         */
        public String getName() {
            return name;
        }
    }

    /**
     * The action names receivers register; the Broadcast entries are inherited, and a name that
     * stands for one of them under another spelling takes its value, so sender and receiver match.
     */
    public class BroadcastActions extends Broadcast {
        /**
         * Aliases keep the inherited value, so a receiver registered on either name gets
         * broadcasts sent under the other. Repointing one of them would silently cut that link.
         */
        public static final String NEW_MSG = MESSAGE_NEW_MSG;
        /**
         * NEW_IM takes the P2P value, "Broadcast_MESSAGE_NEW_IM_P2P", not MESSAGE_NEW_IM
         * ("Broadcast_MESSAGE_NEW_IM"). A receiver on NEW_IM gets P2P sends only, and a
         * MESSAGE_NEW_IM send does not reach it.
         */
        public static final String NEW_IM = MESSAGE_NEW_IM_P2P;
        public static final String CLEAN_SYS = MESSAGE_CLEAN_SYS;
        /**
         * Like NEW_IM, CLEAN_IM covers the P2P clean action only. The team and mask clean actions
         * are reached through their inherited names.
         */
        public static final String CLEAN_IM = MESSAGE_CLEAN_IM_P2P;
        /**
         * These two names differ from the inherited fields, but the strings sent are the same, so
         * senders using either field still reach the same receivers.
         */
        public static final String UPDATE_ALIAS = UPDTAE_ALIAS;
        public static final String UPDATE_SHUT_UP = UPDTAE_SHUT_UP;
        public static final String DEL_COMMENT_PARENT = DEL_COMMENT_PARINT;
        /**
         * Bound to the swipe-empty action, so receivers on ENTER_RECOMMEND_EMPTY and
         * ENTER_RECOMMEND_SWIPE_EMPTY fire together.
         */
        public static final String ENTER_RECOMMEND_EMPTY = ENTER_RECOMMEND_SWIPE_EMPTY;
        /**
         * These five values exist only here, under their own "BroadcastActions_" prefix, and no
         * inherited Broadcast name carries them. A sender must use these fields, or the same exact
         * strings, to reach a receiver registered on them.
         */
        public static final String RECOMMEND_LOADING_FAILED = "BroadcastActions_RECOMMEND_LOADING_FAILED";
        public static final String MOMENT_TAB_JUMP = "BroadcastActions_MOMENT_TAB_JUMP";
        public static final String MOMENT_REFRESH = "BroadcastActions_MOMENT_REFRESH";
        public static final String CLEAN_MOMENT = "BroadcastActions_CLEAN_MOMENT";
        public static final String UPDATE_ON_GROUP = "BroadcastActions_UPDATE_ON_GROUP";
    }
}
