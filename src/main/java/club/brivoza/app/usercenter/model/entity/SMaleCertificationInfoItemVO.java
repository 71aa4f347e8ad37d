/*
 * Describes one certification item: its type, name and description, a status held as an
 * SCertificationStatusVO, and a consumeAndRight string.
 */
package club.brivoza.app.usercenter.model.entity;

public class SMaleCertificationInfoItemVO {
    public String type;
    public SCertificationStatusVO status;
    public String name;
    public String desc;
    public String consumeAndRight;
}
