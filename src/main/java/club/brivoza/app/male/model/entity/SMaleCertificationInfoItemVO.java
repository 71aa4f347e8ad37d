/*
 * Data holder for one certification entry, pairing a nested status object with its type, name and
 * text fields.
 */
package club.brivoza.app.male.model.entity;

public class SMaleCertificationInfoItemVO {
    /**
     * 申请状态
     */
    public SCertificationStatusVO status;

    /**
     * 认证类型
     */
    public String type;

    /**
     * 认证名称
     */
    public String name;

    /**
     * 优质用户消费标准&权益
     */
    public String consumeAndRight;

    public String desc;
}
