/*
 * Collects the message type strings that incoming message types are compared against, loosely
 * grouped into system, certification, photo, moment, wish, withdrawal, complaint and group
 * notices. Each constant's value matches its own name except sugar_broadcast, which holds
 * "admin_broadcast", so code must compare against the constant rather than a string built from its
 * name.
 */
package club.brivoza.app.user.model.entity;

public class MsgTypeConstant {
  public static final String system = "system";// 系统通知 系统站内信
  public static final String system_punish = "system_punish";// 封号通知
  public static final String cert_success = "cert_success";// 认证成功
  public static final String cert_fail = "cert_fail";// 认证失败
  public static final String cert_badge_success = "cert_badge_success";// 认证徽章成功
  public static final String cert_badge_fail = "cert_badge_fail";// 认证徽章失败

  public static final String photo_success = "photo_success";// 动态图片成功
  public static final String photo_fail = "photo_fail";// 动态图片失败
  public static final String photo_like = "photo_like";// 动态图片点赞
  public static final String view_photo = "view_photo";// 查看了你的照片
  public static final String inactive_user_stealth = "inactive_user_stealth";// 长时间审核提示
  public static final String redpacket_expired = "redpacket_expired";// 过期米宝返还
  /**
   * Same string as the icon_success redirect type in MessageRedirect, so a message of this type
   * and its redirect share one name.
   */
  public static final String icon_success = "icon_success";// 成为达人成功
  public static final String icon_fail = "icon_fail";// 成为达人失败

  public static final String sugar_recharge = "sugar_recharge";// Sugar充值提醒
  /**
   * The value differs from the constant name: a raw "sugar_broadcast" string will never equal this
   * type.
   */
  public static final String sugar_broadcast = "admin_broadcast";// Sugar官方广播
  public static final String comment_like = "comment_like";// 帖子评论点赞
  public static final String moment_comment = "moment_comment";// 帖子评论消息
  public static final String moment_reply = "moment_reply";// 帖子回复消息
  public static final String moment_like = "moment_like";// 帖子点赞消息
  public static final String moment_deleted = "moment_deleted";
  /**
   * Distinct from moment_like; these are separate type strings, so a check for one does not match
   * the other.
   */
  public static final String like = "like";// 帖子点赞
  public static final String wish_follow = "wish_follow";
  public static final String myb_house_gift = "myb_house_gift";
  public static final String sweet_level = "sweet_level";
  public static final String withdraw_cash_failed = "withdraw_cash_failed";
  public static final String withdraw_cash_success = "withdraw_cash_success";
  public static final String complain_fail = "complain_fail";// 你的投诉被驳回
  public static final String complain_success = "complain_success";// 你的投诉投诉成功
  public static final String be_complained_success = "be_complained_success";// 您已被投诉
  public static final String user_be_at = "user_be_at";// 帖子，有人@我，
  public static final String arrange = "arrange";// 有人邀请约见

  public static final String apply_view_fire = "apply_view_fire";
  public static final String wish_crazy_follow = "wish_crazy_follow";
  public static final String imteam_complain_fail = "imteam_complain_fail";
  public static final String imteam_complain_pass_reporter = "imteam_complain_pass_reporter";
  public static final String imteam_complain_pass_admin = "imteam_complain_pass_admin";
  public static final String imteam_apply = "imteam_apply";
  public static final String imteam_remove = "imteam_remove";
  public static final String imteam_invite = "imteam_invite";
  /**
   * This constant, wish_fire_warn, revive_moment_pic and revive_moment_pic_register share their
   * strings with MessageRedirect.RedirectType constants of the same names.
   */
  public static final String wish_detail = "wish_detail";
  public static final String wish_fire_warn = "wish_fire_warn";
  public static final String view_detail = "view_detail";
  public static final String fill_real_cert = "fill_real_cert";
  public static final String photo_delete = "photo_delete";
  public static final String moment_fold = "moment_fold";
  public static final String netcall = "netcall";
  public static final String revive_moment_pic = "revive_moment_pic";
  public static final String revive_moment_pic_register = "revive_moment_pic_register";
  public static final String view_detail_result = "view_detail_result";
  public static final String revocation_cert_badges = "revocation_cert_badges";

}
