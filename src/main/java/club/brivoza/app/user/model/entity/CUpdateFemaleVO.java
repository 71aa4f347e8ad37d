/*
 * Carries the bust size and bust type values for a female profile update.
 */
package club.brivoza.app.user.model.entity;

public class CUpdateFemaleVO {
    public int bustSize;
    /**
     * aa~d ，罩杯
     */
    public String bustType;
}
