/*
 * Carries a certification status as a numeric code plus a text description.
 */
package club.brivoza.app.usercenter.model.entity;

/**
 * 认证状态信息
 */
public class SCertificationStatusVO {
    public int status;
    public String statusDesc;
}
