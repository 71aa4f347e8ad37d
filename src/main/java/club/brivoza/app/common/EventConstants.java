package club.brivoza.app.common;

import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.ParamKeys;

/**
 * Event names (and people-variable keys) under the names some screens use. Where the same event
 * is already named in EventNames or ParamKeys, the value is taken from there, so both names report
 * one event.
 */
public class EventConstants {
    public static String photoDownload = EventNames.photoSave;
    public static String SAVE_MEDIA = EventNames.photoSave;
    public static String PRAISE_PHOTO = EventNames.userInfoPhotoLike;
    public static String burnCancel = EventNames.mePhotoBurnOffConfirm;
    public static String VIEW_ORIGINAL_PHOTO = "view_original_photo";
    public static String MY_HANDS_UP_USER_CLICK = EventNames.sugarMyhandupInfo;
    public static String MY_MOMENT_PUBLISH = "my_moment_publish";
    public static String CLICK_POST_CERT = "click_post_cert";
    public static String CERT_PAY_CLICK = "cert_pay_click";
    public static String WISH_OPTION_CLICK = "wish_option_click";
    public static String WISH_OPTION_TOGGLE = "wish_option_toggle";
    public static String WISH_PICK_IMAGE = EventNames.sugarEditPhotoPhone;
    public static String WISH_PICK_VIDEO = EventNames.sugarEditPhotoLive;
    public static String WISH_DOODLE = EventNames.sugarEditPhotoPaint;
    public static String WISH_RECORD_VIDEO = EventNames.sugarEditPhotoVideo;
    public static String WISH_UPLOAD_SUCCESS = EventNames.sugarEditPhotoUpload;
    public static String chatPermissionHead = ParamKeys.chatPermissionHead;
    public static String chatPermissionFace = ParamKeys.chatPermissionFace;
    public static String chatPermissionWealth = ParamKeys.chatPermissionWealth;
    public static String chatPermissionSchool = ParamKeys.chatPermissionSchool;
    public static String chatPermissionKol = ParamKeys.chatPermissionKol;
    public static String chatPermissionReal = ParamKeys.chatPermissionReal;
    public static String chatPermissionAll = ParamKeys.chatPermissionAll;
    public static String ANONYMOUS_UPLOAD_VIDEO_CLICK = "anonymous_upload_video_click";
    public static String AVATAR_MODIFY_COVER = "avatar_modify_cover";
    public static String CANCEL_FIRE_CONFIRM = "cancel_fire_confirm";
    public static String CANCEL_FIRE_SHOW = "cancel_fire_show";
    public static String CAPTURE_CLICK = "capture_click";
    public static String MOMENT_PHOTO_CLICK = "moment_photo_click";
    public static String MOMENT_PHOTO_FROM_ALBUM = "moment_photo_from_album";
    public static String MOMENT_PHOTO_LIVE_SHOT = "moment_photo_live_shot";
    public static String PHOTO_SELF_TAG_CHECKED = "photo_self_tag_checked";
    public static String PHOTO_UPLOAD_SUCCESS = "photo_upload_success";
    public static String POST_BURN_AFTER_READING = "post_burn_after_reading";
    public static String REMOVE_MASK_CONFIRM = "remove_mask_confirm";
    public static String REMOVE_MASK_SHOW = "remove_mask_show";
    public static String SELF_CHECK_FAIL = "self_check_fail";
    public static String SELF_CHECK_PASS = "self_check_pass";
    public static String SELF_TAG_CHECKED = "self_tag_checked";
    public static String SELF_TAG_FAIL = "self_tag_fail";
    public static String SELF_TAG_PASS = "self_tag_pass";
    public static String SELF_TAG_RESULT = "self_tag_result";
    public static String SELF_TAG_START = "self_tag_start";
    public static String SELF_TAG_TOGGLED = "self_tag_toggled";
    public static String SELF_TAG_UPDATE_CERT = "self_tag_update_cert";
    public static String UPLOAD_PHOTO_CLICK = "upload_photo_click";
    public static String WISH_SELF_CHECK_PASS = "wish_self_check_pass";
    public static String AVATAR_COMPARE_SUCCESS = "avatar_compare_success";
    public static String AVATAR_COMPARE_FAIL = "avatar_compare_fail";
    public static String AVATAR_MANUAL_REVIEW = "avatar_manual_review";
    public static String AVATAR_UPDATE_FACE = "avatar_update_face";
    public static String FACE_LIMIT_DIALOG_SHOW = "face_limit_dialog_show";
    public static String FACE_LIMIT_UPLOAD_CLICK = "face_limit_upload_click";
    public static String FACE_LIMIT_INTEREST_CLICK = "face_limit_interest_click";
    public static String CERT_LIMIT_DIALOG_SHOW = "cert_limit_dialog_show";
    public static String CERT_LIMIT_APPLY_CLICK = "cert_limit_apply_click";
    public static String CERT_LIMIT_INTEREST_CLICK = "cert_limit_interest_click";
    public static String P2P_PHOTO_TIP_SHOW = EventNames.imPhotoLead;
    public static String P2P_PHOTO_TIP_CLICK = "im_photo_lead_click";
    public static String P2P_MOMENT_TIP_SHOW = EventNames.imShowLead;
    public static String P2P_MOMENT_TIP_CLICK = "im_show_lead_click";
    public static String IM_CHAT = EventNames.imMessage;
    public static String RECENT_CONTACTS = "recent_contacts";
}
