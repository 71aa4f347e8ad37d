/*
 * Names the image kinds an upload can be tagged with: plain avatar and photo, plus several
 * certification images.
 */
package club.brivoza.app.common;

/**
 * 图片上传类型
 */
public enum EnumUploadImageMode {
    AVATAR,
    PHOTO,
    /**
     * 认证头像
     */
    CERT_AVATAR,
    /**
     * 认证身份证
     */
    CERT_CARD,
    /**
     * 认证屏显码
     */
    CERT_CODE,
    /**
     * 认证微信
     */
    CERT_WEI_CHAT,
    /**
     * 认证其他
     */
    CERT_OTHER,

}
