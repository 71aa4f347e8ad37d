/*
 * Enum of five chat kinds, used by their constant names as written.
 */
package club.brivoza.app.arrangement.model.entity;

public enum ChatTypeEnum {
    common,
    wish,
    wishFollow,
    crazyWish,
    wishFollowDraw
}
