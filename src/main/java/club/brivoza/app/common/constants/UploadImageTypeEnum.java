/*
 * Lists the four upload image kinds, in declaration order: normal, fire, video, original.
 */
package club.brivoza.app.common.constants;

public enum UploadImageTypeEnum {
    normal, fire, video, original
}
