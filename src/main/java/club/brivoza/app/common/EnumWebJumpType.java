/*
 * Two constants, USER_DETAIL and MOMENT_DETAIL, with no fields or behaviour.
 */
package club.brivoza.app.common;

public enum EnumWebJumpType {
    USER_DETAIL, MOMENT_DETAIL
}
