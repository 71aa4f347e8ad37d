/*
 * Tells whether a jump was triggered by an IM message or by a push.
 */
package club.brivoza.app.push.model;

public enum EnumJumpFromType {
    //IM消息跳转
    IM_MSG,
    //PUsh消息跳转
    PUSH_MSG
}
