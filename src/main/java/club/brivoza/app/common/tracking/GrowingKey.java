package club.brivoza.app.common.tracking;

/**
 * Event names of the "me" page, named by their reported values. Those already in EventNames take
 * their value from there, so both names report one event.
 */
public class GrowingKey {
    public static String me_avatar = "me_avatar";
    public static String me_cert_tip_click = "me_cert_tip_click";
    public static String me_cert_tip_show = "me_cert_tip_show";
    public static String me_certification_center = EventNames.meCertificationCenter;
    public static String me_certification_icon = EventNames.meCertificationIcon;
    public static String me_edit_info = "me_edit_info";
    public static String me_interested = "me_interested";
    public static String me_moment = "me_moment";
    public static String me_photo_empty = "me_photo_empty";
    public static String me_photo_full = "me_photo_full";
    public static String me_photo_not_full = "me_photo_not_full";
    public static String me_photo_tips = EventNames.mePhotoTips;
    public static String me_setting = "me_setting";
    public static String me_sugar_cert_tip_click = "me_sugar_cert_tip_click";
    public static String me_sugar_cert_tip_show = "me_sugar_cert_tip_show";
    public static String me_sugar_id = EventNames.meSugarid;
}
