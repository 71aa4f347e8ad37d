/*
 * Lists three certification kinds, each serialized by Gson under its constant name, and gives each
 * a display label.
 */
package club.brivoza.app.usercenter.model.entity;

import com.google.gson.annotations.SerializedName;

public enum CertEnum {

    @SerializedName("realCert")
    realCert,

    @SerializedName("iconCert")
    iconCert,

    @SerializedName("sugarCert")
    sugarCert;

    /**
     * All three constants have a case, so a non-null argument never returns the initial empty
     * string. A null argument throws at the switch.
     */
    public static String getCertText(CertEnum certEnum) {
        String certText = "";
        switch (certEnum) {
            case realCert:
                certText = "实人认证";
                break;
            case iconCert:
                certText = "头像认证";
                break;
            case sugarCert:
                certText = "SUGAR认证";
                break;
        }

        return certText;
    }
}
