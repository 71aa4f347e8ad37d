/*
 * Converts server action keys into enum constants, with NOT as the fallback for any key not
 * listed.
 */
package club.brivoza.app.config.model.entity;

public enum  EnumSweetActions {

    NOT(""),
    MOMENT_CREATE("moment_create"),
    MOMENT_COMMENT("moment_comment"),
    USE_ALIAS("use_alias");

    private final String value;

    EnumSweetActions(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive. A null argument throws NullPointerException, because a
     * switch on a String dereferences it; EnumMomentCommentStatus.getEnum checks for null instead.
     */
    public static EnumSweetActions getEnum(String value){
        switch (value) {
            case "moment_create":
                return MOMENT_CREATE;
            case "moment_comment":
                return MOMENT_COMMENT;
            case "use_alias":
                return USE_ALIAS;
            default:
                return NOT;
        }
    }

}
