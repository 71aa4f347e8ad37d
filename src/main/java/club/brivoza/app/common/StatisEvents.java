/*
 * Holds string keys for analytics events, plus deprecated helpers that write them to Logger2. The
 * static logEvent, logEventValue and logEventMap methods each take one of these keys and print it
 * with a "SGStatis ---> key:" prefix; logEventMap does so only when BaseConfig.isDebug is set. An
 * instance works as a chained builder: create() returns a new object, put and the two sex setters
 * add pairs to a map that is built on first use, and each call returns the same instance so the
 * chain can end in report. Instances share no state; only the keys are static.
 */
package club.brivoza.app.common;

import android.content.Context;

import com.ch.base.BaseConfig;
import com.ch.base.log.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件管理
 */

@Deprecated
public class StatisEvents {

    /**
     * Each key's value is its field name in lower snake case, so techAnStatis becomes
     * tech_an_statis. That value is what the logging methods print after "key:".
     */
    public static String techAnStatis = "tech_an_statis";
    public static String clubMandscClick = "club_mandsc_click";
    public static String clubLadydscClick = "club_ladydsc_click";

    //热点爆料分享
    public static String captureWx = "capture_wx"; //微信
    /**
     * One capture key per share channel, all with the capture_ prefix and a channel suffix.
     */
    public static String capturePyq = "capture_pyq"; //朋友圈
    public static String captureWb = "capture_wb"; //微博
    public static String captureQq = "capture_qq"; //qq
    public static String captureQzone = "capture_qzone"; //qzone

    /**
     * initialLogin and initialLogon below differ by one letter, and so do their values, so they
     * are logged as two separate keys.
     */
    public static String initialLogin = "initial_login";

    //登陆注册
    public static String initialLogon = "initial_logon"; //注册
    public static String initialQq = "initial_qq"; //qq
    public static String initialWx = "initial_wx"; //微信
    public static String initialWb = "initial_wb"; //微博

      //新用户登录
    public static String logonSex = "logon_sex";
    /**
     * The logon_ keys cover the steps a new user goes through after first sign-in.
     */
    public static String logonInfo = "logon_info";
    public static String logonSave = "logon_save";
    public static String logonReactivate = "logon_reactivate";

    public static String userInfoImgLike = "user_info_img_like";

    //帖子
    public static String showTab = "show_tab";

    /**
     * The show_ keys belong to the post section whose group comment is above showTab.
     */
    public static String showUser = "show_user";

    public static String showPost = "show_post";
    public static String showPostEdit = "show_post_edit";

    public static String showShare = "show_share";

    public static String showManClick = "show_man_click";

    public static String showFilter = "show_filter";
    //女神帖子点击
    public static String showLadyClick = "show_lady_click";
    //面具分享
    public static String showBurningShare = "show_burning_share";
    /**
     * The per-channel burning-share keys reuse the capture channel suffixes with the
     * show_burning_share_ prefix instead.
     */
    public static String showBurningShareWx = "show_burning_share_wx";
    public static String showBurningSharePyq = "show_burning_share_pyq";
    public static String showBurningShareWeibo = "show_burning_share_weibo";
    public static String showBurningShareQq = "show_burning_share_qq";
    public static String showBurningShareQzone = "show_burning_share_qzone";
    //圈子serch
    public static String showCoterieSearch = "show_coterie_search";
    //圈子热议
    public static String showCoterieHot = "show_coterie_hot";
    //圈子人气
    public static String showCoteriePopular = "show_coterie_popular";
    //圈子精选
    public static String showCoterieChoice = "show_coterie_choice";

    //圈子新帖子
    public static String showCoterieNew = "show_coterie_new";
    public static String wishUser = "wish_user";

    //面具--熔炉
    //点击面具入口
    public static String anonymousEntry = "anonymous_entry";
    //点击面具入口的愿望
    public static String anonymousEntryWish = "anonymous_entry_wish";
    //点击面具入口的头像
    public static String anonymousHeadshot = "anonymous_headshot";
    //面具搜索
    public static String anonymousSearch = "anonymous_search";
    /**
     * Falls under the anonymous_ group started above, next to entry, headshot and search.
     */
    public static String anonymousSet = "anonymous_set";

    public static String imMaskoff = "im_maskoff";

    public static String msgUser = "msg_user";

    //我
    public static String meSet = "me_set";
    /**
     * The me_ keys all follow the 我 section comment above and differ only in their suffix.
     */
    public static String meShare = "me_share";
    public static String meMoney = "me_money";
    public static String meCandy = "me_candy";
    public static String meScore = "me_score";
    public static String meBlack = "me_black";
    public static String meLike = "me_like";
    public static String meImg = "me_img";
    public static String meShow = "me_show";
    public static String meUser = "me_user";
    public static String meUpdate = "me_update";

    /**
     * The wish_burn_ keys share one prefix, with list and wishlist variants beneath it.
     */
    public static String wishBurnList = "wish_burn_list";
    public static String wishBurnWishlistHandsup = "wish_burn_wishlist_handsup";

    public static String wishBurnWishlistDetail = "wish_burn_wishlist_detail";
    public static String wishEntryWishlistHandsup = "wish_entry_wishlist_handsup";
    public static String certificationSugarOfficial = "certification_sugar_official";
    public static String certificationSugarVote = "certification_sugar_vote";

    //帖子详情点赞
    public static String showDetailsVote = "show_details_vote";

    public static String anonymousRange = "anonymous_range";

    /**
     * Tab keys add new, hot, lbs or certification after show_tab_all_, one key per tab.
     */
    public static String showTabAllNew = "show_tab_all_new";
    public static String showTabAllHot = "show_tab_all_hot";
    public static String showTabAllLbs = "show_tab_all_lbs";
    public static String showTabAllCertification = "show_tab_all_certification";

    public static String certificationUpdate = "certification_update";
    public static String meCertification = "me_certification";

    public static String userInfoHeadshot = "user_info_headshot";
    public static String wishMaskHeadshot = "wish_mask_headshot";
    public static String userInfoWish = "user_info_wish";

    /**
     * The wish_recommend_ keys name separate actions on one recommendation card, such as skip,
     * handsup, user, img and show.
     */
    public static String wishRecommendSkip = "wish_recommend_skip";
    public static String wishRecommendHandsup = "wish_recommend_handsup";
    public static String wishRecommendUser = "wish_recommend_user";
    public static String wishRecommendImg = "wish_recommend_img";
    public static String wishRecommendShow = "wish_recommend_show";
    public static String certificationSugar = "certification_sugar";
    public static String wishMywishShowSwitch = "wish_mywish_show_switch";
    public static String wishUsercardLike = "wish_usercard_like";

    //推荐页卡片中的举手按钮
    public static String wishRecommendHandsupRec = "wish_recommend_handsup_rec";

    //推荐页卡片中的喜欢按钮
    public static String wishUsercardLikeRec = "wish_usercard_like_rec";

    //提醒卡片举手
    public static String wishRemindcardHandsupRec = "wish_remindcard_handsup_rec";
    public static String wishSetMaskSwitch = "wish_set_mask_switch";
    public static String wishUsercardSkip = "wish_usercard_skip";
    public static String wishMaskImg = "wish_mask_img";
    //愿望页相册添加
    public static String CLICK_WISH_ALBUM_ADD = "click_wish_album_add";

    public static String wishSetMaskImgUpload = "wish_set_mask_img_upload";

    /**
     * Differs from wishSetMaskImgUpload only by the _type suffix, so the two produce separate
     * keys.
     */
    public static String wishSetMaskImgUploadType = "wish_set_mask_img_upload_type";
    public static String wishFilter = "wish_filter";

    public static String wishFilterSave = "wish_filter_save";
    public static String wishRecommendSuperChat = "wish_recommend_super_chat";
    public static String wishRecommendSuperSkip = "wish_recommend_super_skip";
    public static String wishSearchUsesearch = "wish_search_usesearch";
    public static String wishSearchUsesearchResults = "wish_search_usesearch_results";
    public static String meLikeRecSearch = "me_like_rec_search";
    public static String msgSearch = "msg_search";
    /**
     * The _quantity keys share one suffix, with msg, chat, mask and groupchat as prefixes.
     */
    public static String msgQuantity = "msg_quantity";
    public static String chatQuantity = "chat_quantity";
    public static String maskQuantity = "mask_quantity";
    public static String groupchatQuantity = "groupchat_quantity";

    //上传手势
    public static String uploadHandHead = "upload_hand_head";
    /**
     * Each upload_hand_ key has a twin with an extra _upload suffix, for head and for album.
     */
    public static String uploadHandHeadUpload = "upload_hand_head_upload";
    public static String uploadHandAlbum = "upload_hand_album";
    public static String uploadHandAlbumUpload = "upload_hand_album_upload";

    //点击热议休息室人中的聊天按钮
    public static String wishRecommendChat = "wish_recommend_chat";

    public static String userInfoImgEmptyRequest = "user_info_img_empty_request";
    public static String userInfoImgLockRequest = "user_info_img_lock_request";

    //手势相关
    public static String authenticationHandPopup = "authentication_hand_popup";
    /**
     * From here on, each authentication_ popup or button key is paired with a key of the same name
     * plus _click. The show and comment popups are numbered 1 to 3, so the numbers give distinct
     * keys.
     */
    public static String authenticationHandPopupClick = "authentication_hand_popup_click";
    public static String authenticationChatPopup = "authentication_chat_popup";
    public static String authenticationChatPopupClick = "authentication_chat_popup_click";
    public static String authenticationHeadPopup = "authentication_head_popup";
    public static String authenticationHeadPopupClick = "authentication_head_popup_click";
    public static String authenticationMajiaPopup = "authentication_majia_popup";
    public static String authenticationMajiaPopupClick = "authentication_majia_popup_click";
    public static String authenticationMajiaChatPopup = "authentication_majia_chat_popup";
    public static String authenticationMajiaChatPopupClick = "authentication_majia_chat_popup_click";
    public static String authenticationShow1Popup = "authentication_show1_popup";
    public static String authenticationShow1PopupClick = "authentication_show1_popup_click";
    public static String authenticationShow2Popup = "authentication_show2_popup";
    public static String authenticationShow2PopupClick = "authentication_show2_popup_click";
    public static String authenticationComment1Popup = "authentication_comment1_popup";
    public static String authenticationComment1PopupClick = "authentication_comment1_popup_click";
    public static String authenticationComment2Popup = "authentication_comment2_popup";
    public static String authenticationComment2PopupClick = "authentication_comment2_popup_click";
    public static String authenticationShow3Popup = "authentication_show3_popup";
    public static String authenticationShow3PopupClick = "authentication_show3_popup_click";
    public static String authenticationComment3Popup = "authentication_comment3_popup";
    public static String authenticationComment3PopupClick = "authentication_comment3_popup_click";
    /**
     * The fire keys have a button key and its click, plus a separate popup click with no matching
     * popup key here.
     */
    public static String authenticationFireButton = "authentication_fire_button";
    public static String authenticationFireButtonClick = "authentication_fire_button_click";
    public static String authenticationFirePopupClick = "authentication_fire_popup_click";
    public static String authenticationWishBanner = "authentication_wish_banner";
    public static String authenticationWishBannerClick = "authentication_wish_banner_click";

    /**
     * The banner keys come in the same pairs as the popups, one for the wish page and one for the
     * me page.
     */
    public static String authenticationMeBanner = "authentication_me_banner";
    public static String authenticationMeBannerClick = "authentication_me_banner_click";

    /**
     * The wish_ image and empty-card keys are grouped here, with empty and lock variants for image
     * requests.
     */
    public static String wishBurn = "wish_burn";
    public static String wishImgEmptyRequest = "wish_img_empty_request";
    public static String wishImgLockRequest = "wish_img_lock_request";
    public static String wishEmptycard = "wish_emptycard";
    public static String wishEmptycardEdit = "wish_emptycard_edit";
    public static String wishMywishSaveButton = "wish_mywish_save_button";
    public static String wishMywishImgAdd = "wish_mywish_img_add";
    //精选
    public static String showRecommendCoterieChoice = "show_recommend_coterie_choice";
    //人气
    public static String showRecommendCoteriePopular = "show_recommend_coterie_popular";
    //聊天按钮
    public static String wishRecommendChet = "wish_recommend_chet";
    //更多
    public static String wishMore = "wish_more";

    /**
     * Prints the key at info level whatever BaseConfig.isDebug says. For example, key me_set gives
     * "SGStatis ---> key:me_set".
     */
    @Deprecated
    public static void logEvent(Context context, String key) {
        Logger2.info("SGStatis" + " ---> key:" + key);
    }

    /**
     * Passes the line "SGStatis ---> key:<key> val:<name>=" and the value as two separate
     * arguments to Logger2.debug.
     */
    @Deprecated
    public static void logEventValue(Context context, String key, String name, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(name, value);
        Logger2.debug("SGStatis" + " ---> key:" + key + " val:" + name + "=", value);
    }

    /**
     * Logs only in debug builds, one line per map entry, in HashMap iteration order rather than
     * insertion order. An empty map logs nothing.
     */
    @Deprecated
    public static void logEventMap(Context context, String key, HashMap<String, String> map) {
        if (BaseConfig.isDebug) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                Logger2.debug("SGStatis" + " ---> key:" + key + " val:" + entry.getKey() + "=", entry.getValue());
            }
        }
    }

    /**
     * Each call returns a new builder whose params map is still null.
     */
    @Deprecated
    public static StatisEvents create() {
        return new StatisEvents();
    }

    /**
     * Stays null until the first put, so an instance nobody adds pairs to never allocates a map.
     */
    private HashMap<String, String> params;

    /**
     * true maps to 女士 and false to 男士, stored under user_sex. Because the work is done by put, the
     * same instance comes back for chaining.
     */
    @Deprecated
    public StatisEvents setUserSex(boolean sex) { // sex => true女士
        return put("user_sex", sex ? "女士" : "男士");
    }

    /**
     * Same mapping as setUserSex, but the value is stored under target_sex.
     */
    @Deprecated
    public StatisEvents setTargetSex(boolean sex) { // sex => true女士
        return put("target_sex", sex ? "女士" : "男士");
    }

    /**
     * Creates the map on first use, then stores the pair; a repeated key replaces the earlier
     * value. Returns this so calls can be chained.
     */
    @Deprecated
    public StatisEvents put(String key, String value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
        return this;
    }

    @Deprecated
    public void report(Context context, String key) {
    }
}
