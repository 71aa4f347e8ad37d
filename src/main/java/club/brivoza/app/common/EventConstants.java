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
}
