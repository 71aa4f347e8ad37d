/*
 * Names the four interest states between two users, each mapped to a wire string equal to its
 * constant name.
 */
package club.brivoza.app.user.model.entity;

public enum EnumInterestStatus {

    NO("NO"),           // 无
    SINGLE("SINGLE"),      // 单向


    EACH_OTHER("EACH_OTHER"),  // 双向
    BE_SINGLE("BE_SINGLE");   // 被单向

    private final String value;

    EnumInterestStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Maps a string to its constant and returns NO for any unmatched value; a null type throws
     * NullPointerException, because a switch on a String dereferences it.
     */
    public static EnumInterestStatus getEnum(String type) {
        EnumInterestStatus enumType = NO;
        switch (type) {
            case "NO":
                enumType = NO;
                break;
            case "SINGLE":
                enumType = SINGLE;
                break;
            case "EACH_OTHER":
                enumType = EACH_OTHER;
                break;
            case "BE_SINGLE":
                enumType = BE_SINGLE;
                break;
        }
        return enumType;
    }
}
