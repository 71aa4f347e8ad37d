/*
 * Holds a certification state as an integer code plus its display text.
 */
package club.brivoza.app.male.model.entity;

public class SCertificationStatusVO {
    /**
     * 认证状态
     */
    public int status;

    /**
     * 认证状态描述
     */
    public String statusDesc;
}
