/*
 * Names the upload categories by the string each carries, used in both directions through getValue
 * and getEnum. Most constants map back to themselves, but the lookup has no case for some of them,
 * so their strings come back as NOT. The constants are grouped by comment only, and declaration
 * order carries no meaning in the shown code.
 */
package club.brivoza.app.moment.model.menum;

public enum EnumUploadAliyunType {
  NOT(""),
  AUDIO ("audio"),         // 音频
  VIDEO ("video"),
  VIDEO_THUMB ("video_thumb"),
  SUSPECTED("suspected"),
  ICON("icon"),

  // 图片公用
  MOMENT("moment"),            // 上传主页图片
  CERTS("certs"),              // 上传凭证图片
  CERTS_REAL("f_real"),          // 认证图片
  ALIAS_CUSTOM("alias_custom"),// 上次自定义face人脸识别
  IM_EMOJI_CUSTOM("im_emoji_custom"),// 上传自定义表情
  REPORT("report"),            // 上传举报图片
  PHOTO("photo"),        // 上传官方发布图片
  PHOTO_VIDEO("photo_video"),// 上传官方发布图片
  AFILE("afile"),
  IM_FIRE("im_fire"),
  IM_TEAM_AVATAR("im_team_avatar"),
  GIF("gif"),
  GIF_ICON("gif_icon"),
  ANONYMOUS_ALBUM("anonymous_album"),   //匿名相册

  WISHDOODLE("wishDoodle"),
  WISH_VIDEO("wish_video");

  /**
   * The string passed in at declaration; the same string is matched again in getEnum's cases.
   */
  private final String value;

  EnumUploadAliyunType(String value) {
    this.value = value;
  }

  public String getValue() { return value; }

  /**
   * getEnum(x.getValue()) returns x for every constant except CERTS_REAL ("f_real"), AFILE,
   * GIF_ICON and NOT itself, which have no case and reach the default. For example getEnum("gif")
   * gives GIF, while getEnum("gif_icon") gives NOT. A null argument throws NullPointerException
   * instead of returning NOT.
   */
  public static EnumUploadAliyunType getEnum(String str){
    switch (str){
      case "audio":
        return EnumUploadAliyunType.AUDIO;
      case "video":
        return EnumUploadAliyunType.VIDEO;
      case "video_thumb":
        return EnumUploadAliyunType.VIDEO_THUMB;
      case "suspected":
        return EnumUploadAliyunType.SUSPECTED;
      case "icon":
        return EnumUploadAliyunType.ICON;
      case "moment":
        return EnumUploadAliyunType.MOMENT;
      case "certs":
        return EnumUploadAliyunType.CERTS;
      case "alias_custom":
        return EnumUploadAliyunType.ALIAS_CUSTOM;
      case "photo":
        return EnumUploadAliyunType.PHOTO;
      case "photo_video":
        return EnumUploadAliyunType.PHOTO_VIDEO;
      case "report":
        return EnumUploadAliyunType.REPORT;
      case "im_emoji_custom":
        return EnumUploadAliyunType.IM_EMOJI_CUSTOM;
      case "im_team_avatar":
        return EnumUploadAliyunType.IM_TEAM_AVATAR;
      case "im_fire":
        return EnumUploadAliyunType.IM_FIRE;
      case "wishDoodle":
        return EnumUploadAliyunType.WISHDOODLE;
      case "wish_video":
          return EnumUploadAliyunType.WISH_VIDEO;
      case "gif":
          return EnumUploadAliyunType.GIF;
      case "anonymous_album":
        return EnumUploadAliyunType.ANONYMOUS_ALBUM;
      // Unknown strings, including the empty string, end here.
      default:
        return EnumUploadAliyunType.NOT;
    }
  }
}
