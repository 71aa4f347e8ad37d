/*
 * Lists the four display kinds that getImageType picks for one album image.
 */
package club.brivoza.app.common.model.entity;

public enum Fire_Image_Type {
    FIRE_MASK_IMAGE,
    FIRE_IMAGE,
    ORIGIN_MASK_IMAGE,
    ORIGIN_IMAGE,
}
