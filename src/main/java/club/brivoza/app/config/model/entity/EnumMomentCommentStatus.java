/*
 * Maps the comment visibility strings "open" and "privacy" to enum constants and back.
 */
package club.brivoza.app.config.model.entity;

public enum  EnumMomentCommentStatus {

    OPEN("open"),
    PRIVACY("privacy");

    private final String value;

    EnumMomentCommentStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Null yields OPEN, but any other non-null text, such as "" or "OPEN", yields PRIVACY.
     */
    public static EnumMomentCommentStatus getEnum(String value){
        if (value == null){
            return OPEN;
        }

        switch (value) {
            case "open":
                return OPEN;
            default:
                return PRIVACY;
        }
    }

}
